/*
 * Handles picks made from a dialog. A location is passed to shareLocation and the dialog stays
 * open. A marker id focuses that stop marker and closes the dialog.
 */
package rs.belrevia.mobtrack24;

import android.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

class MarkerSelectListener implements MapActionListener {
    final ObjectDetailActivity activity;
    final AlertDialog dialog;

    MarkerSelectListener(ObjectDetailActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onLocationPicked(LatLng pos) {
        ObjectDetailActivity.shareLocation(activity, pos);
    }

    @Override
    public void onMarkerPicked(String id) {
        Marker marker = (Marker) activity.stopMarkers.get(id);
        // An id with no stop marker skips the camera move, but the dialog is still dismissed.
        if (marker != null) {
            marker.showInfoWindow();
            // Zoom 16 is applied at once with no animation.
            activity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16.0f));
        }
        dialog.dismiss();
    }
}
