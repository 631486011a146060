package rs.belrevia.mobtrack24.auth;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AuthWebViewClient extends WebViewClient {

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        handler.proceed("HTTP_AUTH_USERNAME_PLACEHOLDER", "HTTP_AUTH_PASSWORD_PLACEHOLDER");
    }
}
