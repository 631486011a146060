/*
 * One vehicle's last known state: its group, id and name, GPS time text, speed, angle, start
 * value, position, assigned person and comment. Every field but tag is set by the constructor; tag
 * stays null until assigned directly.
 */
package rs.belrevia.mobtrack24.entity;

import com.google.android.gms.maps.model.LatLng;

public class VehicleObject {

    public int groupId;
    public String groupName;
    public int id;
    public String name;
    public String gpsTime;
    public int vectorSpeed;
    public int vectorAngle;
    public int start;
    public LatLng latLng;
    public String personName;
    public String comment;
    public String tag;

    /**
     * Several adjacent parameters share a type, so swapping two ints or two strings still
     * compiles.
     */
    public VehicleObject(int groupId, String groupName, int id, String name, String gpsTime, int vectorSpeed, int vectorAngle, int start, LatLng latLng, String personName, String comment) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.id = id;
        this.name = name;
        this.gpsTime = gpsTime;
        this.vectorSpeed = vectorSpeed;
        this.vectorAngle = vectorAngle;
        this.start = start;
        this.latLng = latLng;
        this.personName = personName;
        this.comment = comment;
    }
}
