/*
 * Fetches the details of one tracked object by id and flattens the first entry of the JSON reply
 * into an Android Bundle under fixed keys. The Objects array is required. The SimCards and Modules
 * sections are read best-effort in their own try blocks, so if they are absent or malformed those
 * keys stay unset instead of failing the call. run blocks on the request and reports once through
 * poster, with onSuccess carrying the Bundle.
 */
package rs.belrevia.mobtrack24.net.fetch;

import android.os.Bundle;

import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.belrevia.mobtrack24.net.MainThreadPoster;
import rs.belrevia.mobtrack24.net.callback.Callback;

public class ObjectInfoLoader implements Runnable {

	private OkHttpClient client;
	private MainThreadPoster poster;

	private String username;
	private String password;
	private int objectId;

	private Callback callback;

	public ObjectInfoLoader(OkHttpClient client, MainThreadPoster poster, String username, String password, int objectId, Callback callback) {
		this.client = client;
		this.poster = poster;

		this.username = username;
		this.password = password;
		this.objectId = objectId;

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
		// Locale.US keeps %d in ASCII digits on any device locale, so objectID=42 is always
		// written as 42.
		String url = String.format(Locale.US, "https://fleet-service.example/mt24api/wsREST/WCFRestJson.svc/GetObjectInfoAppJson?userName=%s&password=%s&objectID=%d", encodeQueryValue(username), encodeQueryValue(password), objectId);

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

			JSONObject dataObject = new JSONObject(body);
			JSONArray jArray;
			Bundle bundle = new Bundle();

			// Only the first object is used. A missing or empty Objects array throws and ends in
			// onError with an empty code, while absent fields inside it fall back to 0 from optInt
			// or to an empty string.
			JSONObject objectDetails = dataObject.getJSONArray("Objects").getJSONObject(0);

			bundle.putInt("objectId", objectDetails.optInt("ObjectID"));
			bundle.putString("objectNumber", objectDetails.optString("Number"));
			bundle.putString("objectManufacturer", objectDetails.optString("Manufacturer"));
			bundle.putString("objectColor", objectDetails.optString("Color"));
			bundle.putString("objectComment", objectDetails.optString("Comment"));
			bundle.putString("objectName", objectDetails.optString("Name"));

			try{
				jArray=dataObject.optJSONArray("SimCards");
				if(jArray != null) {
					// optString renders a JSON null as the text null, which replace turns into an
					// empty string; it also removes that substring anywhere inside a real value.
					// If the first put succeeds and the second throws, the first key stays in the
					// Bundle.
					bundle.putString("objectGsm", jArray.getJSONObject(0).optString("GsmNumber").replace("null",""));
					bundle.putString("objectIp", jArray.getJSONObject(0).optString("IpAddress").replace("null",""));
				}
			} catch (Exception ignore) {
			}

			try {
				jArray=dataObject.optJSONArray("Modules");
				if(jArray != null) {
					// Only the first module is read; any further entries in the array are ignored.
					bundle.putString("objectImlet", jArray.getJSONObject(0).optString("ImletVersion").replace("null", ""));
					bundle.putString("objectSerialNumber", jArray.getJSONObject(0).optString("SerialNumber").replace("null",""));
					bundle.putString("objectImei", jArray.getJSONObject(0).optString("Imei").replace("null",""));
				}
			} catch (Exception ignore) {
			}

			poster.post(() -> callback.onSuccess(bundle));
		} catch (Exception e) {
			poster.post(() -> callback.onError("", e));
		}
	}
}
