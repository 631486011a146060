/*
 * Stand-in for the Google Maps Android API, which draws only through Google Play services on a
 * device. It keeps what the app puts on the map so that the app runs under Robolectric.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: to a point and zoom, or to fit bounds. */
public class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    CameraPosition apply(CameraPosition current) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        // The zoom at which the larger span of the bounds fills a 256-pixel world tile.
        double span = Math.max(bounds.northeast.longitude - bounds.southwest.longitude,
                bounds.northeast.latitude - bounds.southwest.latitude);
        // The fit ignores the map view's size; Google Maps fits the bounds into the view's pixel
        // area.
        float fit = span > 0 ? (float) Math.min(21, Math.log(360 / span) / Math.log(2)) : 15;
        return new CameraPosition(bounds.getCenter(), fit);
    }
}
