/*
 * Carries one report entry and packs it into a Parcel so it can be passed between Android
 * components. The url is a format string that String.format fills with username, then password.
 */
package rs.belrevia.mobtrack24.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A server report: its name, URL pattern (user and password go into its two %s), the credentials
 * and whether it takes one date or a date range.
 */
public class Report implements Parcelable {

    public String name;
    public String url;
    public String username;
    public String password;
    public boolean dateSingle;
    public boolean dateSpan;

    public Report() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other would shift every later field.
     */
    public Report(Parcel in) {
        name = in.readString();
        url = in.readString();
        username = in.readString();
        password = in.readString();
        dateSingle = in.readInt() != 0;
        dateSpan = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(url);
        out.writeString(username);
        out.writeString(password);
        // Booleans travel as 1 or 0 through writeInt; the Parcel constructor turns any non-zero
        // int back into true.
        out.writeInt(dateSingle ? 1 : 0);
        out.writeInt(dateSpan ? 1 : 0);
    }

    /**
     * Android looks up this static CREATOR field to rebuild Report objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        @Override
        public Report createFromParcel(Parcel in) {
            return new Report(in);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };
}
