/*
 * Tests of the trip loading and track rules without the Host server. TripDataLoader is run
 * synchronously against a MockWebServer that answers the messages request first and the trip stops
 * request second. The loader posts its result through MainThreadPoster, so load idles the main
 * looper before reading the callback. Other tests set trackPoints and listItems directly, call
 * drawTrack, and check the per-day lines, colours, chips and stop numbering. The last test checks
 * how ObjectListAdapter formats a trip row's period.
 */
package rs.belrevia.mobtrack24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import rs.belrevia.mobtrack24.net.fetch.TripDataCallback;
import rs.belrevia.mobtrack24.net.fetch.TripDataLoader;
import rs.belrevia.mobtrack24.adapter.ObjectListAdapter;
import rs.belrevia.mobtrack24.entity.ObjectMapData;
import rs.belrevia.mobtrack24.entity.ObjectStopData;
import rs.belrevia.mobtrack24.entity.ObjectTripData;
import rs.belrevia.mobtrack24.net.MainThreadPoster;

@RunWith(RobolectricTestRunner.class)
public class TrackRulesTest {
    private static final long DAY1 = 1765800000000L; // 15 Dec 2025
    /**
     * DAY2 is exactly one day after DAY1, 86,400,000 ms later.
     */
    private static final long DAY2 = DAY1 + 86400000L;

    /**
     * Captures whichever callback the loader makes. failure starts as a non-null placeholder, so
     * only a call to onFailure can change it.
     */
    static class Result implements TripDataCallback {
        ArrayList<ObjectMapData> points;
        ArrayList<Object> items;
        Exception failure = new Exception("not called");

        @Override
        public void onTripDataLoaded(ArrayList<ObjectMapData> mapDataList, ArrayList<Object> tripStopsList) {
            points = mapDataList;
            items = tripStopsList;
        }

        @Override
        public void onFailure(Exception e) {
            failure = e;
        }
    }

