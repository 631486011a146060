/*
 * Holds a GPS timestamp, a position and that time already formatted as text, and carries them
 * through a Parcel. readFromParcel reads the long, the LatLng and the string in the same order
 * writeToParcel writes them, and the Parcel constructor delegates to it.
 */
package rs.belrevia.mobtrack24.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class ObjectMapData implements Parcelable {
    public long GpsTime;
    public LatLng GeoPos;
    public String GpsTimeParsed;

    public ObjectMapData(long gpsTime, LatLng geoPos, String gpsTimeParsed) {
        GpsTime = gpsTime;
        GeoPos = geoPos;
        GpsTimeParsed = gpsTimeParsed;
    }

    private void readFromParcel(Parcel in) {
        GpsTime = in.readLong();
        // readParcelable needs a class loader that can find LatLng, hence the one taken from
        // LatLng itself.
        GeoPos = in.readParcelable(LatLng.class.getClassLoader());
        GpsTimeParsed = in.readString();
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        out.writeLong(GpsTime);
        // A null GeoPos is written as a null marker and comes back as null.
        out.writeParcelable(GeoPos, flags);
        out.writeString(GpsTimeParsed);
    }

    /**
     * Leaves GpsTime at 0 and both references null until set.
     */
    public ObjectMapData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ObjectMapData(android.os.Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        @Override
        public ObjectMapData createFromParcel(android.os.Parcel in) {
            return new ObjectMapData(in);
        }

        @Override
        public ObjectMapData[] newArray(int size) {
            return new ObjectMapData[size];
        }
    };
}
