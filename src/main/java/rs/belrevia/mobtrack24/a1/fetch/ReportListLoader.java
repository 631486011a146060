package rs.belrevia.mobtrack24.a1.fetch;

import g.a1;
import g.h1.h.k;
import g.o0;
import g.r0;
import g.u0;
import g.v0;
import g.y0;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.belrevia.mobtrack24.net.MainThreadPoster;
import rs.belrevia.mobtrack24.a1.callback.Callback;
import rs.belrevia.mobtrack24.entity.Report;

public class ReportListLoader implements Runnable {

	private r0 client;
	private MainThreadPoster poster;

	private String username;
	private String password;

	private Callback callback;

	public ReportListLoader(r0 client, MainThreadPoster poster, String username, String password, Callback callback) {
		this.client = client;
		this.poster = poster;

		this.username = username;
		this.password = password;

		this.callback = callback;
	}

	@Override
	public void run() {
		u0 requestBuilder = new u0();
		requestBuilder.g("https://fleet-service.example/mt24api/mtrack24Service/ReportingService.svc/GetReports");
		requestBuilder.e(y0.c(String.format("{\"Password\":%s,\"UserName\":%s}", JSONObject.quote(password), JSONObject.quote(username)), o0.e("application/json; charset=utf-8")));
		v0 request = requestBuilder.a();

		try {
			a1 response = ((k) client.s(request)).d();
			String body = response.w().z();

			if (!response.F()) {
				poster.post(() -> callback.onError(String.valueOf(response.A()), null));
				return;
			}

			ArrayList<Report> reports = new ArrayList<>();

			JSONObject jObject = new JSONObject(body);
			JSONArray jArray = jObject.optJSONArray("List");

			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {

					if (!jArray.optJSONObject(i).isNull("ReportTitle") && !jArray.optJSONObject(i).isNull("ReportUrl")) {
						Report report = new Report();
						report.name = jArray.optJSONObject(i).optString("ReportTitle");
						// "###" is replaced by the report path without its leading character
						report.url = "https://fleet-service.example/ReportServer?%%2f###&rs%%3aCommand=Render&rs%%3aFormat=HTML4.0&rc%%3aToolbar=false&userName=%s&pass=%s".replace("###", jArray.optJSONObject(i).optString("ReportUrl").substring(1));

						JSONArray paramArray = jArray.optJSONObject(i).getJSONArray("Parameters");
						for (int j = 0; j < paramArray.length(); j++) {
							if (paramArray.getJSONObject(j).getString("Name").equals("userName"))
								report.username = paramArray.getJSONObject(j).getString("Value");
							else if (paramArray.getJSONObject(j).getString("Name").equals("pass"))
								report.password = paramArray.getJSONObject(j).getString("Value");
							else if (paramArray.getJSONObject(j).getString("Name").equals("DayFromParam"))
								report.dateSingle = true;
							else if (paramArray.getJSONObject(j).getString("Name").equals("DayToParam")) {
								report.dateSingle = false;
								report.dateSpan = true;
							}
						}

						reports.add(report);
					}
				}
			}

			poster.post(() -> callback.onSuccess(reports));
		} catch (Exception e) {
			poster.post(() -> callback.onError("", e));
		}
	}
}
