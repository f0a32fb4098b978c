/*
 * Feeds topics and JSON payloads to YZMessageApiObserver.onMessage, after registering the handler
 * factories by hand. It reads the results from the remote, the player, the open-API app, the
 * overlay view and DDSControl. Some effects run later on the main looper, so tests either advance
 * its clock with waitSeconds or call StandInApplication.idle before checking. setUp turns the
 * overlay on, has the open-API app answer TTS results, and clears the remote's canned replies.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.message;

import static com.cyratra.standin.StandInApplication.openApi;
import static com.cyratra.standin.StandInApplication.player;
import static com.cyratra.standin.StandInApplication.remote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

import com.cyratra.standin.StandInApplication;
import com.cyratra.yz_duivoice.R;
import com.cyratra.yz_duivoice.Utils.SoundPoolUtils;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler.MessageHandlerFactoryManager;
import com.cyratra.yz_duivoice.windowsView.view.VoiceMessageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Dialog messages as the SDK hands them to the app's message observer: wake-up and dialog end
 * (pause and resume the device, or the network-error sound), recognised and spoken text (overlay,
 * the other apps) and content playback codes for the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class MessageRulesTest {

    @Before
    public void setUp() {
        StandInApplication.idle();
        // regist() registers these once the SDK's agent exists.
        MessageHandlerFactoryManager.getInstance().registerMessageHandler();
        // The overlay is on, so the text it shows can be checked.
        YZ_DUIVoiceApplication.getApplication().setShowUIState(true);
        openApi.ttsResultAnswer = true;
        // Cleared so that a canned reply from one test cannot match a message in another.
        remote.replies.clear();
    }

    private void message(String topic, String payload) {
        YZMessageApiObserver.getInstance().onMessage(topic, payload);
    }

    /**
     * Advances the main looper's clock by the given seconds and runs everything that falls due.
     * The tests use 60 s to cover the delayed work they wait for.
     */
    private static void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Gives null on an empty list, so a missing record fails assertEquals instead of throwing.
     */
    private static String last(List<String> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Test
    public void wakeupPausesThePlayingDeviceAndDialogEndResumesIt() {
        remote.playing = true;
        remote.screenOn = false;
        int playerWakes = player.wakeCount;
        int apiWakes = openApi.wakeCount;

        // A wake-up result pauses the playing remote and turns its screen on. It counts one wake
        // at both the player and the open-API app, and DDSControl reports woken.
        message("sys.wakeup.result", "{\"word\":\"你好小右\"}");
        assertFalse(remote.playing);
        assertTrue(remote.screenOn);
        assertEquals(playerWakes + 1, player.wakeCount);
        assertEquals(apiWakes + 1, openApi.wakeCount);
        assertTrue(DDSControl.getDDSControl().getIsWakeup());

        // Dialog end clears the woken flag but does not resume at once. Only after 60 s of looper
        // time is the remote playing again, with VOICE_END as the last status at both apps.
        message("sys.dialog.end", "{\"reason\":\"normal\"}");
        assertFalse(DDSControl.getDDSControl().getIsWakeup());
        assertFalse(remote.playing);
        waitSeconds(60);
        assertTrue(remote.playing);
        assertEquals("VOICE_END", last(player.statuses));
        assertEquals("VOICE_END", last(openApi.statuses));
    }

    @Test
    public void dialogEndOnNetworkErrorPlaysTheSoundAndDoesNotResume() throws Exception {
        remote.playing = false;
        // With the play state set and this errId, the dialog end plays the network-error sound and
        // leaves the remote paused even after the delay.
        YZMessageApiObserver.getInstance().setPlayState(true);
        message("sys.dialog.end", "{\"errId\":\"071303\"}");
        waitSeconds(60);
        assertFalse(remote.playing);
        // The sound pool is a private field of SoundPoolUtils, read by reflection so that
        // Robolectric's shadow can tell whether the resource was played.
        Field pool = SoundPoolUtils.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        SoundPool sounds = (SoundPool) pool.get(SoundPoolUtils.getInstance());
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.media_net_err));
        // Reset, because the observer comes from getInstance and keeps its state for later tests.
        YZMessageApiObserver.getInstance().setPlayState(false);
    }

    @Test
    public void spokenTextIsShownAndOfferedToBothApps() {
        // Spoken text is shown in the overlay once the looper runs, and both apps receive it with
        // the prefix "1:".
        message("context.output.text", "{\"text\":\"今天晴，二十度\"}");
        StandInApplication.idle();
        assertEquals("今天晴，二十度", ((VoiceMessageView) VoiceMessageView.createMessageView()).getMsg());
        assertEquals("1:今天晴，二十度", last(openApi.ttsResults));
        assertEquals("1:今天晴，二十度", last(player.ttsTexts));

        // a message without text offers nothing again
        int offered = openApi.ttsResults.size();
        // A message without text adds nothing to the open-API app's record.
        message("context.output.text", "{}");
        StandInApplication.idle();
        assertEquals(offered, openApi.ttsResults.size());
    }

    @Test
    public void finalRecognisedTextDecidesWhoGoesOn() {
        // the device's player understands it itself: the dialog is not the app's
        remote.replies.put("VOICE_INPUT_TEXT:暂停", "好的");
        // A canned remote reply for VOICE_INPUT_TEXT:暂停 means the player answers the text itself,
        // so next turns false.
        message("context.input.text", "{\"text\":\"暂停\",\"eof\":1}");
        assertFalse(DDSControl.getDDSControl().isNext());

        // otherwise the open-API app's answer decides
        int offered = openApi.ttsResults.size();
        // Partial text (eof 0) is not offered. Final text (eof 1) is offered with the prefix "0:",
        // next turns true, and the overlay shows it after idle.
        message("context.input.text", "{\"text\":\"放\",\"eof\":0}");
        assertEquals(offered, openApi.ttsResults.size());
        message("context.input.text", "{\"text\":\"放首歌\",\"eof\":1}");
        assertEquals("0:放首歌", last(openApi.ttsResults));
        assertTrue(DDSControl.getDDSControl().isNext());
        StandInApplication.idle();
        assertEquals("放首歌", ((VoiceMessageView) VoiceMessageView.createMessageView()).getMsg());
    }

    @Test
    public void contentPlaybackCodes() {
        // Intent and skillName pairs with the mediaType each should give. 播放电台 gives 8 or 4
        // depending on the skillName. 播放广告 expects -1, the reset value, meaning no code is set.
        String[][] cases = {
                {"{\"intentName\":\"播放笑话\"}", "1"},
                {"{\"intentName\":\"播放戏曲\"}", "3"},
                {"{\"intentName\":\"播放电台\",\"skillName\":\"FM广播电台\"}", "8"},
                {"{\"intentName\":\"播放电台\",\"skillName\":\"电台\"}", "4"},
                {"{\"intentName\":\"播放儿歌\"}", "10"},
                {"{\"intentName\":\"播放广告\"}", "-1"},
        };
        for (String[] c : cases) {
            // Reset before each case, so a code left over from the case before cannot pass.
            player.mediaType = -1;
            message("context.widget.media", c[0]);
            waitSeconds(60);
            assertEquals(c[0], Integer.parseInt(c[1]), player.mediaType);
        }
        // mediaData holds the payload of the last case that set a code; the unmatched 播放广告 after
        // it left mediaData unchanged.
        assertEquals("{\"intentName\":\"播放儿歌\"}", player.mediaData);
    }
}
