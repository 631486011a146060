/*
 * Fetches the client's latest vehicle messages and turns them into map markers plus the bounds
 * that enclose them. run() blocks on the HTTP call, so the thread running it waits for the
 * response; the result or error is handed to the callback through the poster. The JSON is read in
 * dependency order. Start data sources link to objects, Data supplies each object's status, and
 * Objects supplies its number. Each Message then becomes one marker built from those lookups and
 * the shared marker icons, and every path ends in a post to the callback.
 */
package rs.belrevia.mobtrack24.net.fetch;

import android.net.Uri;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.belrevia.mobtrack24.TimeFormat;
import rs.belrevia.mobtrack24.net.AppRegistry;
import rs.belrevia.mobtrack24.net.MainThreadPoster;
import rs.belrevia.mobtrack24.net.callback.Callback;
import rs.belrevia.mobtrack24.entity.GetClientLastMsgMapResponse;

public class FetchLastMapTask implements Runnable {

    private OkHttpClient httpClient;
    private MainThreadPoster poster;
    private String userName;
    private String password;
    private int clientId;
    private Callback callback;

    public FetchLastMapTask(OkHttpClient httpClient, MainThreadPoster poster, String userName, String password, int clientId, Callback callback) {
        this.httpClient = httpClient;
        this.poster = poster;
        this.userName = userName;
        this.password = password;
        this.clientId = clientId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Credentials are URL-encoded into the query, propertyID is always -1, and Locale.US keeps
        // %d free of locale-specific digits. The request is a POST with an empty plain-text body.
        String requestUrl = String.format(Locale.US,
                "https://tracking.example/mt24api/wsREST/WCFRestJson.svc/GetClientLastMsgAppJson?userName=%s&password=%s&clientID=%d&propertyID=%d",
                Uri.encode(userName), Uri.encode(password), clientId, -1);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);
        requestBuilder.post(RequestBody.create("", MediaType.get("text/plain; charset=utf-8")));
        Request request = requestBuilder.build();
        try {
            Call call = httpClient.newCall(request);
            try {
                // execute() is synchronous, and the body is read before the status check, so error
                // responses are consumed too.
                Response res = call.execute();
                final String result = res.body().string();
                if (res.isSuccessful()) {
                    JSONObject jsonObject = new JSONObject(result);
                    HashMap<Integer, String> objectIdNumberMap = new HashMap<>();
                    HashMap<Integer, Integer> objectIdStatusMap = new HashMap<>();
                    // DataSourceID -> ObjectID of the "Start" data sources
                    HashMap<Integer, Integer> dataSourceObjectMap = new HashMap<>();

                    int ind = 0;

                    // Only data sources named Start are kept, mapping DataSourceID to ObjectID; a
                    // repeated DataSourceID keeps the last ObjectID.
                    JSONArray dataSources = jsonObject.optJSONArray("DataSources");
                    if (dataSources != null) {
                        for (ind = 0; ind < dataSources.length(); ind++) {
                            String dsName = dataSources.getJSONObject(ind).getString("Name");
                            if (dsName.equals("Start")) {
                                dataSourceObjectMap.put(dataSources.getJSONObject(ind).getInt("DataSourceID"), dataSources.getJSONObject(ind).getInt("ObjectID"));
                            }
                        }
                    }

                    JSONArray data = jsonObject.optJSONArray("Data");
                    if (data != null) {
                        for (ind = 0; ind < data.length(); ind++) {
                            // Values from non-Start sources are skipped. When several Start values
                            // map to one object, the last in the array wins. The value becomes the
                            // status that picks the green or gray icon for stopped vehicles.
                            if (dataSourceObjectMap.containsKey(data.getJSONObject(ind).getInt("DataSourceID"))) {
                                objectIdStatusMap.put(dataSourceObjectMap.get(data.getJSONObject(ind).getInt("DataSourceID")),
                                        data.getJSONObject(ind).getInt("Value"));
                            }
                        }
                    }

                    JSONArray objects = jsonObject.optJSONArray("Objects");
                    if (objects != null) {

                        for (ind = 0; ind < objects.length(); ind++) {
                            // optString gives an empty string when Number is absent, so such
                            // objects get an empty title and label.
                            objectIdNumberMap.put(objects.getJSONObject(ind).getInt("ObjectID"),
                                    objects.getJSONObject(ind).optString("Number"));
                        }
                    }

                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    ArrayList<MarkerOptions> markers = new ArrayList<>();
                    JSONArray messages = jsonObject.optJSONArray("Messages");
                    if (messages != null) {
                        for (ind = 0; ind < messages.length(); ind++) {
                            // Y is latitude and X is longitude. Every point widens the bounds,
                            // whether or not the object has a number.
                            LatLng point = new LatLng(messages.getJSONObject(ind).getDouble("Y"), messages.getJSONObject(ind).getDouble("X"));
                            boundsBuilder.include(point);
                            // Objects with no Start value default to status 0, so a stopped
                            // vehicle without status shows the gray icon. A missing angle or speed
                            // reads as 0 through optInt.
                            BitmapDescriptor markerIcon = AppRegistry.getMarkerIcons()
                                    .createLabeledArrowIcon(objectIdNumberMap.get(messages.getJSONObject(ind).getInt("ObjectID")),
                                    messages.getJSONObject(ind).optInt("VectorAngle"),
                                    messages.getJSONObject(ind).optInt("VectorSpeed"),
                                    objectIdStatusMap.containsKey(messages.getJSONObject(ind).getInt("ObjectID")) ? objectIdStatusMap.get(messages.getJSONObject(ind).getInt("ObjectID")) : 0);

                            // The anchor is the centre for moving arrows (speed above 0) and the
                            // bottom centre for stationary icons. The snippet carries the
                            // formatted GPS time and the speed in km/h on two lines.
                            markers.add(new MarkerOptions()
                                    .position(point)
                                    .icon(markerIcon)
                                    .title(objectIdNumberMap.get(messages.getJSONObject(ind).getInt("ObjectID")))
                                    .snippet("Vreme: " + TimeFormat.displayGpsTime(messages.getJSONObject(ind).optString("GpsTime"))
                                            + '\n' + "Brzina: " + messages.getJSONObject(ind).optInt("VectorSpeed") + " km/h")
                                    .anchor(0.5f, (float) (messages.getJSONObject(ind).optInt("VectorSpeed") > 0 ? 0.5 : 1.0)));
                        }
                    }
                    // The builder is passed unbuilt. If no messages were read it holds no points,
                    // and LatLngBounds.Builder.build() throws on an empty builder.
                    poster.post(() -> callback.onSuccess(new GetClientLastMsgMapResponse(boundsBuilder, markers)));
                } else {
                    // A non-2xx response reports its numeric status as the message, with no
                    // exception.
                    poster.post(() -> callback.onError(String.valueOf(res.code()), null));
                }
            } catch (final Exception ex) {
                // Parse failures, missing required JSON keys and I/O errors all arrive here with
                // an empty message.
                poster.post(() -> callback.onError("", ex));
            }

        } catch (final Exception ex) {
            poster.post(() -> callback.onError("", ex));
        }
    }
}
