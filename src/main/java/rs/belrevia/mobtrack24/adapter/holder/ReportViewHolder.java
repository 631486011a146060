/*
 * Holds the single title text view of a report row, found once when the holder is created so each
 * bind skips the layout search.
 */
package rs.belrevia.mobtrack24.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import rs.belrevia.mobtrack24.R;

public class ReportViewHolder extends RecyclerView.ViewHolder {
    public TextView title;

    public ReportViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.txtTitle);
    }
}
