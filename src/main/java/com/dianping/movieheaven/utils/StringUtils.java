package com.dianping.movieheaven.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * A byte count as B, KB, MB or GB with one decimal.
     */
    public static String convertFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        // Units step by 1024 and stop at GB: 1536 gives 1.5KB, and a terabyte shows as 1024.0GB.
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the dot as decimal mark in every device language.
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /**
     * Milliseconds as mm:ss, or hh:mm:ss from an hour on.
     */
    public static String generateTime(long millis) {
        // Seconds are truncated: 3725999 ms gives 01:02:05.
        long total = millis / 1000;
        long hours = total / 3600;
        long minutes = total / 60 % 60;
        long seconds = total % 60;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
