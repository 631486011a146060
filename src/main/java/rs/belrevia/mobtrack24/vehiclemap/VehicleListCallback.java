/*
 * Installs the vehicle-list response into VehicleListFragment: it dismisses the dialog, replaces
 * the fragment's time, speed, angle, start, group, object and position collections with the
 * response's, rebuilds the grouped list and hands the objects to MainActivity.
 */
package rs.belrevia.mobtrack24.vehiclemap;

import rs.belrevia.mobtrack24.MainActivity;
import rs.belrevia.mobtrack24.net.callback.Callback;
import rs.belrevia.mobtrack24.entity.GetClientLastMsgResponse;

class VehicleListCallback implements Callback {

    final VehicleListFragment fragment;

    VehicleListCallback(VehicleListFragment fragment) {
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
        GetClientLastMsgResponse info = (GetClientLastMsgResponse) object;
        // Unlike in onError, this dismissal is outside a try, so a failure here propagates.
        fragment.progressDialog.dismiss();

        fragment.gpsTimes = info.getMapGpsTime();
        fragment.vectorSpeeds = info.getMapVectorSpeed();
        fragment.vectorAngles = info.getMapVectorAngle();
        fragment.mapStarts = info.getMapStart();
        fragment.vehicleGroups = info.getVehicleGroups();
        fragment.vehicleObjects = info.getVehicleObjects();
        fragment.positions = info.getPositions();
        // Must follow all the assignments, as it sorts vehicleObjects and groups them by
        // vehicleGroups.
        fragment.rebuildGroups();

        ((MainActivity) fragment.requireActivity()).setVehicleObjects(fragment.vehicleObjects);
    }
}
