/*
 * Orders map data points by GpsTime, earliest first. Long.compare returns the sign directly, so
 * large time gaps cannot overflow as a subtraction could.
 */
package rs.belrevia.mobtrack24.comparator;

import java.util.Comparator;

import rs.belrevia.mobtrack24.entity.ObjectMapData;

public class MapDataTimeComparator implements Comparator {
    @Override
    public int compare(Object e1, Object e2) {
        ObjectMapData data1 = (ObjectMapData) e1;
        ObjectMapData data2 = (ObjectMapData) e2;

        return Long.compare(data1.GpsTime, data2.GpsTime);
    }
}
