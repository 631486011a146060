/*
 * Passes a date chosen in the calendar picker to the report fragment's loadDate, then cancels the
 * dialog that holds the picker; unselecting a date does nothing.
 */
package rs.belrevia.mobtrack24.vehiclemap;

import android.app.AlertDialog;

import com.squareup.timessquare.CalendarPickerView;

import java.util.Date;

class DateSelectCallback implements CalendarPickerView.OnDateSelectedListener {

    final ReportViewFragment host;
    final AlertDialog dialog;

    DateSelectCallback(ReportViewFragment host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onDateSelected(Date date) {
        host.loadDate(date);
        dialog.cancel();
    }

    @Override
    public void onDateUnselected(Date date) {

    }
}
