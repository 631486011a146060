/*
 * Callback for a map tap on a location or a marker id.
 */
package rs.belrevia.mobtrack24;

import com.google.android.gms.maps.model.LatLng;

public interface MapActionListener {
    void onLocationPicked(LatLng position);

    void onMarkerPicked(String markerId);
}
