package rs.belrevia.mobtrack24.a1.callback;

public interface Callback {
    void onError(String message, Exception ex);
    void onSuccess(Object response);
}
