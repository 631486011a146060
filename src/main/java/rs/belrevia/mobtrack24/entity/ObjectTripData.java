/*
 * One trip row in the stop/trip list: start time as date and formatted text, trip period, mileage,
 * average and maximum speed and fuel usage, all stored exactly as passed with no unit conversion.
 */
package rs.belrevia.mobtrack24.entity;

public class ObjectTripData implements ObjectListItem {
    public String beginningTimeDate;
    public String beginningTimeParsed;
    public int tripPeriod;
    public double mileage;
    public double avgSpeed;
    public int maxSpeed;
    public double fuelUsage;

    public ObjectTripData(String beginningTimeDate, String beginningTimeParsed, int tripPeriod, double mileage, double avgSpeed, int maxSpeed, double fuelUsage) {
        this.beginningTimeParsed = beginningTimeParsed;
        this.tripPeriod = tripPeriod;
        this.beginningTimeDate = beginningTimeDate;
        this.mileage = mileage;
        this.avgSpeed = avgSpeed;
        this.maxSpeed = maxSpeed;
        this.fuelUsage = fuelUsage;
    }

    @Override
    public int getViewType() {
        return ObjectListItem.LIST_ITEM_TRIP;
    }
}
