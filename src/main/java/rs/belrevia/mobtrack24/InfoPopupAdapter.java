/*
 * Supplies the contents of map info windows from one popup layout, inflated once in the
 * constructor and reused for every marker.
 */
package rs.belrevia.mobtrack24;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class InfoPopupAdapter implements GoogleMap.InfoWindowAdapter {
    private final View popupView;
    private final TextView snippetView;
    private final TextView titleView;

    InfoPopupAdapter(ObjectDetailActivity activity) {
        popupView = activity.getLayoutInflater().inflate(R.layout.popup, null);
        snippetView = (TextView) popupView.findViewById(R.id.txtContent);
        titleView = (TextView) popupView.findViewById(R.id.txtTitle);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null makes the map fall back to its default contents for a marker that lacks a
        // title or snippet.
        if (marker.getTitle() == null || marker.getSnippet() == null) {
            return null;
        } else if (marker.getTitle().isEmpty()) {
            // An empty title hides the title row, so only the snippet shows.
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(marker.getTitle());
        }
        snippetView.setText(marker.getSnippet());
        return popupView;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null keeps the default window frame, so only getInfoContents shapes the popup.
        return null;
    }
}
