/*
 * Builds one log row from a start and an end timestamp text plus two labels, splitting each stamp
 * into date and time parts and computing the gap between them. LogHeader and LogFooter are the
 * other row kinds; all three implement LogProtocol so one list can hold them together.
 */
package com.zennera.geofencing.core.objects;

import com.zennera.geofencing.lib_zennera.javaz.tools.DateTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EmployeeLogItem implements LogProtocol {
    private String startDateTime;
    private String endDateTime;
    /**
     * Stay "None" when a stamp does not split on a single space into exactly two parts.
     */
    private String startTime = "None";
    private String endTime = "None";
    private String startDate = "None";
    private String endDate = "None";
    private long durationMillis = 0;
    private String durationText = "";
    private String startLabel;
    private String endLabel;

    public String getStartDate() {
        return startDate;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public String getDurationText() {
        return durationText;
    }

    public String getStartLabel() {
        return startLabel;
    }

    public String getEndLabel() {
        return endLabel;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Expects stamps in the form "yyyy-MM-dd HH:mm:ss"; a null stamp throws at split.
     */
    public EmployeeLogItem(String startDateTime, String endDateTime, String startLabel, String endLabel) {
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.startLabel = startLabel;
        this.endLabel = endLabel;

        String[] split_start = startDateTime.split(" ");
        String[] split_end = endDateTime.split(" ");

        if (split_start.length == 2) {
            this.startDate = split_start[0];
            this.startTime = split_start[1];
        }

        if (split_end.length == 2) {
            this.endDate = split_end[0];
            this.endTime = split_end[1];
        }
        // The duration is absolute, so stamp order does not matter: 08:00:00 and 09:30:00 on the
        // same day give 5400000 ms either way. If either stamp fails to parse, durationMillis
        // stays 0 and durationText becomes "Pending!".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date d1 = simpleDateFormat.parse(startDateTime);
            Date d2 = simpleDateFormat.parse(endDateTime);
            this.durationMillis = Math.abs(d1.getTime() - d2.getTime());
            this.durationText = DateTools.formatDifference(d1, d2);
        } catch (ParseException e) {
            e.printStackTrace();
            this.durationText = "Pending!";
        }
    }


    public static class LogHeader implements LogProtocol {
        private String title;

        public String getTitle() {
            return title;
        }

        public LogHeader(String title) {
            this.title = title;

        }
    }

    public static class LogFooter implements LogProtocol {
        private String label;
        private String value;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public LogFooter(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }
}
