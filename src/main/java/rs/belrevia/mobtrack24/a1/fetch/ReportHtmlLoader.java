package rs.belrevia.mobtrack24.a1.fetch;

import g.a1;
import g.h1.h.k;
import g.p0;
import g.r0;
import g.u0;
import g.v0;

import java.util.concurrent.TimeUnit;

import rs.belrevia.mobtrack24.net.MainThreadPoster;
import rs.belrevia.mobtrack24.a1.callback.Callback;
import rs.belrevia.mobtrack24.net.credentials.ServerCredentials;

public class ReportHtmlLoader implements Runnable {

	private MainThreadPoster poster;
	private String url;
	private Callback callback;

	private r0 client;

	public ReportHtmlLoader(MainThreadPoster poster, String url, Callback callback) {
		this.poster = poster;
		this.url = url;
		this.callback = callback;

		ServerCredentials credentials = new ServerCredentials("YOUR_REPORT_USERNAME", "YOUR_REPORT_PASSWORD", "fleet-service.example");

		p0 clientBuilder = new p0();
		clientBuilder.b(45L, TimeUnit.SECONDS);
		clientBuilder.x(45L, TimeUnit.SECONDS);
		clientBuilder.y(45L, TimeUnit.SECONDS);
		clientBuilder.c(true);
		clientBuilder.a(credentials);

		client = new r0(clientBuilder);
	}

	@Override
	public void run() {
		u0 requestBuilder = new u0();
		requestBuilder.g(url);
		v0 request = requestBuilder.a();

		try {
			a1 response = ((k) client.s(request)).d();
			String body = response.w().z();

			if (!response.F()) {
				poster.post(() -> callback.onError(String.valueOf(response.A()), null));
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
