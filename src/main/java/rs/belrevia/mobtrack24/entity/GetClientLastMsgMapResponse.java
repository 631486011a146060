/*
 * Pairs the bounds built around a set of map points with the list of marker options for those
 * points.
 */
package rs.belrevia.mobtrack24.entity;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class GetClientLastMsgMapResponse {

    private LatLngBounds latLngBounds;
    private ArrayList markerOptions;

    public GetClientLastMsgMapResponse(LatLngBounds.Builder latLngBuilder, ArrayList markerOptions) {
        // LatLngBounds.Builder.build throws when no point was included; the exception is
        // swallowed, so latLngBounds stays null and callers must check getLatLngBounds for null.
        try {
            latLngBounds = latLngBuilder.build();
        } catch (Exception e){
        }
        this.markerOptions = markerOptions;
    }

    public LatLngBounds getLatLngBounds() {
        return latLngBounds;
    }

    public ArrayList getMarkerOptions() {
        return markerOptions;
    }
}