    /**
     * MockWebServer serves queued responses in request order, so the messages body must be queued
     * first, then the trip stops body. The try block shuts the server down afterwards.
     */
    static Result load(MockResponse messages, MockResponse tripStops) throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(messages);
            server.enqueue(tripStops);
            Result result = new Result();
            // run() is called on the test thread. Idling the main looper delivers the callback
            // that the loader posted.
            new TripDataLoader(new OkHttpClient(), new MainThreadPoster(), server.url("/m").toString(), server.url("/s").toString(), result).run();
            shadowOf(Looper.getMainLooper()).idle();
            return result;
        }
    }

    /**
     * Builds one message in the server's JSON shape, with the time as /Date(ms+0100)/.
     */
    static String message(long time, int speed) {
        return "{\"X\":20.4,\"Y\":44.8,\"GpsTime\":\"/Date(" + time + "+0100)/\",\"VectorSpeed\":" + speed + "}";
    }

    static String tripStop(long time, int trip, int stop) {
        return "{\"Beginning\":\"/Date(" + time + ")/\",\"Lat\":44.8,\"Lon\":20.4,\"TripPeriod\":" + trip + ",\"StopPeriod\":" + stop
                + ",\"Address\":\"Dunavska 1\",\"Milage\":12.5,\"AvgSpeed\":40,\"MaxSpeed\":70,\"FuelUsage\":1.1}";
    }

    @Test
    public void tripDataLoaderKeepsMovingPointsInTimeOrderKeyedByDayAndSplitsStopsFromTrips() throws Exception {
        // The five messages arrive unordered. Only the speed 4 and speed 50 ones remain, sorted by
        // time; the speed 3 one, the speed 0 one and the one at time 0 are dropped.
        Result result = load(
                new MockResponse().setBody("{\"Messages\":[" + message(DAY2, 50) + "," + message(DAY1 + 60000, 4) + ","
                        + message(DAY1, 3) + "," + message(DAY1 + 120000, 0) + "," + message(0, 60) + "]}"),
                new MockResponse().setBody("{\"TripStops\":[" + tripStop(DAY1, 0, 600) + "," + tripStop(DAY1 + 600000, 1800, 0) + ","
                        + tripStop(DAY1 + 900000, 0, 0) + "," + tripStop(0, 0, 300) + "]}"));

        assertEquals(2, result.points.size());
        assertEquals(DAY1 + 60000, result.points.get(0).GpsTime);
        // Each point keeps its day key, the time formatted as "ddMMMyyyy" in Locale.US.
        assertEquals(new SimpleDateFormat("ddMMMyyyy", Locale.US).format(DAY1), result.points.get(0).GpsTimeParsed);
        assertEquals(DAY2, result.points.get(1).GpsTime);
        // Of the four trip stops, the 600 s stop becomes a stop item of 10 minutes and the 1800 s
        // trip becomes a trip item. The all-zero entry and the one at time 0 are dropped.
        assertEquals(2, result.items.size());
        assertEquals(10, ((ObjectStopData) result.items.get(0)).stopPeriodMinutes);
        assertEquals(1800, ((ObjectTripData) result.items.get(1)).tripPeriod);
    }

    @Test
    public void tripDataLoaderFailsWhenTheMessagesCallFailsAndSkipsFailedStops() throws Exception {
        // A failing messages call makes the loader call onFailure. If only the trip stops call
        // fails, the points are still delivered with an empty item list.
        assertNull(load(new MockResponse().setResponseCode(500), new MockResponse()).failure);

        Result noStops = load(new MockResponse().setBody("{\"Messages\":[" + message(DAY1, 30) + "]}"), new MockResponse().setResponseCode(500));
        assertEquals(1, noStops.points.size());
        assertTrue(noStops.items.isEmpty());
    }

    @Test
    public void drawTrackColoursEachDayAndNumbersStopsPerDay() {
        Intent intent = new Intent().putExtra("objectId", 1).putExtra("objectNumber", "X");
        ObjectDetailActivity activity = Robolectric.buildActivity(ObjectDetailActivity.class, intent).setup().get();
        SimpleDateFormat day = new SimpleDateFormat("ddMMMyyyy", Locale.US);
        ArrayList<Object> points = new ArrayList<>();
        // Eight consecutive days, each with two points one second apart, so every day forms its
        // own line.
        for (int d = 0; d < 8; d++) {
            long time = DAY1 + d * 86400000L;
            points.add(new ObjectMapData(time, new LatLng(44 + d, 20), day.format(time)));
            points.add(new ObjectMapData(time + 1000, new LatLng(44.5 + d, 20), day.format(time)));
        }
        // Two stops fall on the first day and one on the second, so that numbering can be seen to
        // restart on a new day.
        ObjectStopData first = new ObjectStopData(new LatLng(44, 20), "", day.format(DAY1), 600, "");
        ObjectStopData second = new ObjectStopData(new LatLng(44, 20), "", day.format(DAY1), 600, "");
        ObjectStopData nextDay = new ObjectStopData(new LatLng(45, 20), "", day.format(DAY2), 600, "");
        activity.trackPoints = points;
        activity.listItems = new ArrayList<>(Arrays.asList(first, second, nextDay));

        activity.drawTrack();

        GoogleMap map = activity.googleMap;
        // One line per day. The colour list has seven entries and repeats, so the eighth day gets
        // the first colour again.
        assertEquals(8, map.getPolylines().size());
        int[] colors = {0xffcc0000, 0xff4286f4, 0xff00c6ae, 0xff9b0ece, 0xffffbc00, 0xff754c24, 0xffff596e, 0xffcc0000};
        for (int i = 0; i < colors.length; i++) {
            assertEquals(colors[i], map.getPolylines().get(i).getColor());
        }
        LinearLayout chips = activity.findViewById(R.id.viewIntervals);
        assertEquals(8, chips.getChildCount());
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(DAY1), ((TextView) chips.getChildAt(0)).getText().toString());
        // Each of the 8 days has 2 endpoint markers, plus 3 stop markers, for 19 markers in total.
        assertEquals(8 * 2 + 3, map.getMarkers().size());
        assertEquals("1", first.stopNumber);
        assertEquals("2", second.stopNumber);
        // The second day's stop is numbered 1 again, takes that day's colour, and gets a markerId
        // made of its day key followed by its number.
        assertEquals("1", nextDay.stopNumber);
        assertEquals(0xff4286f4, nextDay.color);
        assertEquals(day.format(DAY2) + "1", nextDay.markerId);
    }

    @Test
    public void tripRowShowsItsPeriodAsHoursMinutesSeconds() {
        FrameLayout parent = new FrameLayout(Robolectric.buildActivity(MainActivity.class).get());
        ArrayList<Object> items = new ArrayList<>(Arrays.asList(new ObjectTripData("", "", 3725, 1, 2, 3, 4), new ObjectTripData("", "", 90000, 1, 2, 3, 4)));
        // Only the item list is supplied. View type 1 builds the trip row.
        ObjectListAdapter adapter = new ObjectListAdapter(items, null, null);
        // 3725 s is 1 h 2 min 5 s, which gives "01:02:05". 90000 s is 25 h, which shows as
        // "01:00:00", so hours past a full day drop off.
        String[] expected = {"01:02:05", "01:00:00"};
        for (int i = 0; i < expected.length; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 1);
            adapter.bindViewHolder(holder, i);
            assertEquals(expected[i], ((TextView) holder.itemView.findViewById(R.id.txtTripPeriod)).getText().toString());
        }
    }
}
