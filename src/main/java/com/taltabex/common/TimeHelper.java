package com.taltabex.common;

import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Texts for song lengths and for the age of server dates ("yyyy-MM-dd HH:mm:ss", UTC), and a
 * simple expiring counter.
 */
public class TimeHelper {

    /** "m:ss" for a duration in seconds, e.g. 185.4 gives "3:05"; "" for a missing length. */
    public static String HumanizeDuration(double seconds) {
        if (Double.isNaN(seconds) || seconds < 0)
            return "";
        long s = (long) seconds;
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /** How long ago a server date is, e.g. "5 minutes ago"; a text that is no date comes back as it is. */
    public static String TimeDistanceFromNow(String date) {
        if (date == null)
            return "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date then;
        try {
            then = format.parse(date);
        } catch (ParseException e) {
            return date;
        }
        long secs = Math.max(0, (System.currentTimeMillis() - then.getTime()) / 1000);
        if (secs < 60)
            return "Just now";
        long[] sizes = {60, 3600, 86400, 7 * 86400, 30 * 86400, 365 * 86400};
        String[] names = {"minute", "hour", "day", "week", "month", "year"};
        int i = 0;
        while (i + 1 < sizes.length && secs >= sizes[i + 1])
            i++;
        long n = secs / sizes[i];
        return n + " " + names[i] + (n == 1 ? "" : "s") + " ago";
    }

    /** Expires the given number of seconds after it was created or last reset. */
    public static class TimeCounter {
        private final long durationMs;
        private long start;

        public TimeCounter(int seconds) {
            durationMs = seconds * 1000L;
            Reset();
        }

        public void Reset() {
            start = SystemClock.elapsedRealtime();
        }

        public boolean IsExpired() {
            return SystemClock.elapsedRealtime() - start >= durationMs;
        }
    }
}
