/*
 * Fetches the client's latest vehicle messages and reshapes them into per-object lookups plus a
 * list of vehicles grouped and ordered by group name. run() blocks on the same HTTP request as the
 * map fetch and reports through the poster. Start data sources link DataSourceIDs to objects, so
 * Data values become per-object status. Messages fill position, last GPS time, speed and angle per
 * ObjectID, and Groups and Objects then join all of it into VehicleObject rows. The task's own
 * collections are filled and handed to the callback as they are, so the response shares them with
 * this task.
 */
package rs.belrevia.mobtrack24.net.fetch;

import android.net.Uri;
import android.util.SparseIntArray;

import com.google.android.gms.maps.model.LatLng;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.belrevia.mobtrack24.TimeFormat;
import rs.belrevia.mobtrack24.net.MainThreadPoster;
import rs.belrevia.mobtrack24.net.callback.Callback;
import rs.belrevia.mobtrack24.entity.GetClientLastMsgResponse;
import rs.belrevia.mobtrack24.entity.VehicleGroup;
import rs.belrevia.mobtrack24.entity.VehicleObject;
import rs.belrevia.mobtrack24.comparator.VehicleGroupNameComparator;

public class FetchLastMsgTask implements Runnable {

    private OkHttpClient httpClient;
    private MainThreadPoster poster;
    private String userName;
    private String password;
    private int clientId;
    private Callback callback;

    /**
     * Per-object results of the parse, all keyed by ObjectID. They are fields rather than locals
     * and are passed to GetClientLastMsgResponse directly.
     */
    private HashMap<Integer, Long> lastTimes = new HashMap<>();
    /**
     * SparseIntArray.get returns 0 for an absent key, so objects with no message or no status read
     * as speed, angle and value 0.
     */
    private SparseIntArray speeds = new SparseIntArray();
    private SparseIntArray angles = new SparseIntArray();
    private SparseIntArray values = new SparseIntArray();
    private ArrayList<VehicleGroup> groups = new ArrayList<>();
    private ArrayList<VehicleObject> vehicles = new ArrayList<>();
    private HashMap<Integer, LatLng> positions = new HashMap<>();

