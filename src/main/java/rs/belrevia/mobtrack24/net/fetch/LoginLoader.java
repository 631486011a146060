/*
 * Logs a user in by sending the URL-encoded credentials as query parameters of an empty POST, then
 * parses the JSON reply into a UserResponse with the supplied Gson. run blocks on the call and
 * reports once through poster. It calls onSuccess with the parsed response, onError with the
 * status code for an HTTP failure or a reply without a user, and onError with an empty code for
 * any exception.
 */
package rs.belrevia.mobtrack24.net.fetch;

import com.google.gson.Gson;

import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rs.belrevia.mobtrack24.net.MainThreadPoster;
import rs.belrevia.mobtrack24.net.callback.Callback;
import rs.belrevia.mobtrack24.entity.UserResponse;

public class LoginLoader implements Runnable {

	private OkHttpClient client;
	private MainThreadPoster poster;
	private Gson gson;

	private String username;
	private String password;

	private Callback callback;

	public LoginLoader(OkHttpClient client, MainThreadPoster poster, Gson gson, String username, String password, Callback callback) {
		this.client = client;
		this.poster = poster;
		this.gson = gson;

		this.username = username;
		this.password = password;

		this.callback = callback;
	}

	/**
	 * URLEncoder applies form encoding, so a space becomes + and & becomes %26, which keeps a
	 * password from splitting the query. UTF-8 is always supported, so the catch exists only for
	 * the checked signature.
	 */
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

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		requestBuilder.post(RequestBody.create("", MediaType.get("text/plain; charset=utf-8")));
		Request request = requestBuilder.build();

		try {
			Response response = client.newCall(request).execute();
			String body = response.body().string();

			if (!response.isSuccessful()) {
				poster.post(() -> callback.onError(String.valueOf(response.code()), null));
				return;
			}

			// Gson returns null for an empty body; the user check then throws, and the catch
			// reports onError with an empty code.
			UserResponse value = gson.fromJson(body, UserResponse.class);

			// A 2xx reply without a user is still reported as an error, with the success code such
			// as 200 as its text.
			if (value.user == null) {
				poster.post(() -> callback.onError(String.valueOf(response.code()), null));
				return;
			}

			poster.post(() -> callback.onSuccess(value));
		} catch (Exception e) {
			poster.post(() -> callback.onError("", e));
		}
	}
}
