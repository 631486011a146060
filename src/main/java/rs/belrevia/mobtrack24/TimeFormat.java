/*
 * Formats numbers, dates and GPS times as text in fixed patterns, with US-locale digits and the
 * device's default time zone.
 */
package rs.belrevia.mobtrack24;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's small date and time helper.
 */
public class TimeFormat {

    /** Two digits, e.g. 5 gives "05". */
    public static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /** Today plus the given days as yyyy-MM-dd. */
    public static String dateInDays(int days) {
        Calendar calendar = Calendar.getInstance();
        // dateInDays(-1) gives yesterday's date; adding to DAY_OF_MONTH rolls over into the
        // previous or next month and year as needed.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /** A "/Date(ms+zone)/" GPS time as display time. */
    public static String displayGpsTime(String gpsTime) {
        // Only the first run of digits is used, so "/Date(1000+0100)/" reads as 1000 ms and the
        // +0100 zone part is dropped; text with no digits comes back unchanged.
        Matcher m = Pattern.compile("[0-9]+").matcher(gpsTime);
        return m.find() ? displayTime(Long.parseLong(m.group())) : gpsTime;
    }

    /** Display time of a GPS time in ms; null for null. */
    public static String displayTime(Long time) {
        return time == null ? null : new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** GPS time in ms as text that sorts as the time does; null for null. */
    public static String sortableTime(Long time) {
        // Year first, with zero-padded fields, so comparing the strings orders them as the times
        // are ordered within one time zone.
        return time == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
