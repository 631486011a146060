/*
 * Fetches the list of reports available to a user by posting the credentials as JSON and turning
 * each usable entry of the List array into a Report. Entries without a title or URL are skipped.
 * Each kept report gets a render URL, plus credential and date-mode fields read from its
 * Parameters array. A missing List yields an empty list, but a structural error such as a missing
 * Parameters array fails the whole call through onError.
 */
package rs.belrevia.mobtrack24.net.fetch;

import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.belrevia.mobtrack24.net.MainThreadPoster;
import rs.belrevia.mobtrack24.net.callback.Callback;
import rs.belrevia.mobtrack24.entity.Report;

public class ReportListLoader implements Runnable {

	private OkHttpClient client;
	private MainThreadPoster poster;

	private String username;
	private String password;

	private Callback callback;

	public ReportListLoader(OkHttpClient client, MainThreadPoster poster, String username, String password, Callback callback) {
		this.client = client;
		this.poster = poster;

		this.username = username;
		this.password = password;

		this.callback = callback;
	}

	@Override
	public void run() {
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url("https://fleet-service.example/mt24api/mtrack24Service/ReportingService.svc/GetReports");
		// JSONObject.quote adds the surrounding quotes and escapes characters such as " and \, so
		// each credential is sent as a valid JSON string.
		requestBuilder.post(RequestBody.create(String.format("{\"Password\":%s,\"UserName\":%s}", JSONObject.quote(password), JSONObject.quote(username)), MediaType.get("application/json; charset=utf-8")));
		Request request = requestBuilder.build();

		try {
			Response response = client.newCall(request).execute();
			String body = response.body().string();

			if (!response.isSuccessful()) {
				poster.post(() -> callback.onError(String.valueOf(response.code()), null));
				return;
			}

			ArrayList<Report> reports = new ArrayList<>();

			JSONObject jObject = new JSONObject(body);
			JSONArray jArray = jObject.optJSONArray("List");

			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {

					// isNull is true both for an absent key and for a JSON null, so either case
					// drops the entry.
					if (!jArray.optJSONObject(i).isNull("ReportTitle") && !jArray.optJSONObject(i).isNull("ReportUrl")) {
						Report report = new Report();
						// For a ReportUrl of /Fleet/Trips, the render URL gets Fleet/Trips after
						// %%2f. An empty ReportUrl makes substring throw, which fails the whole
						// list. The %% and %s sequences are left as written.
						report.name = jArray.optJSONObject(i).optString("ReportTitle");
						// "###" is replaced by the report path without its leading character
						report.url = "https://fleet-service.example/ReportServer?%%2f###&rs%%3aCommand=Render&rs%%3aFormat=HTML4.0&rc%%3aToolbar=false&userName=%s&pass=%s".replace("###", jArray.optJSONObject(i).optString("ReportUrl").substring(1));

						JSONArray paramArray = jArray.optJSONObject(i).getJSONArray("Parameters");
						for (int j = 0; j < paramArray.length(); j++) {
							// Order matters here: DayToParam clears dateSingle, but a later
							// DayFromParam sets it again, so both flags end up true. Unknown
							// parameter names are ignored.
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
