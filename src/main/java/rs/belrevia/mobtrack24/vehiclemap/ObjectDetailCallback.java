/*
 * Turns an object-detail response into an ObjectDetailActivity launch: it dismisses
 * VehicleListFragment's progress dialog, adds position, time, speed, angle and start values from
 * the fragment's per-object collections to the returned Bundle, and passes that Bundle as extras.
 * An error only dismisses the dialog.
 */
package rs.belrevia.mobtrack24.vehiclemap;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import rs.belrevia.mobtrack24.ObjectDetailActivity;
import rs.belrevia.mobtrack24.TimeFormat;
import rs.belrevia.mobtrack24.net.callback.Callback;

class ObjectDetailCallback implements Callback {

    final VehicleListFragment fragment;

    ObjectDetailCallback(VehicleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(String message, Exception err) {
        // Close the progress dialog, ignoring any failure while doing so
        try {
            fragment.progressDialog.dismiss();
        } catch (Exception e) {
            // do nothing;
        }
    }

    @Override
    public void onSuccess(Object object) {
        Bundle info = (Bundle) object;
        try {
            fragment.progressDialog.dismiss();
            Intent i = new Intent(fragment.getContext(), ObjectDetailActivity.class);

            // Add a few extras to the detail activity
            int id = info.getInt("objectId");
            // Coordinates are added only when positions holds an entry for the selected object.
            if (fragment.positions.get(fragment.selectedObjectId) != null) {
                info.putDouble("objectLat",((LatLng) fragment.positions.get(fragment.selectedObjectId)).latitude);
                info.putDouble("objectLon",((LatLng) fragment.positions.get(fragment.selectedObjectId)).longitude);
            }
            info.putString("objectTime", TimeFormat.displayTime((Long) fragment.gpsTimes.get(id)));
            // SparseIntArray.get returns 0 for an id it does not hold.
            info.putInt("objectVectorSpeed", fragment.vectorSpeeds.get(id));
            info.putInt("objectVectorAngle", fragment.vectorAngles.get(id));
            info.putInt("objectStart", fragment.mapStarts.get(id));

            i.putExtras(info);
            // Any exception in these steps, including startActivity on a detached fragment, is
            // swallowed, so no detail screen opens.
            fragment.startActivity(i);
        } catch (Exception e) {
            // nothing to do
        }
    }
}
