/*
 * Robolectric tests for the main screen's map tab and report tabs, run against the server that
 * Host starts once for the class. Each test signs in and waits for the tab's fragment to appear in
 * the fragment manager before it touches any views. The map tests check the markers, the first
 * camera fit, the info window, the scale bar, refresh and the stored map type. The report tests
 * open rows of the report list, pick dates in the calendar dialog and read the HTML that the
 * report web view was given. The reportWeb helper first idles the main looper so that the fragment
 * transaction started by a row click has been committed.
 */
package rs.belrevia.mobtrack24;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import rs.belrevia.mobtrack24.net.AppRegistry;
import rs.belrevia.mobtrack24.stub.Host;
import rs.belrevia.mobtrack24.vehiclemap.MapFragment;
import rs.belrevia.mobtrack24.vehiclemap.ReportListFragment;
import rs.belrevia.mobtrack24.vehiclemap.ReportViewFragment;

@RunWith(RobolectricTestRunner.class)
public class MainMapAndReportsTest {

    /**
     * Runs once before any test in the class, because every test signs in against this server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Host.startServer();
    }

    /**
     * Polls through Host.waitFor until a fragment of the requested type is attached, so the stream
     * lookup that follows always finds one and its get() cannot throw.
     */
    static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        Host.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void satelliteTappedBeforeTheMainMapArrivesLeavesTheMapType() throws InterruptedException {
        // Builds the activity directly instead of using the signedIn helper, so the test can step
        // the main looper itself.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.signIn(activity, Host.DEMO_EMAIL, Host.DEMO_PASSWORD);
        // One main looper task at a time, until the map tab has its view and its map is yet to come
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Fragment tab;
        // Runs queued main looper tasks one at a time, and sleeps briefly whenever the queue is
        // empty so background work can post more. The loop stops at the first MapFragment that has
        // a view, before later tasks can hand it the GoogleMap.
        while ((tab = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MapFragment && f.getView() != null).findFirst().orElse(null)) == null) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        // Taps satellite while the map is still absent. The assertions below require that this
        // neither changes the type nor writes the "mapType" preference.
        tab.getView().findViewById(R.id.btnSatellite).performClick();
        GoogleMap map = ObjectDetailTest.map((MapView) tab.getView().findViewById(R.id.mapObject));

        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertFalse(AppRegistry.getPreferences().contains("mapType"));
    }

    @Test
    public void mainMapShowsEveryVehicleFitsOnceAndFollowsTheCamera() {
        MainActivity activity = MainActivityTest.signedIn();
        View tab = fragment(activity, MapFragment.class).getView();
        GoogleMap map = ObjectDetailTest.map((MapView) tab.findViewById(R.id.mapObject));
        // Waits until all five vehicles from the server have markers, because the markers arrive
        // asynchronously after sign-in.
        Host.waitFor(() -> map.getMarkers().size() == 5);

        assertArrayEquals(new String[]{"BG-101-AA", "BG-102-AB", "BG-201-SA", "BG-301-UA", "NS-103-AC"},
                map.getMarkers().stream().map(Marker::getTitle).sorted().toArray());
        assertTrue(map.getMarkers().stream().allMatch(m -> m.getIcon().getBitmap().getHeight() > 0));
        // The expected camera latitude is the midpoint between 45.2517 and the lowest marker
        // latitude. For example, if the lowest were 44.7, the target would be (45.2517 + 44.7) / 2
        // = 44.97585.
        double south = map.getMarkers().stream().mapToDouble(m -> m.getPosition().latitude).min().getAsDouble();
        assertEquals((45.2517 + south) / 2, map.getCameraPosition().target.latitude, 1e-6);

        Marker marker = map.getMarkers().get(0);
        // Showing the info window builds the custom popup, whose title and content views must
        // repeat the marker's title and snippet.
        marker.showInfoWindow();
        assertEquals(marker.getTitle(), ((TextView) map.getInfoWindow().findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(marker.getSnippet(), ((TextView) map.getInfoWindow().findViewById(R.id.txtContent)).getText().toString());

        MapScaleView scale = tab.findViewById(R.id.scaleView);
        // Saves the scale text at the fitted zoom so the test can check that the scale bar follows
        // a later camera move.
        String fitted = scale.getText();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(44, 21), 15));
        assertNotEquals(fitted, scale.getText());
        // Removes one marker so that the refresh below has to redraw it. Waiting for five markers
        // again proves the redraw, and the unchanged target 44 and zoom 15 show that the camera is
        // fitted only once.
        map.getMarkers().get(0).remove();
        activity.findViewById(R.id.btnRefresh).performClick();
        Host.waitFor(() -> map.getMarkers().size() == 5);
        assertEquals(44, map.getCameraPosition().target.latitude, 0);
        assertEquals(15, map.getCameraPosition().zoom, 0);

        // On this map the satellite tap switches to hybrid and stores that type under "mapType" in
        // the app preferences.
        tab.findViewById(R.id.btnSatellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, AppRegistry.getPreferences().getInt("mapType", 0));
    }

    @Test
    public void reportListHasTheFixedAndTheServersReportsAndOpensThem() {
        MainActivity activity = MainActivityTest.signedIn();
        RecyclerView list = fragment(activity, ReportListFragment.class).getView().findViewById(R.id.recyclerView);
        // The list is filled asynchronously, so the test waits until the adapter reports all four
        // report rows.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 4);
        String[] titles = new String[4];
        RecyclerView.ViewHolder[] rows = new RecyclerView.ViewHolder[4];
        // Creates and binds a holder for each position through the adapter, so every title can be
        // read without relying on the list's own layout pass.
        for (int i = 0; i < 4; i++) {
            rows[i] = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(rows[i], i);
            titles[i] = ((TextView) rows[i].itemView.findViewById(R.id.txtTitle)).getText().toString();
        }
        assertArrayEquals(new String[]{"Zaustavljena vozila", "Prvo kretanje i prvo zaustavljanje", "Ukupno po vozilima", "Dnevna kilometraža"}, titles);

        // The second row opens a report view fragment whose first load uses today's date,
        // dateInDays(0).
        rows[1].itemView.performClick();
        ShadowWebView web = reportWeb(activity);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("VehiclesFirstMoveAndStop " + TimeFormat.dateInDays(0)));
        View single = fragment(activity, ReportViewFragment.class).getView().findViewById(R.id.btnDateSingle);
        // This report offers the single-date button, which opens a calendar dialog.
        assertEquals(View.VISIBLE, single.getVisibility());
        single.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((CalendarPickerView) dialog.findViewById(R.id.calendar_view)).selectDate(ObjectPathTest.date(-1));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After yesterday is confirmed, the same web view reloads with yesterday's date, and the
        // HTML it was given carries no "style=" attributes.
        Host.waitFor(() -> web.getLastLoadDataWithBaseURL().data.contains("VehiclesFirstMoveAndStop " + TimeFormat.dateInDays(-1)));
        assertFalse(web.getLastLoadDataWithBaseURL().data.contains("style="));
        // The back button pops the report fragment. Idling runs the pending transaction, so
        // afterwards no ReportViewFragment remains.
        fragment(activity, ReportViewFragment.class).getView().findViewById(R.id.btnPopBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(ReportViewFragment.class::isInstance));

        // The third row's report takes a date span. Two selectDate calls in the dialog mark the
        // range from two days ago to yesterday, which must appear in the content as "from - to".
        rows[2].itemView.performClick();
        ShadowWebView range = reportWeb(activity);
        fragment(activity, ReportViewFragment.class).getView().findViewById(R.id.btnDateSpan).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        CalendarPickerView calendar = dialog.findViewById(R.id.calendar_view);
        calendar.selectDate(ObjectPathTest.date(-2));
        calendar.selectDate(ObjectPathTest.date(-1));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> range.getLastLoadDataWithBaseURL().data.contains("VehiclesTotals " + TimeFormat.dateInDays(-2) + " - " + TimeFormat.dateInDays(-1)));
        assertTrue(range.getLastLoadDataWithBaseURL().data.contains("<TD>BG-301-UA</TD>"));
    }

    /**
     * Idles the main looper so the fragment opened by the click is attached. It then waits until
     * the web view has been given data and has been made visible.
     */
    static ShadowWebView reportWeb(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = fragment(activity, ReportViewFragment.class).getView().findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        Host.waitFor(() -> web.getLastLoadDataWithBaseURL() != null && webView.getVisibility() == View.VISIBLE);
        assertNotNull(web.getLastLoadDataWithBaseURL().data);
        return web;
    }
}
