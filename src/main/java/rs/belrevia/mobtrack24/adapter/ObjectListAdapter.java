/*
 * Shows a mixed list of stop and trip entries in a RecyclerView. Each item's own view type decides
 * which layout and holder onCreateViewHolder builds. onBindViewHolder then picks its fill logic by
 * the holder's class and casts the item at that position to the matching entity. Stop rows pass
 * taps to the map listener: a click selects the stop's marker and a long click selects its
 * location. Trip rows show speed, fuel and mileage, with the period as hours, minutes and seconds.
 */
package rs.belrevia.mobtrack24.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rs.belrevia.mobtrack24.R;
import rs.belrevia.mobtrack24.marker.MarkerIcons;
import rs.belrevia.mobtrack24.entity.ObjectListItem;
import rs.belrevia.mobtrack24.entity.ObjectStopData;
import rs.belrevia.mobtrack24.entity.ObjectTripData;
import rs.belrevia.mobtrack24.MapActionListener;
import rs.belrevia.mobtrack24.adapter.holder.StopViewHolder;
import rs.belrevia.mobtrack24.adapter.holder.TripViewHolder;

public class ObjectListAdapter extends RecyclerView.Adapter {
    /**
     * Raw list whose elements must be ObjectListItem, and each item's view type must match its
     * class: ObjectStopData for a stop, ObjectTripData for a trip. Both getItemViewType and
     * onBindViewHolder cast without checking.
     */
    private ArrayList items;
    private MarkerIcons markerIcons;
    private MapActionListener mapCommands;

    public ObjectListAdapter(ArrayList items, MarkerIcons markerIcons, MapActionListener mapCommands) {
        this.items = items;
        this.mapCommands = mapCommands;
        this.markerIcons = markerIcons;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((ObjectListItem) items.get(position)).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StopViewHolder) {
            StopViewHolder stopViewHolder = (StopViewHolder) holder;

            final ObjectStopData objectStopData = ((ObjectStopData) items.get(position));
            stopViewHolder.time.setText(objectStopData.beginningTimeDate);
            // The duration is the stop period in minutes followed by the fixed word "minuta".
            stopViewHolder.duration.setText(objectStopData.stopPeriodMinutes + " minuta");
            stopViewHolder.address.setText(objectStopData.address);

            // Only a positive icon value gets a label bitmap. Zero or below hides the icon with
            // INVISIBLE, which keeps its space so the row text stays aligned.
            if (objectStopData.icon > 0) {
                stopViewHolder.icon.setVisibility(View.VISIBLE);
                stopViewHolder.icon.setImageBitmap(markerIcons.createScaledLabelBitmap(objectStopData.icon, objectStopData.color, objectStopData.stopNumber));
            } else {
                stopViewHolder.icon.setVisibility(View.INVISIBLE);
            }

            // Both listeners are set again on every bind because holders are recycled. The lambdas
            // capture this row's objectStopData, so a reused holder reports its current stop.
            stopViewHolder.root.setOnClickListener(view -> mapCommands.onMarkerPicked(objectStopData.markerId));
            stopViewHolder.root.setOnLongClickListener(view -> {
                mapCommands.onLocationPicked(objectStopData.geoPos);
                // Returning true consumes the long press, so no plain click follows it.
                return true;
            });

        } else if (holder instanceof TripViewHolder) {
            TripViewHolder tripViewHolder = (TripViewHolder) holder;
            ObjectTripData objectTripData = ((ObjectTripData) items.get(position));
            tripViewHolder.avgSpeed.setText(objectTripData.avgSpeed + "");
            tripViewHolder.maxSpeed.setText(objectTripData.maxSpeed + "");
            tripViewHolder.fuelUsage.setText(objectTripData.fuelUsage + "");
            tripViewHolder.mileage.setText(objectTripData.mileage + "");

            // tripPeriod is taken as seconds. For example, 3725 gives 3725000 ms, then 3725 % 60 =
            // 5 s, 62 % 60 = 2 min and 1 h, shown as "01:02:05". Hours wrap at 24, so 90000 s also
            // shows "01:00:00".
            long millis = objectTripData.tripPeriod * 1000;
            int seconds = (int) (millis / 1000) % 60;
            int minutes = (int) ((millis / (1000 * 60)) % 60);
            int hours = (int) ((millis / (1000 * 60 * 60)) % 24);

            String text = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            tripViewHolder.tripPeriod.setText(text);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 0 is a stop row, 1 is a trip row
        if (viewType == ObjectListItem.LIST_ITEM_STOP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.object_stop_list_item, parent, false);
            return new StopViewHolder(view);
        } else if (viewType == ObjectListItem.LIST_ITEM_TRIP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.object_trip_list_item, parent, false);
            return new TripViewHolder(view);
        }
        return null;
    }
}
