/*
 * Turns the time strings of semantic slots into milliseconds. A time of day or a length of time
 * comes as "HH:mm:ss" or "HH:mm" (for example "08:30:00" or "00:01:30"), or as an ISO-8601
 * duration such as "PT1M30S"; a date comes as "yyyyMMdd" or "yyyy-MM-dd". Dates are taken in the
 * device's time zone. A string that fits none of these forms gives 0.
 */
package com.cyratra.yz_duivoice.Utils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtils {

    private static final Pattern CLOCK = Pattern.compile("(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?");
    private static final Pattern DURATION =
            Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?");
    private static final Pattern DATE = Pattern.compile("(\\d{4})-?(\\d{2})-?(\\d{2})");

    /**
     * Length of a time in milliseconds: "00:01:30" and "PT1M30S" both give 90000. A time of day
     * gives the milliseconds since midnight ("08:00:00" gives 28800000), which is the same on
     * every day and in every time zone, so it also serves as an alarm's id.
     * @param time
     * @return
     */
    public static long getTime(String time) {
        String text = time.trim();
        Matcher clock = CLOCK.matcher(text);
        if (clock.matches()) {
            return (number(clock.group(1)) * 3600L + number(clock.group(2)) * 60L
                    + number(clock.group(3))) * 1000L;
        }
        Matcher duration = DURATION.matcher(text);
        if (duration.matches()) {
            long millis = number(duration.group(1)) * 86400000L
                    + number(duration.group(2)) * 3600000L
                    + number(duration.group(3)) * 60000L;
            if (duration.group(4) != null) {
                millis += Math.round(Double.parseDouble(duration.group(4)) * 1000);
            }
            return millis;
        }
        return 0;
    }

    /**
     * The moment of a date and a time of day, in milliseconds since 1970 (UTC):
     * ("20240305", "08:30:00") gives 5 March 2024 at 08:30 local time.
     * @param date
     * @param time
     * @return
     */
    public static long getTime(String date, String time) {
        Matcher day = DATE.matcher(date.trim());
        Matcher clock = CLOCK.matcher(time.trim());
        if (!day.matches() || !clock.matches()) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set((int) number(day.group(1)), (int) number(day.group(2)) - 1, (int) number(day.group(3)),
                (int) number(clock.group(1)), (int) number(clock.group(2)), (int) number(clock.group(3)));
        return calendar.getTimeInMillis();
    }

    /**
     * The moment of a time of day on the current day, in milliseconds since 1970 (UTC). A time
     * that has already passed today is not moved to tomorrow.
     * @param time
     * @return
     */
    public static long getCurrTime(String time) {
        Matcher clock = CLOCK.matcher(time.trim());
        if (!clock.matches()) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, (int) number(clock.group(1)));
        calendar.set(Calendar.MINUTE, (int) number(clock.group(2)));
        calendar.set(Calendar.SECOND, (int) number(clock.group(3)));
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A matched group as a number; a group that did not take part counts as 0.
     */
    private static long number(String group) {
        return group == null ? 0 : Long.parseLong(group);
    }
}
