/*
 * Loads a fetched string into the activity's web view as a UTF-8 text/html page with no base URL;
 * errors are ignored, leaving the view unchanged.
 */
package rs.belrevia.mobtrack24;

import rs.belrevia.mobtrack24.net.callback.Callback;

class HtmlLoadCallback implements Callback {
    final ObjectDetailActivity activity;

    HtmlLoadCallback(ObjectDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        // The cast assumes the loader delivers a String.
        String content = (String) data;
        activity.webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    @Override
    public void onError(String message, Exception e) {
    }
}
