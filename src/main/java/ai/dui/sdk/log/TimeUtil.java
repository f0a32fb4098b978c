/*
 * Day strings for log file names, "yyyyMMdd" in the device's time zone, as Xlog names its files.
 */
package ai.dui.sdk.log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtil {

    public static String getDateString(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
    }

    /**
     * Whole days from one day string to the other: ("20240301", "20240305") gives 4. A string that
     * is not a day gives -1, so DateChecker keeps that file.
     */
    public static int getDayDiffer(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            long fromMs = format.parse(from).getTime();
            long toMs = format.parse(to).getTime();
            return (int) Math.round((toMs - fromMs) / (double) TimeUnit.DAYS.toMillis(1));
        } catch (ParseException e) {
            return -1;
        }
    }
}
