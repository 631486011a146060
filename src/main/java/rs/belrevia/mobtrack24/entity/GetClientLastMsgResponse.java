/*
 * Groups the results of one last-message load: GPS times and positions in maps, speed, angle and
 * start values in int-keyed SparseIntArrays, plus lists of vehicle groups and vehicle objects. The
 * constructor stores the references it gets and the getters return those same objects, so the
 * caller and this holder share every collection. The collections are raw types, so readers must
 * cast their elements.
 */
package rs.belrevia.mobtrack24.entity;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;

public class GetClientLastMsgResponse {

    private HashMap mapGpsTime;
    private SparseIntArray mapVectorSpeed;
    private SparseIntArray mapVectorAngle;
    private SparseIntArray mapStart;
    private ArrayList vehicleGroups;
    private ArrayList vehicleObjects;
    private HashMap positions;

    /**
     * The three SparseIntArray parameters share one type, so passing speed, angle and start in the
     * wrong order still compiles.
     */
    public GetClientLastMsgResponse(HashMap mapGpsTime, SparseIntArray mapVectorSpeed, SparseIntArray mapVectorAngle, SparseIntArray mapStart, ArrayList vehicleGroups, ArrayList vehicleObjects, HashMap positions) {
        this.mapGpsTime = mapGpsTime;
        this.mapVectorSpeed = mapVectorSpeed;
        this.mapVectorAngle = mapVectorAngle;
        this.mapStart = mapStart;
        this.vehicleGroups = vehicleGroups;
        this.vehicleObjects = vehicleObjects;
        this.positions = positions;
    }

    public HashMap getMapGpsTime() {
        return mapGpsTime;
    }

    public SparseIntArray getMapStart() {
        return mapStart;
    }

    public SparseIntArray getMapVectorAngle() {
        return mapVectorAngle;
    }

    public SparseIntArray getMapVectorSpeed() {
        return mapVectorSpeed;
    }

    public HashMap getPositions() {
        return positions;
    }

    public ArrayList getVehicleGroups() {
        return vehicleGroups;
    }

    public ArrayList getVehicleObjects() {
        return vehicleObjects;
    }
}
