/*
 * Ends an HTML report load for ReportViewFragment: on success the string is shown in the web view,
 * and both outcomes hide the progress bar and reveal the web view, swallowing any exception thrown
 * while doing so.
 */
package rs.belrevia.mobtrack24.vehiclemap;

import android.view.View;

import rs.belrevia.mobtrack24.net.callback.Callback;

class HtmlLoadCallback implements Callback {

    final ReportViewFragment host;

    HtmlLoadCallback(ReportViewFragment host) {
        this.host = host;
    }

    @Override
    public void onError(String message, Exception err) {
        try {
            host.progressBar.setVisibility(View.GONE);
            host.webView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // just suppress
        }

    }

    @Override
    public void onSuccess(Object object) {
        // The cast sits outside the try, so a result that is not a String throws instead of being
        // suppressed.
        String html = (String) object;
        try {
            host.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            host.progressBar.setVisibility(View.GONE);
            host.webView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // just suppress

        }
    }
}
