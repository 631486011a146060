/*
 * Stand-in for the Google Maps Android API, which draws only through Google Play services on a
 * device. It keeps what the app puts on the map so that the app runs under Robolectric.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    /**
     * Google Maps also holds tilt and bearing.
     */
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
