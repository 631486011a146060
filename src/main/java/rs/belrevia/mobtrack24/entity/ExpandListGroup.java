/*
 * Plain holder for one group of the vehicle list: a name and a raw list of its vehicles, both null
 * until they are set.
 */
package rs.belrevia.mobtrack24.entity;

import java.util.ArrayList;

/**
 * One group of the vehicle list: its name and its vehicles.
 */
public class ExpandListGroup {

    private String name;
    private ArrayList items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}
