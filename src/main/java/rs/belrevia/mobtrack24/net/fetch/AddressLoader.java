/*
 * Looks up a street address for one coordinate pair by posting a SOAP envelope to a fleet web
 * service and cutting the result element out of the raw reply text. The constructor only stores
 * its inputs. All network work happens in run, which blocks on OkHttp's synchronous execute. Every
 * outcome reaches poster as exactly one callback: onSuccess with the address, onError with the
 * HTTP status as text, or onError with an empty code and the exception.
 */
package rs.belrevia.mobtrack24.net.fetch;

import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rs.belrevia.mobtrack24.net.MainThreadPoster;
import rs.belrevia.mobtrack24.net.callback.Callback;

public class AddressLoader implements Runnable {

	private OkHttpClient client;
	private MainThreadPoster poster;

	private String username;
	private String password;

	private double latitude;
	private double longitude;

	private Callback callback;

	public AddressLoader(OkHttpClient client, MainThreadPoster poster, String username, String password, double latitude, double longitude, Callback callback) {
		this.client = client;
		this.poster = poster;

		this.username = username;
		this.password = password;

		this.latitude = latitude;
		this.longitude = longitude;

		this.callback = callback;
	}

	// Escapes XML special characters so values cannot alter the SOAP envelope
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public void run() {
		// Coordinates are appended with Double.toString, so 44.8 stays 44.8 but 0.0001 becomes
		// 1.0E-4; longitude is sent before latitude.
		String soapMessage =
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
					"<soap:Body>" +
						"<GetAddressForCoordinatesMobtrack xmlns=\"http://www.fleet-service.example/\">" +
							"<userName>" + escapeXml(username) + "</userName>" +
							"<pass>" + escapeXml(password) + "</pass>" +
							"<lon>" + longitude + "</lon>" +
							"<lat>" + latitude + "</lat>" +
						"</GetAddressForCoordinatesMobtrack>" +
					"</soap:Body>" +
				"</soap:Envelope>";

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.post(RequestBody.create(soapMessage, MediaType.get("text/xml; charset=utf-8")));
		requestBuilder.url("https://fleet-service.example/lbs/webservices/GetAddress.asmx?op=GetAddressForCoordinatesMobtrack");
		Request request = requestBuilder.build();

		try {
			Response response = client.newCall(request).execute();
			String body = response.body().string();

			if (!response.isSuccessful()) {
				poster.post(() -> callback.onError(String.valueOf(response.code()), null));
				return;
			}

			// The lazy group takes the shortest text between the result tags. Because . does not
			// match line breaks, an address spanning lines is not found, and the empty default is
			// delivered as a success.
			Pattern p = Pattern.compile("(GetAddressForCoordinatesMobtrackResult\\>)(.+?)(<\\/GetAddressForCoordinatesMobtrackResult)");
			Matcher m = p.matcher(body);
			String address = "";

			// group(0) still holds both tag fragments, which the replace calls strip: a reply
			// containing Result>Main St 1</...Result yields Main St 1. Entities such as &amp; are
			// passed on unchanged.
			if(m.find())
				address = m.toMatchResult().group(0).replace("GetAddressForCoordinatesMobtrackResult>", "").replace("</GetAddressForCoordinatesMobtrackResult", "");

			String finalAddress = address;
			poster.post(() -> callback.onSuccess(finalAddress));
		} catch (Exception e) {
			poster.post(() -> callback.onError("", e));
		}
	}
}
