/*
 * Robolectric tests for the vehicle detail screen, reached by signing in and clicking a row in the
 * main vehicle list, using the server that Host starts once per class. detailIntent captures the
 * intent that the click starts, and openDetail builds the activity from it. The test that changes
 * the password takes the intent first and changes it afterwards. map(MapView) waits for
 * getMapAsync to deliver the map, and the other test classes reuse it. The tests cover the map
 * tab's marker, popup and address, the satellite preference, the report tab's date buttons, the
 * web view's auth answers, and taps made before the map exists.
 */
package rs.belrevia.mobtrack24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ExpandableListView;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import rs.belrevia.mobtrack24.net.AppRegistry;
import rs.belrevia.mobtrack24.stub.Host;

@RunWith(RobolectricTestRunner.class)
public class ObjectDetailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.startServer();
    }

    /** Signs in and taps the vehicle at that place of the list: the detail screen it starts. */
    static Intent detailIntent(int group, int child) {
        // Starts a signed-in main activity so the vehicle list is filled from the server.
        MainActivity main = MainActivityTest.signedIn();
        ExpandableListView list = MainActivityTest.vehicleList(main);
        // performItemClick expects a flat position, so the group and child are packed and then
        // converted to a position in the expanded list.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        // Uses a one-element array so the lambda can store the intent it sees; the loop runs until
        // the main activity has started one.
        Intent[] started = new Intent[1];
        Host.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    static ObjectDetailActivity openDetail(int group, int child) {
        return Robolectric.buildActivity(ObjectDetailActivity.class, detailIntent(group, child)).setup().get();
    }

    static GoogleMap map(ObjectDetailActivity activity) {
        return map((MapView) activity.findViewById(R.id.mapObject));
    }

    /** The map that the view hands to the app, once it has. */
    static GoogleMap map(MapView view) {
        // getMapAsync delivers the map through a callback, so it is held in an array and the test
        // waits until that callback has run.
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        Host.waitFor(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void mapTabShowsTheMarkerPopupAndAddress() {
        // Group 0, child 0 of the list is the vehicle BG-101-AA, as the marker title asserted
        // below shows.
        ObjectDetailActivity activity = openDetail(0, 0);
        activity.findViewById(R.id.btnObject2).performClick();
        TextView address = activity.findViewById(R.id.txtObjectAddress);
        // The address view becomes visible only when the lookup has finished, so the test waits
        // for it before reading the text.
        Host.waitFor(() -> address.getVisibility() == View.VISIBLE);

        assertTrue(address.getText().toString().endsWith(", Beograd"));
        GoogleMap map = map(activity);
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals("BG-101-AA", marker.getTitle());
        // The snippet has two lines: the time as dd.MM.yyyy HH:mm:ss after "Vreme: ", then the
        // speed in km/h after "Brzina: ".
        assertTrue(marker.getSnippet().matches("Vreme: \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d\nBrzina: \\d+ km/h"));
        View popup = map.getInfoWindow();
        assertNotNull(popup);
        assertEquals("BG-101-AA", ((TextView) popup.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(marker.getSnippet(), ((TextView) popup.findViewById(R.id.txtContent)).getText().toString());
    }

    @Test
    public void failedAddressLookupHidesTheAddress() {
        Intent intent = detailIntent(0, 0);
        // Changes the password after the intent is captured, so only the detail screen's own
        // requests carry the wrong credentials. The progress bar going GONE marks the end of
        // loading.
        AppRegistry.getUser().setPassword("changed");
        ObjectDetailActivity activity = Robolectric.buildActivity(ObjectDetailActivity.class, intent).setup().get();
        Host.waitFor(() -> activity.findViewById(R.id.progressBar1).getVisibility() == View.GONE);

        assertEquals(View.GONE, activity.findViewById(R.id.txtObjectAddress).getVisibility());
    }

    @Test
    public void satelliteButtonTogglesTheMapTypeAndKeepsIt() {
        ObjectDetailActivity activity = openDetail(0, 0);
        GoogleMap map = map(activity);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        activity.findViewById(R.id.btnSatellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, AppRegistry.getPreferences().getInt("mapType", 0));
        // A fresh activity built from the same intent must read the stored type, which shows the
        // choice outlives the screen.
        ObjectDetailActivity again = Robolectric.buildActivity(ObjectDetailActivity.class, activity.getIntent()).setup().get();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(again).getMapType());

        // Tapping again returns to normal and removes the "mapType" key instead of storing the
        // normal type.
        activity.findViewById(R.id.btnSatellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertFalse(AppRegistry.getPreferences().contains("mapType"));
    }

    @Test
    public void reportTabLoadsYesterdaysTotalsAndItsButtonsLoadTheirReports() {
        ObjectDetailActivity activity = openDetail(0, 0);
        // The fourth tab loads yesterday's totals for this vehicle, as a range that starts and
        // ends on the same day.
        activity.findViewById(R.id.btnObject4).performClick();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        Host.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);

        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("VehiclesTotalsByVehicleId " + TimeFormat.dateInDays(-1) + " - " + TimeFormat.dateInDays(-1)));
        assertTrue(html.contains("<TD>BG-101-AA</TD>"));
        assertFalse(html.contains("style="));

        // Sub-nav button 2 loads the day before yesterday and button 1 reloads yesterday. Button 3
        // opens the range dialog, where the two selections span three days ago through today.
        activity.findViewById(R.id.btnSubNavReport2).performClick();
        Host.waitFor(() -> web.getLastLoadDataWithBaseURL().data.contains("VehiclesTotalsByVehicleId " + TimeFormat.dateInDays(-2) + " - " + TimeFormat.dateInDays(-2)));
        activity.findViewById(R.id.btnSubNavReport1).performClick();
        Host.waitFor(() -> web.getLastLoadDataWithBaseURL().data.contains("VehiclesTotalsByVehicleId " + TimeFormat.dateInDays(-1) + " - " + TimeFormat.dateInDays(-1)));
        activity.findViewById(R.id.btnSubNavReport3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        CalendarPickerView calendar = dialog.findViewById(R.id.calendar_view);
        calendar.selectDate(ObjectPathTest.date(-3));
        calendar.selectDate(ObjectPathTest.date(0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> web.getLastLoadDataWithBaseURL().data.contains("VehiclesTotalsByVehicleId " + TimeFormat.dateInDays(-3) + " - " + TimeFormat.dateInDays(0)));
        // The report reaches the web view only through loadDataWithBaseURL; loadUrl is never
        // called, so no URL holding the password is loaded.
        assertNull("the web view gets no URL with the password", web.getLastLoadedUrl());
        // Highlighting the report's sub-nav must not leave the path tab's range button in the bold
        // typeface.
        assertNotSame(Typeface.DEFAULT_BOLD, ((TextView) activity.findViewById(R.id.btnSubNavPath3)).getTypeface());
    }

    @Test
    public void reportWebViewSignsInToTheReportServersOnly() {
        WebView webView = openDetail(0, 0).findViewById(R.id.webView);
        String[] answer = new String[1];
        // Records whether the web view client answered the auth request with proceed or cancel.
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        };
        // A request from other.example must be cancelled, while the same request from
        // fleet.example must be answered with credentials.
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "other.example", "ReportServer");
        assertEquals("cancel", answer[0]);
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "fleet.example", "ReportServer");
        assertEquals("proceed", answer[0]);
    }

    @Test
    public void tabsAndSatelliteTappedBeforeTheMapArrivesWork() {
        // Only create() runs, so the satellite and tab taps below happen before the activity is
        // resumed or has a map.
        ActivityController<ObjectDetailActivity> controller = Robolectric.buildActivity(ObjectDetailActivity.class, detailIntent(0, 0)).create();
        ObjectDetailActivity activity = controller.get();
        activity.findViewById(R.id.btnSatellite).performClick();
        activity.findViewById(R.id.btnObject2).performClick();
        activity.findViewById(R.id.btnObject3).performClick();
        controller.start().resume().visible();
        Host.waitFor(() -> activity.loadedMessagesUrl != null);

        // The early satellite tap leaves the map type at normal, and the path tab opened early
        // still loads today's messages once the activity resumes.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(activity).getMapType());
        assertTrue(activity.loadedMessagesUrl.contains("&dateFrom=" + TimeFormat.dateInDays(0) + "T00:00:00"));
    }
}
