/*
 * Shows one tracked object in four tabs: details from the launching intent, its current position
 * on a map, its driven path for a chosen day or range, and an HTML totals report in a WebView.
 * onCreate reads the intent extras, wires the tab and preset buttons and requests the map
 * asynchronously; onMapReady then configures the map and places the position marker. Path presets
 * build a messages URL and a trip-stops URL and pass both to the app service with a
 * TrackListCallback, and drawTrack renders whatever trackPoints and listItems hold. Segments,
 * endpoint markers and stop markers are kept in maps keyed by the segment's time key, so
 * toggleSegment and the stop list can find them later.
 */
package rs.belrevia.mobtrack24;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rs.belrevia.mobtrack24.adapter.ObjectListAdapter;
import rs.belrevia.mobtrack24.auth.AuthWebViewClient;
import rs.belrevia.mobtrack24.marker.MarkerIcons;
import rs.belrevia.mobtrack24.entity.ObjectListItem;
import rs.belrevia.mobtrack24.entity.ObjectMapData;
import rs.belrevia.mobtrack24.entity.ObjectStopData;
import rs.belrevia.mobtrack24.net.AppRegistry;
import rs.belrevia.mobtrack24.ui.LineDividerDecoration;

/**
 * Prikaz detaljnih podataka o objektu
 */
@SuppressLint("SetTextI18n")
public class ObjectDetailActivity extends FragmentActivity {
    /**
     * Shared by every loading path; onPause cancels it if it is still showing, so a pending load
     * cannot leave a blocking dialog over a paused screen.
     */
    ProgressDialog progressDialog = null;
    ArrayList trackPoints = new ArrayList(); // lista tačaka sa kretanja objekta
    ArrayList listItems = new ArrayList(); // lista obrađenih tačaka kretanja objekta (segmenti sa zadržavanjem + segmenti sa kretanjem)
    /**
     * Keyed by the segment's time key exactly as drawTrackSegment stores it, so toggleSegment can
     * look up one polyline per interval chip.
     */
    private HashMap polylines = new HashMap(); // segmenti koji imaju isto vreme
    /**
     * Keys are the time key with "A" or "B" appended, one pair per segment, for its start and end
     * pins.
     */
    private HashMap endpointMarkers = new HashMap(); // markeri na krajevima segmenata iz polylines
    /**
     * Keys are the time key followed by the stop's ordinal within that segment, so a key and stop
     * 3 give "key3"; toggleSegment matches these keys by substring.
     */
    HashMap stopMarkers = new HashMap(); // markeri sa brojevima zadržavanja
    /**
     * Keeps the order in which segments first appeared; an index in this list selects the color
     * and pushpin for that segment's stop markers.
     */
    private List timeKeys = new ArrayList(); // lista ključeva vremena iz polilajna
    TextView addressView;
    String address;
    ProgressBar progressBar;
    private String reportUrl = null;
    /**
     * The path handlers compare a freshly built messagesUrl with loadedMessagesUrl and skip the
     * request when they match; reloadWithMinStop reuses loadedMessagesUrl and the tripStopsUrl
     * field, so both must already hold URLs before it runs.
     */
    String messagesUrl = null, loadedMessagesUrl = null, tripStopsUrl = null;
    /**
     * Times as "HH:mm" text read from the custom-range dialog; they are kept even when the
     * selection is rejected, so the dialog reopens with them.
     */
    private String fromTime, toTime;
    /**
     * First and last day of the last accepted custom range, used only to preselect the calendar
     * when the dialog reopens.
     */
    private Date fromDate, toDate;
    private String objectTime = null;
    private String objectNumber = "";
    /**
     * Filled from optional intent extras and left at 0 when absent; they drive the arrow icon and
     * the snippet of the position marker.
     */
    private int vectorSpeed = 0, vectorAngle = 0, objectStart = 0;
    /**
     * Parallel to pushpinIcons: one index picks both the line color and the matching pin drawable,
     * and both arrays must keep the same length.
     */
    private final int [] segmentColors = new int[] {0xffcc0000, 0xff4286f4, 0xff00c6ae, 0xff9b0ece, 0xffffbc00, 0xff754c24, 0xffff596e};
    private final int [] pushpinIcons = new int[] {
            R.drawable.pushpin_0, R.drawable.pushpin_1, R.drawable.pushpin_2, R.drawable.pushpin_3,
            R.drawable.pushpin_4, R.drawable.pushpin_5, R.drawable.pushpin_6
    };
    private int objectId;
    private LatLng objectLocation;
    int stopsMinTime; // opšte podešavanje minimalnog trajanja zaustavljanja
    private MarkerIcons markerFactory;
    /**
     * Padding of the interval chips in pixels, set from 3 dp in onCreate.
     */
    private int paddingPx;

    private Spinner stopsSpinner;
    private ImageView stopsListButton;

    private com.google.android.gms.maps.MapView mapView;
    private com.github.pengrad.mapscaleview.MapScaleView scaleView;
    GoogleMap googleMap;
    private Button tabInfoButton, tabMapButton, tabPathButton, tabReportButton;
    private Button reportYesterdayButton, reportTwoDaysAgoButton, reportMonthButton;
    private Button pathTodayButton, pathYesterdayButton, pathCustomButton;

    private LinearLayout intervalsLayout;

    private ImageButton satelliteButton;

    WebView webView;

    private SharedPreferences preferences;

