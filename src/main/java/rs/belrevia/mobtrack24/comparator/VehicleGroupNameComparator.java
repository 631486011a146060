/*
 * Sorts vehicle groups by name, ignoring surrounding whitespace and letter case. toLowerCase uses
 * the device's default locale, so the order can vary with its language.
 */
package rs.belrevia.mobtrack24.comparator;

import java.util.Comparator;

import rs.belrevia.mobtrack24.entity.VehicleGroup;

public class VehicleGroupNameComparator implements Comparator {
    @Override
    public int compare(Object e1, Object e2) {
        VehicleGroup obj1 = (VehicleGroup) e1;
        VehicleGroup obj2 = (VehicleGroup) e2;

        return obj1.name.trim().toLowerCase().compareTo(obj2.name.trim().toLowerCase());
    }
}
