/*
 * Sets the Logger level to WARN and logs through every method name at debug, info, default and
 * warn levels, then reads Robolectric's ShadowLog for tag "T" and expects exactly the three
 * warnings. Lowering the level to DEBUG then lets debug through. The level set by the static
 * setLevel outlives the test, so resetLevel puts INFO back after each test.
 */
package app.bus2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The SDK's logger writes only what its level lets through, whichever name the caller uses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {

    @After
    public void resetLevel() {
        Logger.setLevel(Log.INFO);
    }

    @Test
    public void levelGatesEachNameAndLogObjects() {
        Logger.setLevel(Log.WARN);
        Logger.d("T", "hidden");
        Logger.info("T", "hidden");
        Logger.logObjects(Logger.getDefaultLevel(), "T", "hidden");
        Logger.w("T", "shown", 1);
        Logger.logWarn("T", "shown", 2);
        Logger.logObjects(Log.WARN, "T", "shown", 3);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(3, logs.size());
        // The message is the arguments joined with a leading space before each, so "shown" and 1
        // become " shown 1".
        assertEquals(" shown 1", logs.get(0).msg);
        assertEquals(Log.WARN, logs.get(2).type);

        Logger.setLevel(Log.DEBUG);
        Logger.debug("D", "now", "shown");
        assertEquals(" now shown", ShadowLog.getLogsForTag("D").get(0).msg);
    }
}
