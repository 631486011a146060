/*
 * Fills the map's info window with one popup view, inflated once, whose title and content texts
 * take the tapped marker's title and snippet.
 */
package rs.belrevia.mobtrack24.vehiclemap;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import rs.belrevia.mobtrack24.R;

class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

    private final TextView txtTitle;
    private final TextView txtContent;

    private final View infoWindow;

    /**
     * requireActivity throws if the fragment is not attached, so the adapter must be built after
     * attachment.
     */
    MarkerInfoAdapter(MapFragment fragment) {
        // Inflating custom marker popup
        infoWindow = fragment.requireActivity().getLayoutInflater().inflate(R.layout.popup, null);
        txtContent = infoWindow.findViewById(R.id.txtContent);
        txtTitle = infoWindow.findViewById(R.id.txtTitle);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null keeps the default window frame and makes the map call getInfoContents for the
        // inside.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Setting custom marker title and content
        txtTitle.setText(marker.getTitle());
        txtContent.setText(marker.getSnippet());
        return infoWindow;
    }
}
