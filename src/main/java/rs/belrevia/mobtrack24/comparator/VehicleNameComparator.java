/*
 * Sorts vehicles by name, ignoring surrounding whitespace and letter case. toLowerCase uses the
 * device's default locale, so the order can vary with its language.
 */
package rs.belrevia.mobtrack24.comparator;

import java.util.Comparator;

import rs.belrevia.mobtrack24.entity.VehicleObject;

public class VehicleNameComparator implements Comparator {
    @Override
    public int compare(Object e1, Object e2) {
        VehicleObject obj1 = (VehicleObject) e1;
        VehicleObject obj2 = (VehicleObject) e2;

        return obj1.name.trim().toLowerCase().compareTo(obj2.name.trim().toLowerCase());
    }
}
