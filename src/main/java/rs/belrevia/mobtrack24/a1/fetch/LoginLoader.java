package rs.belrevia.mobtrack24.a1.fetch;

import com.google.gson.Gson;

import g.a1;
import g.h1.h.k;
import g.o0;
import g.r0;
import g.u0;
import g.v0;
import g.y0;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rs.belrevia.mobtrack24.net.MainThreadPoster;
import rs.belrevia.mobtrack24.a1.callback.Callback;
import rs.belrevia.mobtrack24.entity.UserResponse;

public class LoginLoader implements Runnable {

	private r0 client;
	private MainThreadPoster poster;
	private Gson gson;

	private String username;
	private String password;

	private Callback callback;

	public LoginLoader(r0 client, MainThreadPoster poster, Gson gson, String username, String password, Callback callback) {
		this.client = client;
		this.poster = poster;
		this.gson = gson;

		this.username = username;
		this.password = password;

		this.callback = callback;
	}

	private static String encodeQueryValue(String value) {
		if (value == null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void run() {
		String url = String.format("https://fleet-service.example/mt24api/wsREST/WCFRestJson.svc/EnterAppJson?userName=%s&password=%s", encodeQueryValue(username), encodeQueryValue(password));

		u0 requestBuilder = new u0();
		requestBuilder.g(url);
		requestBuilder.e(y0.c("", o0.e("text/plain; charset=utf-8")));
		v0 request = requestBuilder.a();

		try {
			a1 response = ((k) client.s(request)).d();
			String body = response.w().z();

			if (!response.F()) {
				poster.post(() -> callback.onError(String.valueOf(response.A()), null));
				return;
			}

			UserResponse value = gson.fromJson(body, UserResponse.class);

			if (value.user == null) {
				poster.post(() -> callback.onError(String.valueOf(response.A()), null));
				return;
			}

			poster.post(() -> callback.onSuccess(value));
		} catch (Exception e) {
			poster.post(() -> callback.onError("", e));
		}
	}
}
