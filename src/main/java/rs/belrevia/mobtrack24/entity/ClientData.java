/*
 * Holds a client's login name, password and client id, filled by Gson through the SerializedName
 * keys and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must agree on field order, two strings then an int.
 */
package rs.belrevia.mobtrack24.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ClientData implements Parcelable {

    @SerializedName("Username")
    public String Username;

    @SerializedName("Password")
    public String Password;

    @SerializedName("ClientID")
    public int ClientID;

    public ClientData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        out.writeString(Username);
        out.writeString(Password);
        out.writeInt(ClientID);
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other shifts
     * every following field.
     */
    public ClientData(android.os.Parcel in) {
        Username = in.readString();
        Password = in.readString();
        ClientID = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        @Override
        public ClientData createFromParcel(android.os.Parcel in) {
            return new ClientData(in);
        }

        @Override
        public ClientData[] newArray(int size) {
            return new ClientData[size];
        }
    };
}
