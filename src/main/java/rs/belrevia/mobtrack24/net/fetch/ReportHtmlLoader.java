/*
 * Downloads a rendered report page with a plain GET and cleans its HTML before handing the text to
 * poster. Each instance builds its own OkHttpClient with 45-second timeouts, connection retry and
 * a ServerCredentials authenticator, routed through ServerSetting.redirect before build. No client
 * is passed in, unlike the other loaders.
 */
package rs.belrevia.mobtrack24.net.fetch;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

import rs.belrevia.mobtrack24.net.MainThreadPoster;
import rs.belrevia.mobtrack24.net.ServerSetting;
import rs.belrevia.mobtrack24.net.callback.Callback;
import rs.belrevia.mobtrack24.net.credentials.ServerCredentials;

public class ReportHtmlLoader implements Runnable {

	private MainThreadPoster poster;
	private String url;
	private Callback callback;

	private OkHttpClient client;

	public ReportHtmlLoader(MainThreadPoster poster, String url, Callback callback) {
		this.poster = poster;
		this.url = url;
		this.callback = callback;

		ServerCredentials credentials = new ServerCredentials("YOUR_REPORT_USERNAME", "YOUR_REPORT_PASSWORD", "fleet-service.example");

		OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
		clientBuilder.connectTimeout(45L, TimeUnit.SECONDS);
		clientBuilder.readTimeout(45L, TimeUnit.SECONDS);
		clientBuilder.writeTimeout(45L, TimeUnit.SECONDS);
		clientBuilder.retryOnConnectionFailure(true);
		clientBuilder.authenticator(credentials);

		client = ServerSetting.redirect(clientBuilder).build();
	}

	@Override
	public void run() {
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		Request request = requestBuilder.build();

		try {
			Response response = client.newCall(request).execute();
			String body = response.body().string();

			// A non-2xx status skips the cleanup and reports only the code as text, for example
			// 401.
			if (!response.isSuccessful()) {
				poster.post(() -> callback.onError(String.valueOf(response.code()), null));
				return;
			}

			// Repair broken cell tags and strip inline style attributes
			body = body.replace("</TD>TD", "</TD><TD").replaceAll("\\s+(?:style)\\s*=\\s*\"[^\"]*\"", "");

			final String finalBody = body;
			poster.post(() -> callback.onSuccess(finalBody));
		} catch (Exception e) {
			poster.post(() -> callback.onError("", e));
		}
	}
}
