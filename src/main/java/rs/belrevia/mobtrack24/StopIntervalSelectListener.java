/*
 * Maps the stop-filter spinner positions to a minimum stop length in minutes and asks the detail
 * activity to reload its stops with that minimum.
 */
package rs.belrevia.mobtrack24;

import android.view.View;
import android.widget.AdapterView;

/**
 * The stop filter: the general minimum, 5, 15 or 30 minutes reload the stops; the last entry asks
 * for a number of minutes.
 */
class StopIntervalSelectListener implements AdapterView.OnItemSelectedListener {
    final ObjectDetailActivity activity;

    StopIntervalSelectListener(ObjectDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 takes the activity's stopsMinTime and positions 1 to 3 take fixed minutes.
        // Any later position opens the dialog where a number is typed, instead of reloading here.
        switch (position) {
            case 0:
                activity.reloadWithMinStop(activity.stopsMinTime);
                break;
            case 1:
                activity.reloadWithMinStop(5);
                break;
            case 2:
                activity.reloadWithMinStop(15);
                break;
            case 3:
                activity.reloadWithMinStop(30);
                break;
            default:
                ObjectDetailActivity.showMinStopDialog(activity);
        }
    }

    /**
     * When nothing is selected, the current filter is kept.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
