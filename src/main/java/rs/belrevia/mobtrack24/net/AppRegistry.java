/*
 * Holds process-wide shared objects in static fields that are set through the setters and read
 * from anywhere. There is no locking and no lazy creation. Each getter returns null until its
 * setter runs, and a later set replaces the value for every reader.
 */
package rs.belrevia.mobtrack24.net;

import android.content.SharedPreferences;

import rs.belrevia.mobtrack24.entity.User;
import rs.belrevia.mobtrack24.marker.MarkerIcons;

public class AppRegistry {
    private static ApiClient service;
    private static User user;
    private static SharedPreferences preferences;
    private static AddressLoader addressLoader;
    private static MarkerIcons markerIcons;

    public static AddressLoader getAddressLoader() {
        return addressLoader;
    }

    public static MarkerIcons getMarkerIcons() {
        return markerIcons;
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * AddressLoader.displayAddress dereferences this, so the user must be set before any address
     * lookup.
     */
    public static User getUser() {
        return user;
    }

    /**
     * Null until setService runs, so callers must wait until after startup wiring.
     */
    public static ApiClient getService() {
        return service;
    }

    public static void setAddressLoader(AddressLoader addressLoader) {
        AppRegistry.addressLoader = addressLoader;
    }

    public static void setMarkerIcons(MarkerIcons markerIcons) {
        AppRegistry.markerIcons = markerIcons;
    }

    public static void setPreferences(SharedPreferences sharedPreferences) {
        preferences = sharedPreferences;
    }

    public static void setUser(User user) {
        AppRegistry.user = user;
    }

    public static void setService(ApiClient apiClient) {
        service = apiClient;
    }
}
