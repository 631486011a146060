package rs.belrevia.mobtrack24.a1.fetch;

import android.os.Bundle;

import g.a1;
import g.h1.h.k;
import g.o0;
import g.r0;
import g.u0;
import g.v0;
import g.y0;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.belrevia.mobtrack24.net.MainThreadPoster;
import rs.belrevia.mobtrack24.a1.callback.Callback;

public class ObjectInfoLoader implements Runnable {

	private r0 client;
	private MainThreadPoster poster;

	private String username;
	private String password;
	private int objectId;

	private Callback callback;

	public ObjectInfoLoader(r0 client, MainThreadPoster poster, String username, String password, int objectId, Callback callback) {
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
		String url = String.format(Locale.US, "https://fleet-service.example/mt24api/wsREST/WCFRestJson.svc/GetObjectInfoAppJson?userName=%s&password=%s&objectID=%d", encodeQueryValue(username), encodeQueryValue(password), objectId);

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

			JSONObject dataObject = new JSONObject(body);
			JSONArray jArray;
			Bundle bundle = new Bundle();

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
					bundle.putString("objectGsm", jArray.getJSONObject(0).optString("GsmNumber").replace("null",""));
					bundle.putString("objectIp", jArray.getJSONObject(0).optString("IpAddress").replace("null",""));
				}
			} catch (Exception ignore) {
			}

			try {
				jArray=dataObject.optJSONArray("Modules");
				if(jArray != null) {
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
