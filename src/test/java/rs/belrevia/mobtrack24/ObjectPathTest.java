/*
 * Robolectric tests for the detail screen's path tab, most of which start from yesterdaysPath,
 * which opens BG-101-AA's path tab and switches it to yesterday. They check the drawn day lines,
 * endpoint and numbered stop markers, and the day chips in viewIntervals, along with range picking
 * and its maximum, the stop filter spinner, and the stop list dialog. pickRange drives the
 * calendar dialog and then idles the main looper so the new load has been started before the
 * caller waits on it. Another test checks that credentials with reserved characters still load
 * both the path and the report.
 */
package rs.belrevia.mobtrack24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rs.belrevia.mobtrack24.net.AppRegistry;
import rs.belrevia.mobtrack24.stub.Host;

@RunWith(RobolectricTestRunner.class)
public class ObjectPathTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.startServer();
    }

    /** The detail of BG-101-AA: its path tab loads today, then yesterday's whole day is loaded (movement at any time of day). */
    static ObjectDetailActivity yesterdaysPath() {
        ObjectDetailActivity activity = ObjectDetailTest.openDetail(0, 0);
        activity.findViewById(R.id.btnObject3).performClick();
        // Opening the path tab loads today's messages at once, from 00:00:00 to 23:59:59.
        Host.waitFor(() -> activity.loadedMessagesUrl != null);
        assertTrue(activity.loadedMessagesUrl.contains("&dateFrom=" + TimeFormat.dateInDays(0) + "T00:00:00&dateTo=" + TimeFormat.dateInDays(0) + "T23:59:59"));
        activity.findViewById(R.id.btnSubNavPath2).performClick();
        // Waits until yesterday's date is in the messages URL and the stop and trip list has been
        // filled, since the two arrive separately.
        Host.waitFor(() -> activity.loadedMessagesUrl.contains(TimeFormat.dateInDays(-1)) && !activity.listItems.isEmpty());
        return activity;
    }

    @Test
    public void pathAndReportLoadForAUserWhoseNameAndPasswordHoldReservedCharacters() {
        Intent intent = ObjectDetailTest.detailIntent(0, 0);
        // The credentials are changed after the intent is captured and contain '+', '@', '&', '#',
        // '%' and a space. Both the path and the report requests must still succeed with them.
        AppRegistry.getUser().setUsername("ops+1@fleet.example");
        AppRegistry.getUser().setPassword("p&ss+#1 %");
        ObjectDetailActivity activity = Robolectric.buildActivity(ObjectDetailActivity.class, intent).setup().get();
        activity.findViewById(R.id.btnObject3).performClick();
        Host.waitFor(() -> activity.loadedMessagesUrl != null);
        activity.findViewById(R.id.btnSubNavPath2).performClick();
        Host.waitFor(() -> activity.loadedMessagesUrl.contains(TimeFormat.dateInDays(-1)));
        assertFalse(activity.trackPoints.isEmpty());

        activity.findViewById(R.id.btnObject4).performClick();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        Host.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<TD>BG-101-AA</TD>"));
    }

    /**
     * Formats today shifted by offset days with "dd-MMM-yyyy" in Locale.US, the form the day chips
     * show, so month abbreviations are English whatever the device locale.
     */
    static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(calendar.getTime());
    }

    static LinearLayout chips(ObjectDetailActivity activity) {
        return activity.findViewById(R.id.viewIntervals);
    }

    /**
     * Counts the markers with an empty title, which are the numbered stops, as opposed to the
     * titled endpoint markers.
     */
    static long numberedStops(GoogleMap map) {
        return map.getMarkers().stream().filter(m -> "".equals(m.getTitle())).count();
    }

    @Test
    public void pathTabLoadsTodayAndDrawsADaysLineEndpointsChipAndNumberedStops() {
        ObjectDetailActivity activity = yesterdaysPath();
        GoogleMap map = ObjectDetailTest.map(activity);

        // Yesterday alone gives one line, one chip, five numbered stops and nine list rows, with
        // the stop filter spinner shown.
        assertEquals(1, map.getPolylines().size());
        assertEquals(0xffcc0000, map.getPolylines().get(0).getColor());
        assertEquals(1, chips(activity).getChildCount());
        assertEquals(day(-1), ((TextView) chips(activity).getChildAt(0)).getText().toString());
        assertEquals(5, numberedStops(map));
        assertEquals(9, activity.listItems.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spinnerStops).getVisibility());

        // Clicking a day's chip hides that day's line and all its markers, and a second click
        // shows them again.
        View chip = chips(activity).getChildAt(0);
        chip.performClick();
        assertTrue(map.getPolylines().stream().noneMatch(Polyline::isVisible));
        assertTrue(map.getMarkers().stream().noneMatch(Marker::isVisible));
        chip.performClick();
        assertTrue(map.getPolylines().get(0).isVisible());
        assertTrue(map.getMarkers().stream().allMatch(Marker::isVisible));
    }

    @Test
    public void yesterdayAndACustomRangeLoadTheirDays() {
        ObjectDetailActivity activity = yesterdaysPath();
        assertEquals(day(-1), ((TextView) chips(activity).getChildAt(0)).getText().toString());

        // A range from two days ago to yesterday gives two chips and two lines, and the second
        // line takes the second colour.
        pickRange(activity, -2, -1);
        Host.waitFor(() -> chips(activity).getChildCount() == 2);
        GoogleMap map = ObjectDetailTest.map(activity);
        assertEquals(2, map.getPolylines().size());
        assertEquals(0xff4286f4, map.getPolylines().get(1).getColor());
        // the first day's last stop goes on into the next: one stop
        assertEquals(9, numberedStops(map));

        // Picking the same range again must leave the same progress dialog object in place.
        Object loading = activity.progressDialog;
        pickRange(activity, -2, -1);
        assertSame(loading, activity.progressDialog);

        // The nine-day range from eight days ago to today is refused with the max_interval toast,
        // and the chips stay as they were.
        pickRange(activity, -8, 0);
        assertEquals(activity.getString(R.string.max_interval), ShadowToast.getTextOfLatestToast());
        assertEquals(2, chips(activity).getChildCount());
    }

    /**
     * Opens the range dialog, selects the two dates as a range, confirms it, then idles the main
     * looper so the load it triggers has begun.
     */
    static void pickRange(ObjectDetailActivity activity, int fromDay, int toDay) {
        activity.findViewById(R.id.btnSubNavPath3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        CalendarPickerView calendar = dialog.findViewById(R.id.calendar_view);
        calendar.selectDate(date(fromDay));
        calendar.selectDate(date(toDay));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns now shifted by offset days, as a Date that CalendarPickerView.selectDate accepts.
     */
    static Date date(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar.getTime();
    }

    @Test
    public void stopFilterReloadsTheStops() {
        ObjectDetailActivity activity = yesterdaysPath();
        Spinner spinner = activity.findViewById(R.id.spinnerStops);
        GoogleMap map = ObjectDetailTest.map(activity);

        // Spinner entry 3 reloads the stops with minStop=1800, which leaves four numbered stops.
        spinner.setSelection(3);
        Host.waitFor(() -> numberedStops(map) == 4);
        assertTrue(activity.tripStopsUrl.contains("minStop=1800"));

        // Spinner entry 4 opens a dialog for a custom value. Entering 1 there leads to a request
        // with minStop=120 and five numbered stops.
        spinner.setSelection(4);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtStop)).setText("1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> numberedStops(map) == 5);
        assertTrue(activity.tripStopsUrl.contains("minStop=120"));
    }

    @Test
    public void stopListShowsRowsCentresOnAStopAndSharesIt() {
        ObjectDetailActivity activity = yesterdaysPath();
        activity.findViewById(R.id.imgStopsList).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The dialog's list has the same nine rows as listItems. Position 2 is a stop and position
        // 1 is a trip, and each holder is created for that row's view type.
        assertEquals(9, adapter.getItemCount());

        RecyclerView.ViewHolder stop = adapter.createViewHolder(list, adapter.getItemViewType(2));
        adapter.bindViewHolder(stop, 2);
        assertEquals("45 minuta", text(stop.itemView, R.id.txtDuration));
        assertEquals("Đerdapska 2, Beograd", text(stop.itemView, R.id.txtAddress));
        assertEquals(View.VISIBLE, stop.itemView.findViewById(R.id.imgIcon).getVisibility());
        RecyclerView.ViewHolder trip = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(trip, 1);
        // A trip row shows its period as HH:mm:ss.
        assertEquals("00:20:00", text(trip.itemView, R.id.txtTripPeriod));

        // Clicking a stop closes the dialog and centres the map on that stop at zoom 16.
        stop.itemView.performClick();
        GoogleMap map = ObjectDetailTest.map(activity);
        assertEquals(16f, map.getCameraPosition().zoom, 0);
        assertEquals(44.7976, map.getCameraPosition().target.latitude, 1e-6);
        assertTrue(!dialog.isShowing());

        // A long click starts a chooser whose wrapped share intent carries a Google Maps link
        // built from the stop's coordinates.
        stop.itemView.performLongClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://maps.google.com/maps?q=44.7976,20.4853", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Reads the text of a TextView inside a row view by id.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
