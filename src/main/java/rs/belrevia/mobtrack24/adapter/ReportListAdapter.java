/*
 * Lists reports by name in a RecyclerView with a one-line dropdown layout, and opens a tapped
 * report through the listener.
 */
package rs.belrevia.mobtrack24.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rs.belrevia.mobtrack24.R;
import rs.belrevia.mobtrack24.entity.Report;
import rs.belrevia.mobtrack24.adapter.holder.ReportViewHolder;
import rs.belrevia.mobtrack24.vehiclemap.ReportListFragment;

public class ReportListAdapter extends RecyclerView.Adapter {
    private ArrayList reports;
    /**
     * This listener must be a ReportListFragment. The click handler casts it before calling
     * openReport, so any other ReportSelectListener fails with ClassCastException on the first
     * tap.
     */
    private ReportSelectListener listener;

    public ReportListAdapter(ArrayList reports, ReportSelectListener listener) {
        this.reports = reports;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReportViewHolder reportHolder = (ReportViewHolder) holder;
        // The click listener is replaced on each bind so a recycled holder opens the report at the
        // position it was last bound to.
        reportHolder.itemView.setOnClickListener(view -> ((ReportListFragment) listener).openReport((Report) reports.get(position)));
        reportHolder.title.setText(((Report) reports.get(position)).name);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dropdown_item_1line, parent, false);
        return new ReportViewHolder(v);
    }
}
