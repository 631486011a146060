/*
 * Applies the last-positions response to MapFragment's map: all old markers are cleared, the new
 * ones added, and the camera fitted to their bounds when asked.
 */
package rs.belrevia.mobtrack24.vehiclemap;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import rs.belrevia.mobtrack24.net.callback.Callback;
import rs.belrevia.mobtrack24.entity.GetClientLastMsgMapResponse;

class MapMarkersCallback implements Callback {

    final MapFragment fragment;
    final boolean zoomToBounds;

    MapMarkersCallback(MapFragment fragment, boolean zoomToBounds) {
        this.fragment = fragment;
        this.zoomToBounds = zoomToBounds;
    }

    @Override
    public void onSuccess(Object object) {

        GetClientLastMsgMapResponse response = (GetClientLastMsgMapResponse) object;

        // A response that arrives before setupMap, or without bounds, is dropped with no retry,
        // and the old markers stay.
        if (fragment.googleMap != null && response.getLatLngBounds() != null) {
            fragment.googleMap.clear();

            for (MarkerOptions marker : (ArrayList<MarkerOptions>) response.getMarkerOptions()) {
                fragment.googleMap.addMarker(marker);
            }

            if (zoomToBounds) {
                // 120 pixels of padding keep edge markers off the map border.
                fragment.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(response.getLatLngBounds(), 120));
            }
        }
    }

    @Override
    public void onError(String message, Exception err) {

    }
}
