/*
 * Caches the five text views of a trip row (period, maximum and average speed, fuel usage and
 * mileage) so ObjectListAdapter can fill them on each bind without searching the layout again.
 */
package rs.belrevia.mobtrack24.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import rs.belrevia.mobtrack24.R;

public class TripViewHolder extends RecyclerView.ViewHolder {
    public TextView tripPeriod, maxSpeed, avgSpeed, fuelUsage, mileage;

    public TripViewHolder(View itemView) {
        super(itemView);
        maxSpeed = (TextView) itemView.findViewById(R.id.txtMaxSpeed);
        tripPeriod = (TextView) itemView.findViewById(R.id.txtTripPeriod);
        avgSpeed = (TextView) itemView.findViewById(R.id.txtAvgSpeed);
        mileage = (TextView) itemView.findViewById(R.id.txtMileage);
        fuelUsage = (TextView) itemView.findViewById(R.id.txtFuelUsage);
    }
}
