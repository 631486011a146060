/*
 * Answers HTTP authentication challenges raised inside a WebView: a challenge from a listed host
 * is answered with one fixed username and password, and any other host's challenge is cancelled so
 * the page gets no credentials.
 */
package rs.belrevia.mobtrack24.auth;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.List;

public class AuthWebViewClient extends WebViewClient {

    /** The report servers whose reports the app shows; no other host gets the credentials. */
    private static final List<String> REPORT_HOSTS = Arrays.asList("fleet.example", "fleet-service.example", "reports.example");

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // List.contains compares whole strings exactly and case-sensitively, so a subdomain or
        // differently cased host is cancelled.
        if (!REPORT_HOSTS.contains(host)) {
            handler.cancel();
            return;
        }
        handler.proceed("HTTP_AUTH_USERNAME_PLACEHOLDER", "HTTP_AUTH_PASSWORD_PLACEHOLDER");
    }
}
