/*
 * Orders vehicles by their gpsTime text through String.compareTo, which is character order. A null
 * gpsTime on the first argument throws NullPointerException.
 */
package rs.belrevia.mobtrack24.comparator;

import java.util.Comparator;

import rs.belrevia.mobtrack24.entity.VehicleObject;

public class VehicleGpsTimeComparator implements Comparator {
    @Override
    public int compare(Object e1, Object e2) {
        VehicleObject obj1 = (VehicleObject) e1;
        VehicleObject obj2 = (VehicleObject) e2;

        return obj1.gpsTime.compareTo(obj2.gpsTime);
    }
}