    /**
     * Sends a plain-text Google Maps query made from latitude then longitude separated by a comma,
     * through the system chooser. If no activity can be started the exception is swallowed, so the
     * tap simply does nothing.
     */
    static void shareLocation(ObjectDetailActivity activity, LatLng objectLocation) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        final String link = "https://maps.google.com/maps?q=" + objectLocation.latitude + "," + objectLocation.longitude;
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        try {
            activity.startActivity(Intent.createChooser(sendIntent, "Podeli Google Maps link"));
        } catch (Exception e) {
        }
    }

    /**
     * The anchor depends on movement: when vectorSpeed > 0 the icon is anchored at its center
     * (0.5, 0.5), otherwise at its bottom middle (0.5, 1), so a standing pin points at the spot.
     * Title and the two-line snippet are set only when objectTime was supplied, so without it the
     * marker carries no popup text.
     */
    private MarkerOptions buildLocationMarker() {
        float anchor = vectorSpeed > 0 ? 0.5f : 1f;
        MarkerOptions locationMarker = new MarkerOptions().position(objectLocation).icon(markerFactory.createArrowIcon(vectorAngle, vectorSpeed, objectStart)).anchor(0.5f, anchor);
        if (objectTime != null) {
            locationMarker.snippet("Vreme: " + objectTime + "\nBrzina: " + vectorSpeed + " km/h");
            locationMarker.title(objectNumber);
        }
        return locationMarker;
    }

    /**
     * Requires googleMap to be ready. Consecutive points with the same GpsTimeParsed form one
     * segment; each change of key flushes the previous line via drawTrackSegment and starts a new
     * line and interval chip. The last segment is flushed after the loop and the camera fits all
     * points with 105 px padding. The second half numbers stops per segment and places their
     * markers; it runs even when trackPoints is empty.
     */
    final void drawTrack() {
        if (trackPoints.size() > 0) {
            // Everything on the map and in the chip bar is rebuilt from scratch, so the lookup
            // maps are emptied together with them to keep keys and drawn objects in step.
            intervalsLayout.removeAllViews();
            googleMap.clear();
            polylines.clear();
            endpointMarkers.clear();
            timeKeys.clear();

            int iteration = -1, fillColor = -1, pushpinIcon = -1;
            String timeKey = "";
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            PolylineOptions line = null;
            for (int i = 0; i < trackPoints.size(); i++) {
                ObjectMapData point = (ObjectMapData) trackPoints.get(i);
                // Starts with timeKey empty, so the first point always opens a segment and line is
                // non-null by the time a point is added to it.
                if (!point.GpsTimeParsed.equals(timeKey)) {
                    if (line != null)
                        drawTrackSegment(timeKey, line, fillColor, pushpinIcon);

                    // početak novog segmenta
                    iteration++;
                    timeKey = point.GpsTimeParsed;
                    // Only the first seven segments get distinct colors; from the eighth on
                    // (iteration 7 and later) every segment falls back to index 0, not to a
                    // cycling index.
                    if (iteration < segmentColors.length) {
                        fillColor = segmentColors[iteration];
                        pushpinIcon = pushpinIcons[iteration];
                    } else {
                        fillColor = segmentColors[0];
                        pushpinIcon = pushpinIcons[0];
                    }

                    timeKeys.add(timeKey);

                    line = new PolylineOptions();
                    line.width(9f);
                    line.color(fillColor);

                    TextView intervalView = new TextView(getApplicationContext());
                    intervalView.setLayoutParams(new LinearLayout.LayoutParams((LinearLayout.LayoutParams.WRAP_CONTENT),
                            (LinearLayout.LayoutParams.WRAP_CONTENT)));
                    intervalView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                    intervalView.setBackgroundColor(fillColor);
                    // The second insert counts the dash already added, so an eight-character key
                    // "abcdefgh" is shown as "ab-cde-fgh".
                    intervalView.setText(new StringBuilder(timeKey).insert(2, '-').insert(6, '-').toString());
                    intervalView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
                    intervalView.setTextColor(Color.WHITE);
                    // The tag is the time key that toggleSegment uses to find this segment's
                    // polyline and markers; the chip's alpha doubles as the segment's visible
                    // state.
                    intervalView.setTag(timeKey);
                    intervalView.setOnClickListener(view -> toggleSegment(view));
                    intervalsLayout.addView(intervalView);
                }

                line.add(point.GeoPos);
                boundsBuilder.include(point.GeoPos);
            }

            drawTrackSegment(timeKey, line, fillColor, pushpinIcon);
            // Runs once, after all segments, so the camera frames the union of every segment's
            // points rather than only the last one.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 105));
        }

        // A single list item or none leaves nothing to browse, so the stop filter and stop list
        // are hidden and previous stop markers are forgotten.
        if (listItems.size() <= 1) {
            stopsSpinner.setVisibility(View.GONE);
            stopsListButton.setVisibility(View.GONE);
            stopMarkers.clear();
        } else {
            stopsSpinner.setVisibility(View.VISIBLE);
            stopsListButton.setVisibility(View.VISIBLE);

            // Stop markers are removed one by one here, because this branch is also reached when
            // googleMap was not cleared above, for example with no track points.
            for (Object object : stopMarkers.entrySet()) {
                Map.Entry entry = (Map.Entry) object;
                ((Marker) entry.getValue()).remove();
            }
            stopMarkers.clear();

            // For each segment, in its first-appearance order, every stop whose
            // beginningTimeParsed equals the segment key gets a number starting at 1; the counter
            // restarts per segment.
            for (String timeKey : (List<String>) timeKeys) {
                int k = timeKeys.indexOf(timeKey);
                int stopNo = 1;

                for (int i = 0; i < listItems.size(); i++) {
                    ObjectListItem listItem = (ObjectListItem) listItems.get(i);
                    // tip 0 je stavka zadržavanja
                    if (listItem.getViewType() == ObjectListItem.LIST_ITEM_STOP) {
                        ObjectStopData stopData = (ObjectStopData) listItems.get(i);
                        if (stopData.beginningTimeParsed.equals(timeKey)) {
                            // A marker inherits the chip's state: chips at full alpha are shown,
                            // chips dimmed by toggleSegment keep their new stop markers hidden.
                            boolean visible = intervalsLayout.findViewWithTag(timeKey).getAlpha() == 1;
                            Marker marker = googleMap.addMarker(new MarkerOptions().position(stopData.geoPos).icon(BitmapDescriptorFactory.fromBitmap(markerFactory.createScaledLabelBitmap(pushpinIcons[k], segmentColors[k], String.valueOf(stopNo)))).anchor(0.5f, 1));
                            marker.setVisible(visible);
                            marker.setTitle("");
                            marker.setSnippet("Vreme: " + stopData.beginningTimeDate + "\nTrajanje: " + stopData.stopPeriodMinutes + " minuta" + "\nAdresa: " + stopData.address);

                            // The id and styling are written back into the stop item so the stop
                            // list can draw the same pin and number and find this marker by
                            // markerId.
                            String markerId = timeKey + stopNo;
                            stopData.icon = pushpinIcons[k];
                            stopData.color = segmentColors[k];
                            stopData.stopNumber = String.valueOf(stopNo);
                            stopData.markerId = markerId;
                            stopMarkers.put(markerId, marker);
                            stopNo++;
                        }
                    }
                }

            }
        }
    }

    /**
     * Adds the finished line, then pins "A" at its first point and "B" at its last, and records
     * all three under fillKey so toggleSegment can show or hide them together. A line with a
     * single point gets both pins on that point.
     */
    private void drawTrackSegment(String fillKey, PolylineOptions line, int fillColor, int pushpinIcon) {
        Polyline polyline = googleMap.addPolyline(line);
        Marker markerA = googleMap.addMarker(new MarkerOptions().position(line.getPoints().get(0)).icon(markerFactory.createTextIcon(pushpinIcon, fillColor, "A")).anchor(0.5f, 1));
        Marker markerB = googleMap.addMarker(new MarkerOptions().position(line.getPoints().get(line.getPoints().size() - 1)).icon(markerFactory.createTextIcon(pushpinIcon, fillColor, "B")).anchor(0.5f, 1));
        endpointMarkers.put(fillKey + "A", markerA);
        endpointMarkers.put(fillKey + "B", markerB);
        polylines.put(fillKey, polyline);
    }

    /**
     * The service loads the HTML and hands it to HtmlLoadCallback bound to this activity.
     */
    private void loadReport(String url) {
        AppRegistry.getService().loadHtml(url, new HtmlLoadCallback(this));
    }

    /**
     * Both URLs go out in one service call; stopsUrl is also handed to the callback together with
     * this activity.
     */
    private void loadTrack(String messagesUrl, String stopsUrl) {
        AppRegistry.getService().loadTripData(messagesUrl, stopsUrl, new TrackListCallback(this, stopsUrl));
    }

    /**
     * val is in minutes and the service expects seconds, so only the first minStop value in
     * tripStopsUrl is rewritten: val 5 gives "minStop=300". The messages URL stays the loaded one,
     * so only the stop filter changes. A progress dialog is shown first and left for the load to
     * end.
     */
    final void reloadWithMinStop(int val) {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
        loadTrack(loadedMessagesUrl, tripStopsUrl.replaceFirst("minStop=[0-9]+", "minStop=" +
                val * 60));
    }

    /**
     * A chip at alpha 1 means its segment is visible: the tap dims the chip to 0.3 and hides the
     * polyline, the A/B pins and the stop markers whose keys contain the time key; a dimmed chip
     * reverses all of this. Any failure, such as no polyline under the key, ends in the catch and
     * is printed.
     */
    private void toggleSegment(View view) {
        String key = (String) view.getTag();
        try {
            if (view.getAlpha() == 1.0f) {
                view.setAlpha(0.3f);
                ((Polyline) polylines.get(key)).setVisible(false);

                for (Object object : endpointMarkers.entrySet()) {
                    Map.Entry entry = (Map.Entry) object;
                    if (((String) entry.getKey()).contains(key)) {
                        ((Marker) entry.getValue()).setVisible(false);
                    }
                }

                for (Object object : stopMarkers.entrySet()) {
                    Map.Entry entry = (Map.Entry) object;
                    if (((String) entry.getKey()).contains(key)) {
                        ((Marker) entry.getValue()).setVisible(false);
                    }
                }
            } else {
                view.setAlpha(1.0f);
                ((Polyline) polylines.get(key)).setVisible(true);

                for (Object object : endpointMarkers.entrySet()) {
                    Map.Entry entry = (Map.Entry) object;
                    if (((String) entry.getKey()).contains(key)) {
                        ((Marker) entry.getValue()).setVisible(true);
                    }
                }

                for (Object object : stopMarkers.entrySet()) {
                    Map.Entry entry = (Map.Entry) object;
                    if (((String) entry.getKey()).contains(key)) {
                        ((Marker) entry.getValue()).setVisible(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a one-field dialog for a custom minimum stop in minutes. Input that does not parse
     * counts as 0, and the value is raised to the general stopsMinTime, so with stopsMinTime 2 an
     * entry of "1" or "abc" reloads with 2 minutes, that is minStop=120.
     */
    static void showMinStopDialog(ObjectDetailActivity activity) {
        final LayoutInflater factory = activity.getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.dialog_custom_stop, null);

        final AlertDialog minStopDialog = new AlertDialog.Builder(activity).create();
        minStopDialog.setTitle("Unesite broj minuta");
        minStopDialog.setCancelable(false);
        minStopDialog.setView(textEntryView);

        EditText input = (EditText) textEntryView.findViewById(R.id.edtStop);
        minStopDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> {
            int stopsTime = 0;
            try {
                stopsTime = Integer.parseInt(input.getText().toString());
            } catch (Exception e) {
            }
            activity.reloadWithMinStop(Math.max(stopsTime, activity.stopsMinTime));
        });

        minStopDialog.setView(textEntryView);
        minStopDialog.show();
    }

    /**
     * Positive-button handler of the custom-range dialog. An empty selection is ignored and more
     * than seven selected days only show a toast. The first and last selected days become dateFrom
     * and dateTo; Date.getYear counts from 1900 and getMonth from 0, so month index 2 becomes
     * "03". Times get ":00" and ":59" appended so the end minute is included whole, and the load
     * is skipped when the same messages URL is already loaded.
     */
    public void onDateRangeSelected(CalendarPickerView calendarView, TextView timeFrom, TextView timeTo, DialogInterface dialog, int which) {
        List<Date> selectedDates = calendarView.getSelectedDates();
        fromTime = timeFrom.getText().toString();
        toTime = timeTo.getText().toString();
        if (selectedDates.size() == 0)
            return;
        else if (selectedDates.size() > 7) {
            Toast.makeText(this, R.string.max_interval, Toast.LENGTH_LONG).show();
            return;
        }

        // primenjujemo izabrani preset
        int listLen = selectedDates.size() - 1;
        pathTodayButton.setTypeface(Typeface.DEFAULT);
        pathYesterdayButton.setTypeface(Typeface.DEFAULT);
        // Bold marks the active path preset; the other two path buttons are reset to normal.
        pathCustomButton.setTypeface(Typeface.DEFAULT_BOLD);

        String dateFrom = (selectedDates.get(0).getYear() + 1900) + "-" + TimeFormat.twoDigits(selectedDates.get(0).getMonth() + 1) + "-" + TimeFormat.twoDigits(selectedDates.get(0).getDate());
        String dateTo = (selectedDates.get(listLen).getYear() + 1900) + "-" + TimeFormat.twoDigits(selectedDates.get(listLen).getMonth() + 1) + "-" + TimeFormat.twoDigits(selectedDates.get(listLen).getDate());

        messagesUrl = String.format(Locale.US, "https://fleet.example/mt24api/wsREST/WCFRestJson.svc/GetObjectMessagesAppJson?userName=%s&password=%s&objectID=%d&dateFrom=%s&dateTo=%s&minDistance=10&propertyID=1000", Uri.encode(AppRegistry.getUser().getUsername()), Uri.encode(AppRegistry.getUser().getPassword()), objectId, dateFrom + "T" + fromTime + ":00", dateTo + "T" + toTime + ":59");
        if (messagesUrl.equals(loadedMessagesUrl)) {
            return; // nema promene izbora koji je trenutno učitan
        }

        // Stored only once the range is accepted and differs from the loaded one, so a rejected or
        // unchanged choice does not alter what the dialog preselects next time.
        fromDate = selectedDates.get(0);
        toDate = selectedDates.get(listLen);

        progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
        // Declared locally, so it does not update the tripStopsUrl field that reloadWithMinStop
        // reads. The stop threshold goes out in seconds: stopsMinTime 2 gives minStop=120.
        String tripStopsUrl = String.format(Locale.US, "https://fleet.example/mt24api/wsREST/WCFRestJson.svc/GetObjectTripStopsAppJson?userName=%s&password=%s&objectID=%d&dateFrom=%s&dateTo=%s&minStop=%d&minTrip=1&waddress=1", Uri.encode(AppRegistry.getUser().getUsername()), Uri.encode(AppRegistry.getUser().getPassword()), objectId, dateFrom + "T" + fromTime + ":00", dateTo + "T" + toTime + ":59", stopsMinTime * 60);
        loadTrack(messagesUrl, tripStopsUrl);
    }

    /**
     * Unlike the path range, the report range has no seven-day cap; an empty selection is ignored,
     * and only whole days are sent, without times.
     */
    public void loadReportForRange(CalendarPickerView calendarView, DialogInterface dialog, int which) {
        List<Date> selectedDates = calendarView.getSelectedDates();
        if (selectedDates.size() == 0) return;

        int listLen = selectedDates.size() - 1;
        String dateFrom = (selectedDates.get(0).getYear() + 1900) + "-" + TimeFormat.twoDigits(selectedDates.get(0).getMonth() + 1) + "-" + TimeFormat.twoDigits(selectedDates.get(0).getDate());
        String dateTo = (selectedDates.get(listLen).getYear() + 1900) + "-" + TimeFormat.twoDigits(selectedDates.get(listLen).getMonth() + 1) + "-" + TimeFormat.twoDigits(selectedDates.get(listLen).getDate());
        // %% in the format string yields a literal percent sign, so the already-encoded report
        // path and rs/rc parameter names pass through String.format unchanged.
        reportUrl = String.format(Locale.US, "https://fleet.example/ReportServer?%%2fVehicleTotals%%2fVehiclesTotalsByVehicleId&rs%%3aCommand=Render&rs%%3aFormat=HTML4.0&rc%%3aToolbar=false&userName=%s&pass=%s&vehicleidparam=%d&DayFromParam=%s&DayToParam=%s", Uri.encode(AppRegistry.getUser().getUsername()), Uri.encode(AppRegistry.getUser().getPassword()), objectId, dateFrom, dateTo);
        loadReport(reportUrl);
    }

    public void onYesterdayPathClicked(View view) {
        pathTodayButton.setTypeface(Typeface.DEFAULT);
        pathYesterdayButton.setTypeface(Typeface.DEFAULT_BOLD);
        pathCustomButton.setTypeface(Typeface.DEFAULT);

        // The yesterday preset covers the full previous day, from 00:00:00 to 23:59:59, via
        // TimeFormat.dateInDays(-1).
        messagesUrl = String.format(Locale.US, "https://fleet.example/mt24api/wsREST/WCFRestJson.svc/GetObjectMessagesAppJson?userName=%s&password=%s&objectID=%d&dateFrom=%s&dateTo=%s&minDistance=10&propertyID=1000", Uri.encode(AppRegistry.getUser().getUsername()), Uri.encode(AppRegistry.getUser().getPassword()), objectId, TimeFormat.dateInDays(-1) + "T00:00:00", TimeFormat.dateInDays(-1) + "T23:59:59");
        String tripStopsUrl = String.format(Locale.US, "https://fleet.example/mt24api/wsREST/WCFRestJson.svc/GetObjectTripStopsAppJson?userName=%s&password=%s&objectID=%d&dateFrom=%s&dateTo=%s&minStop=%d&minTrip=1&waddress=1", Uri.encode(AppRegistry.getUser().getUsername()), Uri.encode(AppRegistry.getUser().getPassword()), objectId, TimeFormat.dateInDays(-1) + "T00:00:00", TimeFormat.dateInDays(-1) + "T23:59:59", stopsMinTime * 60);

        // Both URLs are built before this check, but nothing is shown or loaded when yesterday's
        // messages are already the loaded ones.
        if (messagesUrl.equals(loadedMessagesUrl)) {
            return; // nema promene izbora koji je trenutno učitan
        }

        progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
        loadTrack(messagesUrl, tripStopsUrl);
    }

    /**
     * Opens the custom-range dialog with a time row. The time fields start from the last chosen
     * times, and tapping one opens a 24-hour TimePickerDialog seeded from its text, so the field
     * must hold hours and minutes separated by a colon. The calendar allows range selection from
     * one year back to tomorrow and preselects the last accepted range, or today when there is
     * none.
     */
    public void onCustomPathClicked(View view) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

        TextView timeFrom, timeTo;
        TextView dateFrom, dateTo;

        LayoutInflater factory = getLayoutInflater();
        LinearLayout container = (LinearLayout) factory.inflate(R.layout.calendar, null, false);
        container.findViewById(R.id.lineTimePicker).setVisibility(View.VISIBLE);
        container.findViewById(R.id.containerTimePicker).setVisibility(View.VISIBLE);
        timeFrom = (TextView) container.findViewById(R.id.txtTimeFrom);
        timeTo = (TextView) container.findViewById(R.id.txtTimeTo);
        dateFrom = (TextView) container.findViewById(R.id.txtDateFrom);
        dateTo = (TextView) container.findViewById(R.id.txtDateTo);
        if (fromTime != null && !fromTime.isEmpty())
            timeFrom.setText(fromTime);
        if (toTime != null && !toTime.isEmpty())
            timeTo.setText(toTime);
        // Pickers write back zero-padded "HH:mm", the same shape the click handlers split and
        // onDateRangeSelected extends with seconds.
        TimePickerDialog.OnTimeSetListener onTimeFrom = (picker, hourOfDay, minute) -> {
            timeFrom.setText(TimeFormat.twoDigits(hourOfDay) + ":" + TimeFormat.twoDigits(minute));
        };
        TimePickerDialog.OnTimeSetListener onTimeTo = (picker, hourOfDay, minute) -> {
            timeTo.setText(TimeFormat.twoDigits(hourOfDay) + ":" + TimeFormat.twoDigits(minute));
        };
        timeFrom.setOnClickListener(v -> {
            String time = timeFrom.getText().toString();
            String[] parts = time.split(":");
            new TimePickerDialog(this, 0, onTimeFrom, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), true).show();
        });
        timeTo.setOnClickListener(v -> {
            String time = timeTo.getText().toString();
            String[] parts = time.split(":");
            new TimePickerDialog(this, 0, onTimeTo, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), true).show();
        });

        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        final CalendarPickerView calendar = (CalendarPickerView) container.findViewById(R.id.calendar_view);
        calendar.init(yearAgo.getTime(), tomorrow.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE);
        // Keeps the from/to date labels in step with the calendar selection while the dialog is
        // open.
        calendar.setOnDateSelectedListener(new DateRangeListener(this, calendar, dateFrom, dateFormat, dateTo));

        // The label for the end date is set in this branch too, so this branch expects toDate to
        // be set whenever fromDate is.
        if (fromDate != null) {
            calendar.selectDate(fromDate);
            dateFrom.setText(dateFormat.format(fromDate));
            dateTo.setText(dateFormat.format(toDate));
        }
        if (toDate != null) {
            calendar.selectDate(toDate);
            dateTo.setText(dateFormat.format(toDate));
        }
        if (fromDate == null && toDate == null) {
            Date today = new Date();
            calendar.selectDate(today);
            dateFrom.setText(dateFormat.format(today));
            dateTo.setText(dateFormat.format(today));
        }

        // Only the positive button applies the choice; dismissing the dialog in any other way
        // changes nothing.
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.ok, (dialog, which) -> onDateRangeSelected(calendar, timeFrom, timeTo, dialog, which))
                .setView(container)
                .create()
                .show();
    }

    /**
     * Report preset for yesterday alone: start and end day are both dateInDays(-1). Unlike the
     * path presets, it always reloads, even when the URL is unchanged.
     */
    public void onYesterdayReportClicked(View view) {
        reportYesterdayButton.setTypeface(Typeface.DEFAULT_BOLD);
        reportTwoDaysAgoButton.setTypeface(Typeface.DEFAULT);
        reportMonthButton.setTypeface(Typeface.DEFAULT);

        reportUrl = String.format(Locale.US, "https://fleet.example/ReportServer?%%2fVehicleTotals%%2fVehiclesTotalsByVehicleId&rs%%3aCommand=Render&rs%%3aFormat=HTML4.0&rc%%3aToolbar=false&userName=%s&pass=%s&vehicleidparam=%d&DayFromParam=%s&DayToParam=%s", Uri.encode(AppRegistry.getUser().getUsername()), Uri.encode(AppRegistry.getUser().getPassword()), objectId, TimeFormat.dateInDays(-1), TimeFormat.dateInDays(-1));
        loadReport(reportUrl);
    }

    /**
     * Same as the yesterday report, with both days set to two days back.
     */
    public void onTwoDaysAgoReportClicked(View view) {
        reportYesterdayButton.setTypeface(Typeface.DEFAULT);
        reportTwoDaysAgoButton.setTypeface(Typeface.DEFAULT_BOLD);
        reportMonthButton.setTypeface(Typeface.DEFAULT);

        reportUrl = String.format(Locale.US, "https://fleet.example/ReportServer?%%2fVehicleTotals%%2fVehiclesTotalsByVehicleId&rs%%3aCommand=Render&rs%%3aFormat=HTML4.0&rc%%3aToolbar=false&userName=%s&pass=%s&vehicleidparam=%d&DayFromParam=%s&DayToParam=%s", Uri.encode(AppRegistry.getUser().getUsername()), Uri.encode(AppRegistry.getUser().getPassword()), objectId, TimeFormat.dateInDays(-2), TimeFormat.dateInDays(-2));
        loadReport(reportUrl);
    }

    /**
     * Lists listItems, the same objects drawTrack annotated with pin, color, number and markerId,
     * in a vertical RecyclerView. The MarkerSelectListener receives the dialog, so picking an item
     * can act on the map and close the list. The dialog cannot be cancelled by tapping outside,
     * only by OK.
     */
    public void showStopList(View view) {
        AlertDialog stopListDialog = new AlertDialog.Builder(this).create();

        LayoutInflater factory = getLayoutInflater();
        View container = factory.inflate(R.layout.dialog_stop_list, null);

        RecyclerView listView = container.findViewById(R.id.recyclerView);
        listView.addItemDecoration(new LineDividerDecoration(this, LinearLayout.VERTICAL));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        ObjectListAdapter listAdapter = new ObjectListAdapter(listItems, markerFactory, new MarkerSelectListener(this, stopListDialog));
        listView.setAdapter(listAdapter);

        stopListDialog.setTitle("Stops");
        stopListDialog.setCancelable(false);
        stopListDialog.setView(container);
        stopListDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> {
            dialog.dismiss();
        });
        stopListDialog.setView(container);
        stopListDialog.show();
    }

    /**
     * Marks the month preset at once, then lets the user pick a range between one month back and
     * tomorrow; the report loads only if OK is pressed with at least one day selected.
     */
    public void onMonthReportClicked(View view) {
        reportYesterdayButton.setTypeface(Typeface.DEFAULT);
        reportTwoDaysAgoButton.setTypeface(Typeface.DEFAULT);
        reportMonthButton.setTypeface(Typeface.DEFAULT_BOLD);

        LayoutInflater factory = getLayoutInflater();
        LinearLayout container = (LinearLayout) factory.inflate(R.layout.calendar, null, false);

        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        final CalendarPickerView calendar = (CalendarPickerView) container.findViewById(R.id.calendar_view);
        calendar.init(monthAgo.getTime(), tomorrow.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE);

        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.ok, (dialog, which) -> loadReportForRange(calendar, dialog, which))
                .setView(container)
                .show();
    }

    /**
     * Runs once the MapView delivers its map; until then googleMap is null and the handlers that
     * touch the map skip it. The my-location layer is turned on only if fine location permission
     * is already granted. The scale view follows the camera through move, idle and change
     * listeners. The map type comes from the "mapType" preference, where anything but hybrid,
     * including an absent key, means normal.
     */
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setInfoWindowAdapter(new InfoPopupAdapter(this));
        if (androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(true);
        }
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.setTrafficEnabled(false);
        this.googleMap.setBuildingsEnabled(true);

        UiSettings settings = this.googleMap.getUiSettings();
        settings.setCompassEnabled(true);
        settings.setRotateGesturesEnabled(true);
        settings.setTiltGesturesEnabled(true);
        settings.setMyLocationButtonEnabled(false);
        settings.setZoomControlsEnabled(true);
        settings.setZoomGesturesEnabled(true);
        settings.setMapToolbarEnabled(true);

        this.googleMap.setOnCameraMoveListener(() -> {
            CameraPosition position = this.googleMap.getCameraPosition();
            scaleView.update(position.zoom, position.target.latitude);
        });
        this.googleMap.setOnCameraIdleListener(() -> {
            CameraPosition position = this.googleMap.getCameraPosition();
            scaleView.update(position.zoom, position.target.latitude);
        });
        this.googleMap.setOnCameraChangeListener((cameraPosition) -> {
            scaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
        });

        if (preferences.getInt("mapType", 0) == GoogleMap.MAP_TYPE_HYBRID) {
            satelliteButton.setImageResource(R.drawable.ic_action_globe_blue);
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            satelliteButton.setImageResource(R.drawable.ic_action_globe);
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        // Without a position only the spinner is hidden. With one, the camera zooms to 13 and the
        // marker opens its popup; the address is requested once and handed to TextLoadCallback,
        // and later calls reuse the stored address instead.
        if (objectLocation != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(objectLocation, 13));
            googleMap.addMarker(buildLocationMarker()).showInfoWindow();

            if (address == null) {
                double lat = objectLocation.latitude, lon = objectLocation.longitude;
                AppRegistry.getService().loadAddress(AppRegistry.getUser().getUsername(), AppRegistry.getUser().getPassword(), lat, lon, new TextLoadCallback(this));
            } else {
                progressBar.setVisibility(View.GONE);
                addressView.setVisibility(View.VISIBLE);
                addressView.setText(address);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_object_detail);

        Bundle bundle = getIntent().getExtras();
        objectId = bundle.getInt("objectId");

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.action_bar_title_item);
            actionBar.getCustomView().findViewById(R.id.action_bar_up).setOnClickListener(view -> finish());
            final TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
            title.setText(bundle.getString("objectNumber"));
            title.setOnClickListener(view -> finish());
        }

        preferences = AppRegistry.getPreferences();
        stopsMinTime = Integer.parseInt(preferences.getString("stopsMinTime", "2"));
        markerFactory = AppRegistry.getMarkerIcons();

        // Converts 3 dp to pixels with rounding: density 2.0 gives 6.5, truncated to 6; density
        // 1.5 gives exactly 5.
        paddingPx = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
        intervalsLayout = (LinearLayout) findViewById(R.id.viewIntervals);
        stopsSpinner = (Spinner) findViewById(R.id.spinnerStops);
        stopsListButton = (ImageView) findViewById(R.id.imgStopsList);

        scaleView = (com.github.pengrad.mapscaleview.MapScaleView) findViewById(R.id.scaleView);

        scaleView.b();
        scaleView.c(true);

        List<String> list = new ArrayList<>();
        list.add("preko " + stopsMinTime + " min");
        list.add("preko 5 min");
        list.add("preko 15 min");
        list.add("preko 30 min");
        // Positions 0 to 3 are fixed thresholds and the last entry asks for a custom value; the
        // mapping of position to minutes lives in StopIntervalSelectListener.
        list.add("unesite…");
        ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stopsSpinner.setAdapter(dataAdapter);
        stopsSpinner.setSelected(false);
        // Selecting position 0 up front makes the spinner show the general threshold that the
        // first load uses.
        stopsSpinner.setSelection(0, true);
        stopsSpinner.setOnItemSelectedListener(new StopIntervalSelectListener(this));

        stopsListButton.setOnClickListener(this::showStopList);

        TextView txtNumber = (TextView) findViewById(R.id.txtObjectDetailNumber);
        TextView txtManufacturer = (TextView) findViewById(R.id.txtObjectDetailManufacturer);
        TextView txtColor = (TextView) findViewById(R.id.txtObjectDetailColor);
        TextView txtComment = (TextView) findViewById(R.id.txtObjectDetailComment);
        TextView txtName = (TextView) findViewById(R.id.txtObjectDetailName);
        TextView txtGsm = (TextView) findViewById(R.id.txtObjectDetailGsm);
        TextView txtIp = (TextView) findViewById(R.id.txtObjectDetailIp);
        TextView txtImlet = (TextView) findViewById(R.id.txtObjectDetailImlet);
        TextView txtSerialNumber = (TextView) findViewById(R.id.txtObjectDetailSerialNumber);
        TextView txtImei = (TextView) findViewById(R.id.txtObjectDetailImei);
        addressView = (TextView) findViewById(R.id.txtObjectAddress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new AuthWebViewClient());
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setInitialScale(180);
        satelliteButton = (ImageButton) findViewById(R.id.btnSatellite);

        mapView = (com.google.android.gms.maps.MapView) findViewById(R.id.mapObject);
        mapView.onCreate(savedInstanceState);

        // Toggles between hybrid and normal. Normal is stored by removing the key, which
        // onMapReady reads back as 0 and thus as normal.
        satelliteButton.setOnClickListener(view -> {
            if (googleMap == null) {
                return; // the map is not delivered yet; onMapReady applies the stored type
            }
            if (googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                satelliteButton.setImageResource(R.drawable.ic_action_globe);
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                preferences.edit().remove("mapType").apply();
            } else {
                satelliteButton.setImageResource(R.drawable.ic_action_globe_blue);
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                preferences.edit().putInt("mapType", GoogleMap.MAP_TYPE_HYBRID).apply();
            }
        });

        if (bundle.containsKey("objectLat"))
            objectLocation = new LatLng(bundle.getDouble("objectLat"), bundle.getDouble("objectLon"));
        if (bundle.containsKey("objectNumber"))
            objectNumber = bundle.getString("objectNumber");
        if (bundle.containsKey("objectTime") && bundle.getString("objectTime") != null)
            objectTime = bundle.getString("objectTime");
        if (bundle.containsKey("objectVectorSpeed"))
            vectorSpeed = bundle.getInt("objectVectorSpeed");
        if (bundle.containsKey("objectVectorAngle"))
            vectorAngle = bundle.getInt("objectVectorAngle");
        if (bundle.containsKey("objectStart"))
            objectStart = bundle.getInt("objectStart");

        final ScrollView tabInfo = (ScrollView) findViewById(R.id.tabObject1);
        final LinearLayout tabMap = (LinearLayout) findViewById(R.id.tabObject2);
        final LinearLayout tabReport = (LinearLayout) findViewById(R.id.tabObject4);
        final LinearLayout pathNav = (LinearLayout) findViewById(R.id.llSubNavPath);
        final LinearLayout reportNav = (LinearLayout) findViewById(R.id.llSubNavReport);
        tabInfoButton = (Button) findViewById(R.id.btnObject1);
        tabMapButton = (Button) findViewById(R.id.btnObject2);
        tabPathButton = (Button) findViewById(R.id.btnObject3);
        tabReportButton = (Button) findViewById(R.id.btnObject4);
        pathTodayButton = (Button) findViewById(R.id.btnSubNavPath1);
        pathYesterdayButton = (Button) findViewById(R.id.btnSubNavPath2);
        pathCustomButton = (Button) findViewById(R.id.btnSubNavPath3);
        reportYesterdayButton = (Button) findViewById(R.id.btnSubNavReport1);
        reportTwoDaysAgoButton = (Button) findViewById(R.id.btnSubNavReport2);
        reportMonthButton = (Button) findViewById(R.id.btnSubNavReport3);

        mapView.getMapAsync(this::onMapReady);

        tabInfoButton.setOnClickListener(new TabClickListener(this, tabInfo, tabMap, tabReport, pathNav, reportNav));
        tabMapButton.setOnClickListener(view -> showMapTab(tabInfo, tabMap, tabReport, pathNav, reportNav, view));
        tabPathButton.setOnClickListener(view -> showPathTab(tabInfo, tabMap, tabReport, pathNav, reportNav, view));
        tabReportButton.setOnClickListener(view -> showReportTab(tabInfo, tabMap, tabReport, pathNav, reportNav, view));
        pathTodayButton.setOnClickListener(this::onTodayPathClicked);
        pathYesterdayButton.setOnClickListener(this::onYesterdayPathClicked);
        pathCustomButton.setOnClickListener(this::onCustomPathClicked);
        reportYesterdayButton.setOnClickListener(this::onYesterdayReportClicked);
        reportTwoDaysAgoButton.setOnClickListener(this::onTwoDaysAgoReportClicked);
        reportMonthButton.setOnClickListener(this::onMonthReportClicked);

        txtNumber.setText(objectNumber);
        txtManufacturer.setText(bundle.getString("objectManufacturer"));
        txtColor.setText(bundle.getString("objectColor"));
        txtComment.setText(bundle.getString("objectComment"));
        txtName.setText(bundle.getString("objectName"));
        if (bundle.containsKey("objectGsm"))
            txtGsm.setText(bundle.getString("objectGsm"));
        if (bundle.containsKey("objectIp"))
            txtIp.setText(bundle.getString("objectIp"));
        if (bundle.containsKey("objectImlet"))
            txtImlet.setText(bundle.getString("objectImlet"));
        if (bundle.containsKey("objectSerialNumber"))
            txtSerialNumber.setText(bundle.getString("objectSerialNumber"));
        if (bundle.containsKey("objectImei"))
            txtImei.setText(bundle.getString("objectImei"));
    }

    /**
     * Shows the details pane and hides the map and report panes along with both sub-navigation
     * bars and the stop controls; nothing is reloaded.
     */
    public void showInfoTab(ScrollView tabInfo, LinearLayout tabMap, LinearLayout tabReport, LinearLayout pathNav, LinearLayout reportNav, View view) {
        stopsSpinner.setVisibility(View.GONE);
        stopsListButton.setVisibility(View.GONE);

        tabInfo.setVisibility(View.VISIBLE);
        tabMap.setVisibility(View.GONE);
        mapView.setVisibility(View.GONE);
        tabReport.setVisibility(View.GONE);

        tabInfoButton.setTypeface(Typeface.DEFAULT_BOLD);
        tabMapButton.setTypeface(Typeface.DEFAULT);
        tabPathButton.setTypeface(Typeface.DEFAULT);
        tabReportButton.setTypeface(Typeface.DEFAULT);

        pathNav.setVisibility(View.GONE);
        reportNav.setVisibility(View.GONE);
    }

    /**
     * Resets the map to the current-position view: chips, track and stop overlays are cleared and
     * only the position marker is drawn again. Cleared track state stays in trackPoints, so the
     * path tab can redraw it without reloading.
     */
    public void showMapTab(ScrollView tabInfo, LinearLayout tabMap, LinearLayout tabReport, LinearLayout pathNav, LinearLayout reportNav, View view) {
        stopsSpinner.setVisibility(View.GONE);
        stopsListButton.setVisibility(View.GONE);
        intervalsLayout.removeAllViews();
        // Until the map is delivered, onMapReady puts the location marker on it
        if (googleMap != null) googleMap.clear();
        if (objectLocation != null && googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(objectLocation, 13));
            googleMap.addMarker(buildLocationMarker()).showInfoWindow();
        }
        tabInfo.setVisibility(View.GONE);
        tabMap.setVisibility(View.VISIBLE);
        mapView.setVisibility(View.VISIBLE);
        tabReport.setVisibility(View.GONE);

        tabInfoButton.setTypeface(Typeface.DEFAULT);
        tabMapButton.setTypeface(Typeface.DEFAULT_BOLD);
        tabPathButton.setTypeface(Typeface.DEFAULT);
        tabReportButton.setTypeface(Typeface.DEFAULT);

        pathNav.setVisibility(View.GONE);
        reportNav.setVisibility(View.GONE);
    }

    /**
     * On the first visit, today's full day is requested and the camera zooms to the position at
     * level 10 while it loads; later visits redraw the data already held in trackPoints. Nothing
     * is drawn or loaded when the intent had no position, though the pane still switches.
     */
    public void showPathTab(ScrollView tabInfo, LinearLayout tabMap, LinearLayout tabReport, LinearLayout pathNav, LinearLayout reportNav, View view) {
        stopsSpinner.setVisibility(View.GONE);
        stopsListButton.setVisibility(View.GONE);
        intervalsLayout.removeAllViews();
        if (googleMap != null) googleMap.clear();
        if (objectLocation != null) {
            if (trackPoints.size() > 0) {
                drawTrack();
            } else {
                if (googleMap != null) googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(objectLocation, 10));
                progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
                progressDialog.setCancelable(false);
                // Stored in messagesUrl so a later tap on the today preset can recognise it once
                // it is the loaded URL and skip the reload.
                messagesUrl = String.format(Locale.US, "https://fleet.example/mt24api/wsREST/WCFRestJson.svc/GetObjectMessagesAppJson?userName=%s&password=%s&objectID=%d&dateFrom=%s&dateTo=%s&minDistance=10&propertyID=1000", Uri.encode(AppRegistry.getUser().getUsername()), Uri.encode(AppRegistry.getUser().getPassword()), objectId, TimeFormat.dateInDays(0) + "T00:00:00", TimeFormat.dateInDays(0) + "T23:59:59");
                String tripStopsUrl = String.format(Locale.US, "https://fleet.example/mt24api/wsREST/WCFRestJson.svc/GetObjectTripStopsAppJson?userName=%s&password=%s&objectID=%d&dateFrom=%s&dateTo=%s&minStop=%d&minTrip=1&waddress=1", Uri.encode(AppRegistry.getUser().getUsername()), Uri.encode(AppRegistry.getUser().getPassword()), objectId, TimeFormat.dateInDays(0) + "T00:00:00", TimeFormat.dateInDays(0) + "T23:59:59", stopsMinTime * 60);
                loadTrack(messagesUrl, tripStopsUrl);
            }
        }
        tabInfo.setVisibility(View.GONE);
        tabMap.setVisibility(View.VISIBLE);
        mapView.setVisibility(View.VISIBLE);
        tabReport.setVisibility(View.GONE);

        tabInfoButton.setTypeface(Typeface.DEFAULT);
        tabMapButton.setTypeface(Typeface.DEFAULT);
        tabPathButton.setTypeface(Typeface.DEFAULT_BOLD);
        tabReportButton.setTypeface(Typeface.DEFAULT);

        pathNav.setVisibility(View.VISIBLE);
        reportNav.setVisibility(View.GONE);
    }

    /**
     * Reloads on every visit: the last chosen report if there is one, else yesterday's, which is
     * also remembered in reportUrl for the next visit.
     */
    public void showReportTab(ScrollView tabInfo, LinearLayout tabMap, LinearLayout tabReport, LinearLayout pathNav, LinearLayout reportNav, View view) {
        tabInfo.setVisibility(View.GONE);
        tabMap.setVisibility(View.GONE);
        mapView.setVisibility(View.GONE);
        tabReport.setVisibility(View.VISIBLE);

        tabInfoButton.setTypeface(Typeface.DEFAULT);
        tabMapButton.setTypeface(Typeface.DEFAULT);
        tabPathButton.setTypeface(Typeface.DEFAULT);
        tabReportButton.setTypeface(Typeface.DEFAULT_BOLD);

        if (reportUrl == null) {
            reportUrl = String.format(Locale.US, "https://fleet.example/ReportServer?%%2fVehicleTotals%%2fVehiclesTotalsByVehicleId&rs%%3aCommand=Render&rs%%3aFormat=HTML4.0&rc%%3aToolbar=false&userName=%s&pass=%s&vehicleidparam=%d&DayFromParam=%s&DayToParam=%s", Uri.encode(AppRegistry.getUser().getUsername()), Uri.encode(AppRegistry.getUser().getPassword()), objectId, TimeFormat.dateInDays(-1), TimeFormat.dateInDays(-1));
        }
        loadReport(reportUrl);

        pathNav.setVisibility(View.GONE);
        reportNav.setVisibility(View.VISIBLE);
    }

    /**
     * Same request as the first path-tab visit; the duplicate check keeps a tap from reloading
     * today's track while it is the loaded one.
     */
    public void onTodayPathClicked(View view) {
        pathTodayButton.setTypeface(Typeface.DEFAULT_BOLD);
        pathYesterdayButton.setTypeface(Typeface.DEFAULT);
        pathCustomButton.setTypeface(Typeface.DEFAULT);

        messagesUrl = String.format(Locale.US, "https://fleet.example/mt24api/wsREST/WCFRestJson.svc/GetObjectMessagesAppJson?userName=%s&password=%s&objectID=%d&dateFrom=%s&dateTo=%s&minDistance=10&propertyID=1000", Uri.encode(AppRegistry.getUser().getUsername()), Uri.encode(AppRegistry.getUser().getPassword()), objectId, TimeFormat.dateInDays(0) + "T00:00:00", TimeFormat.dateInDays(0) + "T23:59:59");
        if (messagesUrl.equals(loadedMessagesUrl)) {
            return; // nema promene izbora koji je trenutno učitan
        }

        progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
        String tripStopsUrl = String.format(Locale.US, "https://fleet.example/mt24api/wsREST/WCFRestJson.svc/GetObjectTripStopsAppJson?userName=%s&password=%s&objectID=%d&dateFrom=%s&dateTo=%s&minStop=%d&minTrip=1&waddress=1", Uri.encode(AppRegistry.getUser().getUsername()), Uri.encode(AppRegistry.getUser().getPassword()), objectId, TimeFormat.dateInDays(0) + "T00:00:00", TimeFormat.dateInDays(0) + "T23:59:59", stopsMinTime * 60);
        loadTrack(messagesUrl, tripStopsUrl);
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onResume() {
        // MapView is not a fragment, so it only resumes drawing when the activity forwards this
        // call.
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onDestroy() {
        // The MapView is destroyed before the activity so its resources are released while the
        // activity still exists.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        // A still-showing progress dialog is cancelled here, so it never stays over a paused
        // activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded so the MapView can keep its camera and state across recreation; it reads them
        // back in mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
}
