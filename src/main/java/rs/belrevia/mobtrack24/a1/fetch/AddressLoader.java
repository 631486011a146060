package rs.belrevia.mobtrack24.a1.fetch;

import g.a1;
import g.h1.h.k;
import g.o0;
import g.r0;
import g.u0;
import g.v0;
import g.y0;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rs.belrevia.mobtrack24.net.MainThreadPoster;
import rs.belrevia.mobtrack24.a1.callback.Callback;

public class AddressLoader implements Runnable {

	private r0 client;
	private MainThreadPoster poster;

	private String username;
	private String password;

	private double latitude;
	private double longitude;

	private Callback callback;

	public AddressLoader(r0 client, MainThreadPoster poster, String username, String password, double latitude, double longitude, Callback callback) {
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

		u0 requestBuilder = new u0();
		requestBuilder.e(y0.c(soapMessage, o0.e("text/xml; charset=utf-8")));
		requestBuilder.g("https://fleet-service.example/lbs/webservices/GetAddress.asmx?op=GetAddressForCoordinatesMobtrack");
		v0 request = requestBuilder.a();

		try {
			a1 response = ((k) client.s(request)).d();
			String body = response.w().z();

			if (!response.F()) {
				poster.post(() -> callback.onError(String.valueOf(response.A()), null));
				return;
			}

			Pattern p = Pattern.compile("(GetAddressForCoordinatesMobtrackResult\\>)(.+?)(<\\/GetAddressForCoordinatesMobtrackResult)");
			Matcher m = p.matcher(body);
			String address = "";

			if(m.find())
				address = m.toMatchResult().group(0).replace("GetAddressForCoordinatesMobtrackResult>", "").replace("</GetAddressForCoordinatesMobtrackResult", "");

			String finalAddress = address;
			poster.post(() -> callback.onSuccess(finalAddress));
		} catch (Exception e) {
			poster.post(() -> callback.onError("", e));
		}
	}
}
