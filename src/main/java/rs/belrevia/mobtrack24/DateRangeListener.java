package rs.belrevia.mobtrack24;

import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Copies the calendar's current selection into the start and end labels each time a date is
 * picked.
 */
class DateRangeListener implements CalendarPickerView.OnDateSelectedListener {
    final CalendarPickerView calendarView;
    final TextView startText;
    final SimpleDateFormat dateFormat;
    final TextView endText;

    DateRangeListener(ObjectDetailActivity activity, CalendarPickerView calendarView, TextView startText, SimpleDateFormat dateFormat, TextView endText) {
        this.calendarView = calendarView;
        this.startText = startText;
        this.dateFormat = dateFormat;
        this.endText = endText;
    }

    @Override
    public void onDateSelected(Date date) {
        List<Date> dates = calendarView.getSelectedDates();
        // Needs a non-empty list. The first and last entries give the range ends, so a single
        // picked day puts the same date in both labels.
        startText.setText(dateFormat.format(dates.get(0)));
        endText.setText(dateFormat.format(dates.get(dates.size() - 1)));
    }

    @Override
    public void onDateUnselected(Date date) {
    }
}
