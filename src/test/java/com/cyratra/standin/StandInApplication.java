package com.cyratra.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.RemoteControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.VoiceControlAIDL;
import com.cyratra.yz_duivoice.voiceParse.semanticControl.VoiceOpenApiAIDL;

import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

/**
 * The app's Application with the three other apps present, as on a device: before the app starts,
 * their services are made known to the package manager under their actions and their stand-in
 * binders are handed to bindService; the data partition has free space (1 GiB), which the SDK
 * checks before unpacking its resources. The stand-ins are kept for the whole run, as the app's
 * own singletons keep the binders they were first given.
 */
public class StandInApplication extends YZ_DUIVoiceApplication {

    public static final PlayerStandIn player = new PlayerStandIn();
    public static final OpenApiStandIn openApi = new OpenApiStandIn();
    public static final RemoteControlStandIn remote = new RemoteControlStandIn();

    @Override
    public void onCreate() {
        // Each test builds a new Application; the app's binder holders were bound with the last one.
        forget(VoiceControlAIDL.class, "iVoiceControl");
        forget(VoiceOpenApiAIDL.class, "iVoiceControl");
        forget(RemoteControlAIDL.class, "iRemoteControl");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        register(new ComponentName("com.cyratra.migumsuic", "com.cyratra.migumsuic.RemoteControlService"),
                "com.cyratra.migumsuic.remotecontrol", player);
        register(new ComponentName("com.cyratra.voice", "com.cyratra.voice.OpenApiService"),
                "com.cyratra.voice.OpenApi_Service", openApi);
        register(new ComponentName("com.cyratra.remotecontrol", "com.cyratra.remotecontrol.RemoteControlService"),
                RemoteControlAIDL.ACTION, remote);
        super.onCreate();
    }

    private static void forget(Class<?> holder, String field) {
        try {
            Field f = holder.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void register(ComponentName component, String action, IBinder binder) {
        ShadowPackageManager pm = shadowOf(getPackageManager());
        pm.addServiceIfNotPresent(component);
        pm.addIntentFilterForService(component, new IntentFilter(action));
        // for the explicit intent the app makes from the action
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setComponent(component), component, binder);
    }

    /**
     * Delivers the pending service connections (and anything else posted to the main thread).
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
