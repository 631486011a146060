/*
 * Loads an object's track and its trip and stop summary with two sequential empty POSTs, then
 * delivers both lists through poster in a single onTripDataLoaded call. The first reply becomes
 * ObjectMapData points sorted with MapDataTimeComparator. The second becomes a mixed list of
 * ObjectStopData and ObjectTripData in server order. If the first reply is non-2xx,
 * onFailure(null) is posted before the second request is made. A non-2xx second reply just leaves
 * the trip list empty. Any exception discards both lists and is passed to onFailure.
 */
package rs.belrevia.mobtrack24.net.fetch;

import com.google.android.gms.maps.model.LatLng;

import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.belrevia.mobtrack24.net.MainThreadPoster;
import rs.belrevia.mobtrack24.entity.ObjectMapData;
import rs.belrevia.mobtrack24.entity.ObjectStopData;
import rs.belrevia.mobtrack24.entity.ObjectTripData;
import rs.belrevia.mobtrack24.comparator.MapDataTimeComparator;

@SuppressWarnings("FieldCanBeLocal")
public class TripDataLoader implements Runnable {

	private OkHttpClient client;
	private MainThreadPoster poster;

	private String mapDataUrl;
	private String tripStopsUrl;

	private TripDataCallback callback;

	public TripDataLoader(OkHttpClient client, MainThreadPoster poster, String mapDataUrl, String tripStopsUrl, TripDataCallback callback) {
		this.client = client;
		this.poster = poster;

		this.mapDataUrl = mapDataUrl;
		this.tripStopsUrl = tripStopsUrl;

		this.callback = callback;
	}

	@Override
	public void run() {
		// The lists are declared outside the try so the final post can use them. They are assigned
		// only inside it, and the catch returns, so they are definitely assigned at the end.
		ArrayList<ObjectMapData> mapDataList;
		ArrayList<Object> tripStopsList;

		try {
			mapDataList = new ArrayList<>();
			tripStopsList = new ArrayList<>();
			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(mapDataUrl);
			requestBuilder.post(RequestBody.create("", MediaType.get("text/plain; charset=utf-8")));
			Request request = requestBuilder.build();

			Response response = client.newCall(request).execute();
			String body = response.body().string();

			if (!response.isSuccessful()) {
				poster.post(() -> callback.onFailure(null));
				return;
			}

			JSONObject jObject = new JSONObject(body);

			SimpleDateFormat sdfDate = new SimpleDateFormat("ddMMMyyyy", Locale.US);
			SimpleDateFormat sdfDateTime = new SimpleDateFormat("HH:mm dd.MM.yyyy", Locale.US);
			// Extracts the numeric timestamp from the date strings
			Pattern p = Pattern.compile("[0-9]+");

			if (jObject.has("Messages") && !jObject.isNull("Messages")) {
				JSONArray dataArray = jObject.getJSONArray("Messages");
				for (int i = 0; i < dataArray.length(); i++) {
					// Only messages with a VectorSpeed of at least 4 become track points. Y is
					// passed as latitude and X as longitude.
					if (dataArray.getJSONObject(i).getInt("VectorSpeed") >= 4) {
						LatLng point = new LatLng(dataArray.getJSONObject(i).getDouble("Y"), dataArray.getJSONObject(i).getDouble("X"));

						// The first run of digits is taken as epoch milliseconds: for text like
						// abc123+45 the time is 123. Text without digits makes group throw, and
						// more than 19 digits overflows parseLong; either case fails the whole
						// load.
						Matcher m = p.matcher(dataArray.getJSONObject(i).getString("GpsTime"));
						m.find();
						long time = Long.parseLong(m.group());

						if (time != 0) {
							// DateFormat.format accepts a Number as milliseconds, so the long is
							// formatted directly. A zero time drops the point.
							mapDataList.add(new ObjectMapData(time, point, sdfDate.format(time)));
						}
					}
				}

				Collections.sort(mapDataList, new MapDataTimeComparator());
			}

			//Trips and stops
			requestBuilder = new Request.Builder();
			requestBuilder.url(tripStopsUrl);
			requestBuilder.post(RequestBody.create("", MediaType.get("text/plain; charset=utf-8")));
			request = requestBuilder.build();

			response = client.newCall(request).execute();
			body = response.body().string();

			if (response.isSuccessful()) {
				jObject = new JSONObject(body);

				if ((jObject.has("TripStops") && !jObject.isNull("TripStops"))) {
					JSONArray dataArray = jObject.getJSONArray("TripStops");

					LatLng point;
					String beginning;
					int tripTime;
					int stopTime;
					String address;
					double milage;
					double avgSpeed;
					int maxSpeed;
					double fuelUsage;

					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						beginning = obj.getString("Beginning");
						point = new LatLng(obj.getDouble("Lat"), obj.getDouble("Lon"));
						tripTime = obj.getInt("TripPeriod");
						stopTime = obj.getInt("StopPeriod");
						address = obj.getString("Address");
						// Milage, AvgSpeed, MaxSpeed and FuelUsage default to 0 when absent.
						// Beginning, Lat, Lon, TripPeriod, StopPeriod and Address are required and
						// throw if missing.
						milage = obj.optDouble("Milage", 0);
						avgSpeed = obj.optDouble("AvgSpeed", 0);
						maxSpeed = obj.optInt("MaxSpeed", 0);
						fuelUsage = obj.optDouble("FuelUsage", 0);

						Matcher m = p.matcher(beginning);
						m.find();
						long time = Long.parseLong(m.group());

						// A positive StopPeriod wins even when TripPeriod is also positive.
						// Entries with both periods at zero, or with a zero time, are dropped. For
						// example, StopPeriod 0 with TripPeriod 300 gives a trip.
						if (stopTime > 0) {                        //Stop
							if (time != 0) {
								tripStopsList.add(new ObjectStopData(point, sdfDateTime.format(time), sdfDate.format(time), stopTime, address));
							}
						} else if (tripTime > 0 && time != 0) {    //Trip
							tripStopsList.add(new ObjectTripData(sdfDateTime.format(time), sdfDate.format(time), tripTime, milage, avgSpeed, maxSpeed, fuelUsage));
						}
					}
				}
			}
		} catch (Exception e) {
			poster.post(() -> callback.onFailure(e));
			return;
		}

		// This line is reached only when no exception occurred, so the callback never receives
		// partly filled lists.
		poster.post(() -> callback.onTripDataLoaded(mapDataList, tripStopsList));
	}
}
