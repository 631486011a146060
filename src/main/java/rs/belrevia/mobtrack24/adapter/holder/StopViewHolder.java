/*
 * Caches the views of a stop row: the time, duration and address text, the stop icon, and the root
 * that carries the click handlers. Lookups run once per holder. The rootView in the layout must be
 * a LinearLayout or the cast fails.
 */
package rs.belrevia.mobtrack24.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import rs.belrevia.mobtrack24.R;

public class StopViewHolder extends RecyclerView.ViewHolder {
    public TextView time, duration, address;
    public ImageView icon;
    public LinearLayout root;

    public StopViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.imgIcon);
        root = (LinearLayout) itemView.findViewById(R.id.rootView);
        time = (TextView) itemView.findViewById(R.id.txtTime);
        duration = (TextView) itemView.findViewById(R.id.txtDuration);
        address = (TextView) itemView.findViewById(R.id.txtAddress);
    }

}
