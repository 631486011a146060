/*
 * A vehicle group's numeric id and display name as given to the constructor.
 */
package rs.belrevia.mobtrack24.entity;

public class VehicleGroup {

    public int id;
    public String name;

    public VehicleGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
