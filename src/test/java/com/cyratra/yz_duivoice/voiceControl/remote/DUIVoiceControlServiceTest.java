/*
 * Builds the voice service with Robolectric, gets the DUIVoiceControl interface from the binder
 * that onBind returns, and calls it the way another app would. After each call the tests read back
 * what it left behind: the SPUtils store, the message observer's play state and the application's
 * UI flag. setUp runs before every test, so each test gets a newly created service. The SDK never
 * becomes ready here, so the tests check only what the service keeps on its own side.
 */
package com.cyratra.yz_duivoice.voiceControl.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyratra.standin.StandInApplication;
import com.cyratra.yz_duivoice.DUIVoiceControl;
import com.cyratra.yz_duivoice.Utils.SPUtils;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.message.YZMessageApiObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The DUIVoiceControl interface other apps call, served by the voice service, while the SDK is
 * not ready (the licence check refuses here): the wake word's rule, the settings it keeps, and
 * calls that need the SDK being dropped without harm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class DUIVoiceControlServiceTest {

    /**
     * The service as the DUIVoiceControl interface that Stub.asInterface returns for the binder
     * from onBind.
     */
    private DUIVoiceControl service;
    /**
     * The preference store where the service writes the wake word, its threshold and the wake-up
     * state, read back to see what was kept.
     */
    private SPUtils sp;

    @Before
    public void setUp() {
        StandInApplication.idle();
        // create() runs onCreate only, so the service is never started with an intent; onBind is
        // the only way in.
        DUIVoiceControlService created = Robolectric.buildService(DUIVoiceControlService.class).create().get();
        service = DUIVoiceControl.Stub.asInterface(created.onBind(new Intent("com.cyratra.voice_service")));
        sp = SPUtils.getInstance(YZ_DUIVoiceApplication.getApplication());
    }

    @Test
    public void mainWakeWordMustBeChineseOnly() throws Exception {
        // A word of Chinese characters only is accepted: the name goes to VOICE_NAME and the
        // threshold to VOICE_THRESHOLD.
        service.addMainWakeupWord("小爱同学", "", "0.25", "我在");
        assertEquals("小爱同学", sp.get("VOICE_NAME", ""));
        assertEquals("0.25", sp.get("VOICE_THRESHOLD", ""));

        // All three are dropped: Latin letters, a digit among Chinese characters, and an empty
        // threshold. The stored values stay those of the first call.
        service.addMainWakeupWord("hello", "", "0.3", "你好");
        service.addMainWakeupWord("小右2号", "", "0.3", "你好");
        service.addMainWakeupWord("小右小右", "", "", "你好");
        assertEquals("小爱同学", sp.get("VOICE_NAME", ""));
        assertEquals("0.25", sp.get("VOICE_THRESHOLD", ""));

        // checkname's range: U+4E00 and U+9FA4 pass and U+9FA5 fails, so the accepted block ends
        // at U+9FA4 inclusive.
        assertTrue(DUIVoiceControlService.checkname("\u4E00\u9FA4"));
        assertFalse(DUIVoiceControlService.checkname("\u9FA5"));
    }

    @Test
    public void settingsAreKeptBeforeTheSDKIsReady() throws Exception {
        // setDDSVersion returns false because the SDK is not ready, yet it stores the version, and
        // both version getters return it.
        assertFalse(service.setDDSVersion("V1"));
        assertEquals("V1", service.getDDSString(DUIVoiceControlService.GET_VOICE_DDS_VERSION));
        assertEquals("V1", service.getDDSString(DUIVoiceControlService.GET_DDS_VERSION));
        // Leaves the stored version at V2 afterwards.
        service.setDDSVersion("V2");

        // A numeric speed is kept, and the non-numeric "fast" that follows is ignored, so the
        // getter still gives 1.5.
        service.setDDSString(DUIVoiceControlService.VOICE_SET_SPEED, "1.5");
        service.setDDSString(DUIVoiceControlService.VOICE_SET_SPEED, "fast");
        assertEquals("1.5", service.getDDSString(DUIVoiceControlService.GET_VOICE_SPEED_VALUE));

        // The duplex mode reads back as the name FULL_DUPLEX. The half-duplex call after it leaves
        // half duplex stored.
        service.setDDSString(DUIVoiceControlService.SET_DDS_DUPLEX_MODE, DUIVoiceControlService.FULL_DUPLEX);
        assertEquals("FULL_DUPLEX", service.getDDSString(DUIVoiceControlService.GET_DDS_DUPLEX_MODE));
        service.setDDSString(DUIVoiceControlService.SET_DDS_DUPLEX_MODE, DUIVoiceControlService.HALF_DUPLEX);

        // SET_IS_PLAY drives the message observer's play state: "true" gives true, and "no" gives
        // false, so a false value need not be spelled "false".
        service.setDDSString(DUIVoiceControlService.SET_IS_PLAY, "true");
        assertTrue(YZMessageApiObserver.getInstance().getPlayState());
        service.setDDSString(DUIVoiceControlService.SET_IS_PLAY, "no");
        assertFalse(YZMessageApiObserver.getInstance().getPlayState());

        // getBoolean with the hide and show keys acts as a command: it sets the application's UI
        // flag, whatever boolean it returns.
        service.getBoolean(DUIVoiceControlService.HIDE_VOICE_DEFAULT_UI);
        assertFalse(YZ_DUIVoiceApplication.getApplication().getShowUIState());
        service.getBoolean(DUIVoiceControlService.SHOW_VOICE_DEFAULT_UI);
        assertTrue(YZ_DUIVoiceApplication.getApplication().getShowUIState());
    }

    @Test
    public void callsNeedingTheSDKAreDroppedUntilItIsReady() throws Exception {
        DDSControl ddsControl = DDSControl.getDDSControl();
        // Precondition for the whole test: the SDK is not initialised, so every call below meets
        // the not-ready path.
        assertFalse(ddsControl.isInitSDK());
        // Wake-up is stored as off, so the test can see that setWakeUp below does not change it.
        sp.put("VOICE_STUTE", false);

        // Each of these calls needs the SDK. The test passes only if none of them throws.
        service.speak("你好", "tts-1");
        service.setDDSString(DUIVoiceControlService.DDS_CONTROL_SEND_TEXT, "今天天气");
        service.setDDSString(DUIVoiceControlService.DDS_CONTROL_VOICE_STATE_TRUE, "我在");
        service.setDDSString(DUIVoiceControlService.DDS_CONTROL_VOICE_STATE_FALSE, "");
        service.voiceControl(0, "");
        service.updateVocabs(true, "设备名", "[\"台灯\"]");
        service.nativeResult("music.migu", "{\"count\":\"1\"}");
        service.setWakeUp(true, true);

        // After those calls the main wake word is still null from both the service and DDSControl,
        // the stored wake-up state is unchanged, and the SDK is still not initialised.
        assertNull(service.getMainWakeupWord());
        assertNull(ddsControl.getMainWakeupWords());
        assertFalse(sp.get("VOICE_STUTE", true));
        assertFalse(ddsControl.isInitSDK());
    }
}
