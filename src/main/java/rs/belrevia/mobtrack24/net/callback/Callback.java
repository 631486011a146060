/*
 * Reports a fetch's outcome: an error message with an optional exception, or a response.
 */
package rs.belrevia.mobtrack24.net.callback;

public interface Callback {
    void onError(String message, Exception ex);
    void onSuccess(Object response);
}
