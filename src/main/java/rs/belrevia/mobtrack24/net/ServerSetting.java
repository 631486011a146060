/*
 * Adds an OkHttp interceptor only when the base-URL property is set, and that interceptor rewrites
 * each outgoing request before it is sent.
 */
package rs.belrevia.mobtrack24.net;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The server setting: when the system property "mobtrack24.baseUrl" holds a base URL, every HTTP
 * call of the app goes to that scheme, host and port, path and query kept. Unset, the hosts that
 * the code names stand.
 */
public class ServerSetting implements Interceptor {
    public static final String PROPERTY = "mobtrack24.baseUrl";

    private final HttpUrl base;

    private ServerSetting(HttpUrl base) {
        this.base = base;
    }

    /**
     * The property is read once, when the builder is configured, so setting it later does not
     * affect clients already built. HttpUrl.get throws IllegalArgumentException for a value that
     * is not an http or https URL.
     */
    public static OkHttpClient.Builder redirect(OkHttpClient.Builder builder) {
        String base = System.getProperty(PROPERTY);
        return base == null ? builder : builder.addInterceptor(new ServerSetting(HttpUrl.get(base)));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Only scheme, host and port are swapped. A request for an https host on its default port
        // with path /ReportServer and query r goes to the base's scheme, host and port, keeping
        // that path and query and the request's method, headers and body.
        HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
