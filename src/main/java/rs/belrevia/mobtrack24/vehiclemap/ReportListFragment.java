/*
 * Lists the available reports in a RecyclerView and opens a ReportViewFragment for the one the
 * user taps. onCreateView binds the list and spinner views. onActivityCreated adds two built-in
 * reports and attaches the adapter. onResume asks the service for more reports through
 * ReportsCallback, which appends them to the shared reports list and sets loaded. Because the
 * instance is retained, reports and loaded outlive view recreation, so onCreateView must bind the
 * views before onActivityCreated uses them.
 */
package rs.belrevia.mobtrack24.vehiclemap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rs.belrevia.mobtrack24.R;
import rs.belrevia.mobtrack24.adapter.ReportListAdapter;
import rs.belrevia.mobtrack24.adapter.ReportSelectListener;
import rs.belrevia.mobtrack24.entity.Report;
import rs.belrevia.mobtrack24.net.AppRegistry;
import rs.belrevia.mobtrack24.ui.LineDividerDecoration;

/**
 * This fragment represents the list of available report options and shows
 * ReportViewFragment upon click on one of those list items.
 */
public class ReportListFragment extends Fragment implements ReportSelectListener {
    ProgressBar progressBar;
    ReportListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Shared with ReportsCallback, which appends server results here; the adapter holds this same
     * list, so notifyDataSetChanged is enough to show them.
     */
    ArrayList reports = new ArrayList<Report>();
    /**
     * Set only by ReportsCallback.onSuccess; while it is false, every onResume requests the
     * reports again.
     */
    boolean loaded = false;

    public static ReportListFragment newInstance() {
        Bundle args = new Bundle();
        ReportListFragment fragment = new ReportListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from the adapter through ReportSelectListener. It uses add rather than replace, so
     * the view fragment sits on top of whatever is in reportHolder until its back button removes
     * it.
     */
    public void openReport(Report report) {
        Fragment fragment = ReportViewFragment.newInstance(report);
        FragmentTransaction fragmentTransaction = requireFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.reportHolder, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayList<Report> list = new ArrayList<>();
        Report report = new Report();
        report.name = getString(R.string.report_stopped_vehicles);
        // A String.format template that ReportViewFragment.onCreate fills in: the two %s take the
        // encoded username and password, and each %% comes out as a single %.
        report.url = "https://reports.example/ReportServer?%%2fVehicleTotals%%2fMessageAboutStoppedVehicles&rs%%3aCommand=Render&rs%%3aFormat=HTML4.0&rc%%3aToolbar=false&userName=%s&pass=%s&stoppedMinutes=30";
        report.username = AppRegistry.getUser().getUsername();
        report.password = AppRegistry.getUser().getPassword();
        report.dateSpan = false;
        report.dateSingle = false;
        list.add(report);

        Report report2 = new Report();
        report2.name = getString(R.string.report_first_move_first_stop);
        report2.url = "https://reports.example/ReportServer?%%2fVehicleTotals%%2fVehiclesFirstMoveAndStop&rs%%3aCommand=Render&rs%%3aFormat=HTML4.0&rc%%3aToolbar=false&userName=%s&pass=%s";
        report2.username = AppRegistry.getUser().getUsername();
        report2.password = AppRegistry.getUser().getPassword();
        report2.dateSpan = false;
        report2.dateSingle = true;

        list.add(report2);

        // A retained instance already holds them
        if (reports.isEmpty()) {
            reports.addAll(list);
        }

        // A new adapter is built each time the view is recreated, because the old RecyclerView is
        // gone, but it always wraps the same retained list.
        adapter = new ReportListAdapter(reports, ReportListFragment.this);
        recyclerView.addItemDecoration(new LineDividerDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object across configuration changes, which lets reports and loaded survive
        // and is why onActivityCreated checks isEmpty before seeding.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_tab3, container, false);
        recyclerView = v.findViewById(R.id.recyclerView);
        progressBar = v.findViewById(R.id.progressBar);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When no request is made, nothing else will hide the spinner, so this branch hides it
        // directly.
        if (!loaded) {
            AppRegistry.getService().getReports(
                    AppRegistry.getUser().getUsername(),
                    AppRegistry.getUser().getPassword(),
                    new ReportsCallback(ReportListFragment.this));
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
}
