/*
 * Handles the result of ReportListFragment's getReports call. On success it hides the spinner,
 * appends any returned reports to the shared list, refreshes the adapter and sets loaded, even if
 * updating the views throws. On error it only hides the spinner, so loaded stays false and the
 * next onResume asks again.
 */
package rs.belrevia.mobtrack24.vehiclemap;

import android.view.View;

import java.util.ArrayList;

import rs.belrevia.mobtrack24.entity.Report;
import rs.belrevia.mobtrack24.net.callback.Callback;

class ReportsCallback implements Callback {

    final ReportListFragment fragment;

    ReportsCallback(ReportListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object o) {
        ArrayList<Report> data = (ArrayList<Report>) o;
        try {
            fragment.progressBar.setVisibility(View.GONE);
            if (!data.isEmpty()) {
                fragment.reports.addAll(data);
                fragment.adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
        }
        fragment.loaded = true;
    }

    @Override
    public void onError(String errorMessage, Exception e) {
        try {
            fragment.progressBar.setVisibility(View.GONE);
        } catch (Exception e2) {
        }
    }
}