    public FetchLastMsgTask(OkHttpClient httpClient, MainThreadPoster poster, String userName, String password, int clientId, Callback callback) {
        this.httpClient = httpClient;
        this.poster = poster;
        this.userName = userName;
        this.password = password;
        this.clientId = clientId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Same request as FetchLastMapTask: encoded credentials, propertyID -1 and an empty
        // plain-text POST body.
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
                Response res = call.execute();
                final String result = res.body().string();
                if (res.isSuccessful()) {
                    JSONObject jsonObject = new JSONObject(result);
                    // DataSourceID -> ObjectID of the "Start" data sources
                    HashMap<Integer, Integer> dataSourceObjectMap = new HashMap<>();

                    int ind = 0;

                    // Maps the DataSourceID of each source named Start to its ObjectID. Other
                    // sources are ignored, and a repeated ID keeps the last ObjectID.
                    JSONArray dataSources = jsonObject.optJSONArray("DataSources");
                    if (dataSources != null) {
                        for (ind = 0; ind < dataSources.length(); ind++) {
                            String dsName = dataSources.getJSONObject(ind).getString("Name");
                            if (dsName.equals("Start")) {
                                dataSourceObjectMap.put(dataSources.getJSONObject(ind).getInt("DataSourceID"),
                                        dataSources.getJSONObject(ind).getInt("ObjectID"));
                            }
                        }
                    }

                    JSONArray data = jsonObject.optJSONArray("Data");
                    if (data != null) {
                        for (ind = 0; ind < data.length(); ind++) {
                            if (dataSourceObjectMap.containsKey(data.getJSONObject(ind).getInt("DataSourceID"))) {
                                // Stores each Start value under its object; when one object has
                                // several, the last one wins.
                                values.put(dataSourceObjectMap.get(data.getJSONObject(ind).getInt("DataSourceID")),
                                        data.getJSONObject(ind).getInt("Value"));
                            }
                        }
                    }

                    JSONArray messages = jsonObject.optJSONArray("Messages");
                    if (messages != null) {
                        for (ind = 0; ind < messages.length(); ind++) {
                            LatLng point = new LatLng(messages.getJSONObject(ind).getDouble("Y"), messages.getJSONObject(ind).getDouble("X"));
                            // Y is latitude and X is longitude. A later message for the same
                            // ObjectID replaces the earlier entry in every per-object map.
                            positions.put(messages.getJSONObject(ind).getInt("ObjectID"), point);

                            // Takes the first run of digits in GpsTime as a long, so x123+45
                            // yields 123. If there are no digits, or GpsTime is absent and
                            // optString gives an empty string, m.group() throws
                            // IllegalStateException and the whole fetch ends in onError.
                            String timestamp = messages.getJSONObject(ind).optString("GpsTime");
                            Pattern p = Pattern.compile("[0-9]+");
                            Matcher m = p.matcher(timestamp);
                            m.find();

                            lastTimes.put(messages.getJSONObject(ind).getInt("ObjectID"),
                                    Long.valueOf(m.group()));
                            speeds.put(messages.getJSONObject(ind).getInt("ObjectID"),
                                    messages.getJSONObject(ind).optInt("VectorSpeed"));
                            angles.put(messages.getJSONObject(ind).getInt("ObjectID"),
                                    messages.getJSONObject(ind).optInt("VectorAngle"));
                        }
                    }

                    JSONArray groupArray = jsonObject.optJSONArray("Groups");
                    JSONArray objectArray = jsonObject.optJSONArray("Objects");
                    // Groups and vehicles are built only when both arrays are present; otherwise
                    // both lists stay as they were.
                    if (groupArray != null && objectArray != null) {
                        for (ind = 0; ind < groupArray.length(); ind++) {
                            groups.add(new VehicleGroup(groupArray.getJSONObject(ind).getInt("GroupID"),
                                    groupArray.getJSONObject(ind).optString("GroupName")));
                        }

                        // Sorting before the join makes vehicles come out grouped in the
                        // comparator's order, with objects inside each group kept in Objects array
                        // order.
                        Collections.sort(groups, new VehicleGroupNameComparator());

                        for (ind = 0; ind < groups.size(); ind++) {
                            // Each object is matched against every group. Objects whose GroupID is
                            // in no listed group are left out, and a group id listed twice adds
                            // its objects twice. getInt on GroupID throws for an object without
                            // one, which ends the fetch in onError.
                            for (int ind2 = 0; ind2 < objectArray.length(); ind2++) {
                                if (objectArray.getJSONObject(ind2).getInt("GroupID") == groups.get(ind).id) {
                                    // optInt gives 0 when ObjectID is missing. Objects without a
                                    // message get a null position and a null last time, and the
                                    // null time is passed straight to TimeFormat.sortableTime.
                                    int objectId = objectArray.getJSONObject(ind2).optInt("ObjectID");
                                     vehicles.add(new VehicleObject(groups.get(ind).id,
                                             groups.get(ind).name,
                                             objectId,
                                            objectArray.getJSONObject(ind2).optString("Number"),
                                             TimeFormat.sortableTime(lastTimes.get(objectId)),
                                             speeds.get(objectId),
                                             angles.get(objectId),
                                             values.get(objectId),
                                             positions.get(objectId),
                                            objectArray.getJSONObject(ind2)
                                                     .optString("Name"),
                                            objectArray.getJSONObject(ind2)
                                                     .optString("Comment")
                                             ));
                                }
                            }
                        }
                    }
                    // Posts the task's own collections to the callback, not copies.
                    poster.post(() -> {
                        callback.onSuccess(new GetClientLastMsgResponse(
                            lastTimes,
                                speeds,
                                angles,
                                values,
                                groups,
                                vehicles,
                                positions
                        ));
                    });

                } else {
                    // A non-2xx status is reported as its numeric code, with no exception.
                    poster.post(() -> callback.onError(String.valueOf(res.code()), null));
                }
            } catch (final Exception ex) {
                // JSON errors, missing required keys and I/O failures land here with an empty
                // message.
                poster.post(() -> callback.onError("", ex));
            }
        } catch (final Exception ex) {
            poster.post(() -> callback.onError("", ex));
        }
    }

}
