/*
 * Shows one report's HTML in a WebView and lets the user add a single date or a date range to the
 * request. onCreate reads the Report from the arguments and builds the base url once, filling the
 * encoded credentials into the report's format string. onCreateView sets up the buttons and the
 * WebView, then makes the first load. Every load goes through loadUrl, which shows the spinner and
 * asks the service for the HTML with an HtmlLoadCallback bound to this fragment. The instance is
 * retained, so report and url carry over when the view is recreated.
 */
package rs.belrevia.mobtrack24.vehiclemap;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.timessquare.CalendarPickerView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rs.belrevia.mobtrack24.R;
import rs.belrevia.mobtrack24.TimeFormat;
import rs.belrevia.mobtrack24.auth.AuthWebViewClient;
import rs.belrevia.mobtrack24.entity.Report;
import rs.belrevia.mobtrack24.net.AppRegistry;

public class ReportViewFragment extends Fragment {

    /**
     * Holds the base address with credentials but no date parameters; each date load appends to
     * this base, so parameters from earlier picks never pile up.
     */
    private String url;
    WebView webView;
    ProgressBar progressBar;
    private Report report;

    /**
     * Hides the WebView and shows the spinner before the request starts; this method does not make
     * either visible again, and the HtmlLoadCallback receives this fragment.
     */
    private void loadUrl(String url) {
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        AppRegistry.getService().loadHtml(url, new HtmlLoadCallback(this));
    }

    final void loadDate(Date date) {
        // Date.getYear counts from 1900 and getMonth starts at 0. Because the expression is
        // evaluated left to right, getYear() + 1900 is added as numbers before any string joining,
        // so a getYear of 124 gives 2024 and month index 2 is sent to twoDigits as 3.
        String dateFrom = date.getYear() + 1900 + "-" + TimeFormat.twoDigits(date.getMonth() + 1) + "-" + TimeFormat.twoDigits(date.getDate());
        loadUrl(url + "&DayFromParam=" + dateFrom);
    }

    /**
     * Uses only the first and last selected dates, with size holding the last index; the list must
     * not be empty, which the OK handler checks. A one-day range gives equal from and to values.
     */
    private void loadDateRange(List<Date> calendar) {
        int size = calendar.size() - 1;
        String dateFrom = calendar.get(0).getYear() + 1900 + "-" + TimeFormat.twoDigits(calendar.get(0).getMonth() + 1) + "-" + TimeFormat.twoDigits(calendar.get(0).getDate());
        String dateTo = calendar.get(size).getYear() + 1900 + "-" + TimeFormat.twoDigits(calendar.get(size).getMonth() + 1) + "-" + TimeFormat.twoDigits(calendar.get(size).getDate());
        loadUrl(url + "&DayFromParam=" + dateFrom + "&DayToParam=" + dateTo);
    }

    /**
     * The Report travels as a Parcelable under the key "report", which onCreate reads back.
     */
    public static ReportViewFragment newInstance(Report report) {
        Bundle args = new Bundle();
        ReportViewFragment fragment = new ReportViewFragment();
        args.putParcelable("report", report);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        report = getArguments().getParcelable("report");
        // The credentials are URL-encoded so that characters like & or = cannot break the query. A
        // null credential stays null, and String.format then writes the text "null".
        url = String.format(report.url, encodeQueryValue(report.username), encodeQueryValue(report.password));
    }

    /**
     * URLEncoder applies form encoding, so a space becomes +. Every JVM must support UTF-8, so the
     * catch branch only turns the checked exception into an unchecked one.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);

        final LinearLayout buttonHolder = view.findViewById(R.id.buttonHolder);
        progressBar = view.findViewById(R.id.progressBar);
        Button backButton = view.findViewById(R.id.btnPopBack);
        Button btnDateSpan = view.findViewById(R.id.btnDateSpan);
        Button btnDateSingle = view.findViewById(R.id.btnDateSingle);

        // backButton can be absent from the layout; the check at the end of setup also uses this
        // null state to decide whether the button row is needed.
        if (backButton != null) {
            backButton.setOnClickListener(v -> {
                // Removes this report fragment from its container
                FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(this);
                fragmentTransaction.commit();
            });
        }

        btnDateSpan.setOnClickListener(v -> {
            final LayoutInflater dialogInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LinearLayout viewLayout = (LinearLayout) dialogInflater.inflate(R.layout.calendar, null, false);

            // Both pickers allow dates from one month back to tomorrow.
            final Calendar monthAgo = Calendar.getInstance();
            monthAgo.add(Calendar.MONTH, -1);

            final Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);

            final CalendarPickerView calendar = viewLayout.findViewById(R.id.calendar_view);
            calendar.init(monthAgo.getTime(), tomorrow.getTime())
                    .inMode(CalendarPickerView.SelectionMode.RANGE);

            new AlertDialog.Builder(getActivity())
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        // If OK is pressed with nothing selected, the handler returns and nothing
                        // is reloaded.
                        List<Date> list = calendar.getSelectedDates();
                        if (list.size() == 0) {
                            return;
                        }
                        loadDateRange(list);
                    }).setView(viewLayout).show();
        });

        btnDateSingle.setOnClickListener(v -> {

            final LayoutInflater dialogInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LinearLayout viewLayout = (LinearLayout) dialogInflater.inflate(R.layout.calendar, null, false);

            final Calendar monthAgo = Calendar.getInstance();
            monthAgo.add(Calendar.MONTH, -1);

            final Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);

            final CalendarPickerView calendar = viewLayout.findViewById(R.id.calendar_view);
            calendar.init(monthAgo.getTime(), tomorrow.getTime())
                    .inMode(CalendarPickerView.SelectionMode.SINGLE);

            // The dialog is built with create() rather than show() so that it exists and can be
            // handed to DateSelectCallback before it appears.
            AlertDialog datePickerDialog = new AlertDialog.Builder(getActivity())
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        Date selectedDate = calendar.getSelectedDate();
                        if (selectedDate == null) {
                            return;
                        }
                        loadDate(selectedDate);
                    }).setView(viewLayout).create();

            calendar.setOnDateSelectedListener(new DateSelectCallback(this, datePickerDialog));

            datePickerDialog.show();
        });

        // The dateSpan block runs second, so if both flags are true only the range button shows.
        // With dateSingle true and dateSpan false, the single-date button stays visible, because
        // the second block only hides the range button.
        if (report.dateSingle) {
            btnDateSingle.setVisibility(View.VISIBLE);
            btnDateSpan.setVisibility(View.GONE);
        } else {
            btnDateSingle.setVisibility(View.GONE);
        }

        if (report.dateSpan) {
            btnDateSpan.setVisibility(View.VISIBLE);
            btnDateSingle.setVisibility(View.GONE);
        } else {
            btnDateSpan.setVisibility(View.GONE);
        }

        // The button row is hidden only when it would have no visible button at all.
        if (!report.dateSingle && !report.dateSpan && backButton == null) {
            buttonHolder.setVisibility(View.GONE);
        }

        webView = view.findViewById(R.id.webView);

        webView.setWebViewClient(new AuthWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // History, form data and cache are cleared, and cache mode is set to no-cache, so each
        // date selection fetches the page again instead of reusing an earlier response.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // The value is a percentage, so the page opens at twice its natural scale.
        webView.setInitialScale(200);
        webView.setHttpAuthUsernamePassword("reports.example", "", "YOUR_REPORT_USER", "YOUR_REPORT_PASSWORD");

        // The first load uses the base url without any date parameters.
        loadUrl(url);

        return view;
    }
}
