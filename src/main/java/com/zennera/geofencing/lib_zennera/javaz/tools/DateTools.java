/*
 * Formats durations and dates, builds the current timestamp and compares date strings, using the
 * yyyy-MM-dd HH:mm:ss shape by default.
 */
package com.zennera.geofencing.lib_zennera.javaz.tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTools {

    public static String defaultPattern = "yyyy-MM-dd HH:mm:ss";

    /**
     * Splits milliseconds into whole hours, minutes and seconds, dropping leftover milliseconds
     * and not wrapping hours at 24. Example: 3,725,000 ms gives 1 h, 2 min and 5 s, so the result
     * is "  01:02:05" with two leading spaces.
     */
    public static String formatDuration(long duration) {
        long hours = duration / (1000 * 60 * 60);
        long minutes = (duration - (hours * 1000 * 60 * 60)) / (1000 * 60);
        long seconds = (duration - (hours * 1000 * 60 * 60) - (minutes * 1000 * 60)) / (1000);
        return String.format(Locale.US, "  %02d:%02d:%02d", hours, minutes, seconds);
    }

    public static String formatDifference(Date start, Date end) {
        // Takes the absolute value, so the order of the two dates does not matter.
        long diff = Math.abs(start.getTime() - end.getTime());
        return formatDuration(diff);
    }

    public static String currentTimestamp() {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; the year is not padded.
        return "" + c.get(Calendar.YEAR) + "-" + StringTools.padTwoDigits(c.get(Calendar.MONTH) + 1) + "-" + StringTools.padTwoDigits(c.get(Calendar.DAY_OF_MONTH)) + " " + StringTools.padTwoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":" + StringTools.padTwoDigits(c.get(Calendar.MINUTE)) + ":" + StringTools.padTwoDigits(c.get(Calendar.SECOND));
    }

    public static Date dateAfterSeconds(int seconds) {
        long time = (new Date()).getTime() + (seconds * 1000);
        return new Date(time);
    }

    public static boolean isBefore(String start, String end, String pattern) {
        boolean valid = true;
        DateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());

        Date dateStart = null;
        Date dateStop = null;

        try {

            dateStart = format.parse(start);
            dateStop = format.parse(end);

            // Equal dates count as not before, and a parse failure leaves valid true.
            if (dateStart.compareTo(dateStop) >= 0) {
                valid = false;
            }

        } catch (Exception e) {
        }

        return valid;
    }

    public static String format(Date date) {
        // Reads defaultPattern on each call, so changing it affects later output.
        return new SimpleDateFormat(defaultPattern, Locale.getDefault()).format(date);
    }

}
