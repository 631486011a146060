/*
 * Stand-in for the Google Maps Android API, which draws only through Google Play services on a
 * device. It keeps what the app puts on the map so that the app runs under Robolectric.
 */
package com.google.android.gms.maps;

/** The map's controls and gestures; the stand-in draws none of them. */
public class UiSettings {
    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
