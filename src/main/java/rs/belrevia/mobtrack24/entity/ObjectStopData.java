/*
 * One stop row in the stop/trip list. The constructor takes the stop length in seconds but keeps
 * only whole minutes; color, icon, stopNumber and markerId are not set here and stay 0 or null
 * until assigned.
 */
package rs.belrevia.mobtrack24.entity;

import com.google.android.gms.maps.model.LatLng;

public class ObjectStopData implements ObjectListItem {
    public int color;
    public int icon;

    public LatLng geoPos;
    public String beginningTimeDate;
    public String beginningTimeParsed;
    public String stopNumber;
    public int stopPeriodMinutes;
    public String address;
    public String markerId;

    public ObjectStopData(LatLng geoPos, String beginningTimeDate, String beginningTimeParsed, int stopPeriodSeconds, String address) {
        this.geoPos = geoPos;
        this.beginningTimeParsed = beginningTimeParsed;
        // Integer division truncates: 119 seconds gives 1 minute, 59 seconds gives 0.
        this.stopPeriodMinutes = stopPeriodSeconds / 60;
        this.address = address;
        this.beginningTimeDate = beginningTimeDate;
    }

    @Override
    public int getViewType() {
        return ObjectListItem.LIST_ITEM_STOP;
    }
}
