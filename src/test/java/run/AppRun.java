package run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyratra.standin.StandInApplication;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.remote.DUIVoiceControlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in its host as Android would, printing its log: the Application (with the other
 * apps it binds present) asks for the voice service, the service is created and started, and the
 * app runs for APP_RUN_SECONDS (default 20). README: "Start the app". Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AppRun {

    static {
        ShadowLog.stream = System.out;
    }

    @Test
    public void run() throws Exception {
        StandInApplication app = (StandInApplication) YZ_DUIVoiceApplication.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DUIVoiceControlService.class, started).create().startCommand(0, 1);
        String seconds = System.getenv("APP_RUN_SECONDS");
        long end = System.currentTimeMillis() + 1000L * (seconds == null ? 20 : Integer.parseInt(seconds));
        while (System.currentTimeMillis() < end) {
            StandInApplication.idle();
            Thread.sleep(100);
        }
    }
}
