/*
 * Common type for stop and trip rows; getViewType returns one constant so a list can tell the
 * kinds apart.
 */
package rs.belrevia.mobtrack24.entity;

public interface ObjectListItem {
    final int LIST_ITEM_STOP = 0;
    final int LIST_ITEM_TRIP = 1;

    int getViewType();
}
