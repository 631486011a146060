/*
 * Fills the process-wide AppRegistry once, before any activity starts, so MainActivity and the
 * loaders can read the user, preferences and service from it. Preferences are registered first
 * because the User is built from them. The API client gets a cached thread pool for its work, a
 * poster for delivering results on the main thread and a Gson instance for JSON.
 */
package rs.belrevia.mobtrack24;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.concurrent.Executors;

import rs.belrevia.mobtrack24.marker.MarkerIcons;
import rs.belrevia.mobtrack24.entity.User;
import rs.belrevia.mobtrack24.net.AddressLoader;
import rs.belrevia.mobtrack24.net.ApiClient;
import rs.belrevia.mobtrack24.net.AppRegistry;
import rs.belrevia.mobtrack24.net.MainThreadPoster;

/**
 * Sets up the process-wide registry: the API client, preferences, user, address loader and marker
 * icons.
 */
public class MobTrackApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        AppRegistry.setPreferences(preferences);
        AppRegistry.setUser(new User(preferences));
        AppRegistry.setService(new ApiClient(Executors.newCachedThreadPool(), new MainThreadPoster(), new Gson()));
        AppRegistry.setAddressLoader(new AddressLoader());
        AppRegistry.setMarkerIcons(new MarkerIcons(this));
    }
}
