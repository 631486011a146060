/*
 * Sets the activity's fields in order before drawTrack runs, then clears the progress dialog on
 * either outcome.
 */
package rs.belrevia.mobtrack24;

import android.widget.Toast;

import java.util.ArrayList;

import rs.belrevia.mobtrack24.net.fetch.TripDataCallback;

/**
 * Stores the loaded trip points and list items on the activity and redraws the track. The stops URL
 * is recorded too.
 */
class TrackListCallback implements TripDataCallback {
    final ObjectDetailActivity activity;
    final String tripStopsUrl;

    TrackListCallback(ObjectDetailActivity activity, String tripStopsUrl) {
        this.activity = activity;
        this.tripStopsUrl = tripStopsUrl;
    }

    @Override
    public void onTripDataLoaded(ArrayList points, ArrayList items) {
        // The dialog may be null when no progress was shown.
        if (activity.progressDialog != null) {
            activity.progressDialog.cancel();
        }
        activity.trackPoints = points;
        activity.listItems = items;
        // The activity's messagesUrl is read when the data arrives, not when the request was made.
        activity.loadedMessagesUrl = activity.messagesUrl;
        // tripStopsUrl comes from the constructor, fixed when the request was issued.
        activity.tripStopsUrl = tripStopsUrl;
        activity.drawTrack();
    }

    @Override
    public void onFailure(Exception e) {
        // Failures while cancelling or toasting are swallowed, so a failed load can end with no
        // visible message.
        try {
            if (activity.progressDialog != null) {
                activity.progressDialog.cancel();
            }
            if (e != null) {
                Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ignored) {
        }
    }
}
