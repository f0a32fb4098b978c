/*
 * Calls YZCommandApiObserver.onCall with a command topic and its JSON payload, as the SDK would,
 * after registering the handler factories by hand. It then checks what reached the remote, the
 * player, the package manager or the AudioManager. By default the open-API app declines every
 * command, so the app's own handler runs; when that app takes a command, the handler is skipped.
 * volumeAfter resets the remote's volume before each volume command, so every case starts from a
 * known level. The SDK is not ready, so no test relies on a spoken reply.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.command;

import static com.cyratra.standin.StandInApplication.openApi;
import static com.cyratra.standin.StandInApplication.player;
import static com.cyratra.standin.StandInApplication.remote;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.cyratra.standin.StandInApplication;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.voiceParse.semanticParse.message.handler.CommandHandlerFactoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Commands as the SDK hands them to the app's command observer, ending at the device's
 * remote-control service (its stand-in): volume forms, reminders, sources, opening apps, mute
 * mode, screen, shutdown.
 * The SDK is not ready here, so spoken replies are dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CommandRulesTest {

    /**
     * Topic of the volume command; its payload carries intentName and a volume string.
     */
    private static final String VOLUME = "DUI.MediaController.SetVolume";

    @Before
    public void setUp() {
        StandInApplication.idle();
        // regist() registers these once the SDK's agent exists.
        CommandHandlerFactoryManager.getInstance().registerMessageHandler();
        // The open-API app declines commands unless a test says otherwise, so the app's handlers
        // run.
        openApi.takeActions = false;
    }

    private void command(String topic, String payload) {
        YZCommandApiObserver.getInstance().onCall(topic, payload);
    }

    /**
     * Returns the remote's volume after one set-volume command from the given start; only the
     * volume slot varies.
     */
    private int volumeAfter(int start, String volume) {
        remote.volume = start;
        command(VOLUME, "{\"intentName\":\"设置音量\",\"volume\":\"" + volume + "\"}");
        return remote.volume;
    }

    @Test
    public void volumeFormsSetRaiseOrLower() {
        // From 50: a plain number sets the level (35), and so does a percentage (40% gives 40).
        // +10 raises to 60 and -10% lowers to 40, so a percent sign means points on the 0–100
        // scale. A bare + or - steps by one (51, 49). max gives 100 and min gives 0.
        assertEquals(35, volumeAfter(50, "35"));
        assertEquals(40, volumeAfter(50, "40%"));
        assertEquals(60, volumeAfter(50, "+10"));
        assertEquals(40, volumeAfter(50, "-10%"));
        assertEquals(51, volumeAfter(50, "+"));
        assertEquals(49, volumeAfter(50, "-"));
        assertEquals(100, volumeAfter(50, "max"));
        assertEquals(0, volumeAfter(50, "min"));
    }

    @Test
    public void volumeOutOfRangeOrUnknownLeavesTheVolume() {
        // Values whose result would fall outside 0–100 (150, or +200% from 50) leave the volume as
        // it was, as does text that is not a volume form.
        assertEquals(50, volumeAfter(50, "150"));
        assertEquals(50, volumeAfter(50, "+200%"));
        assertEquals(50, volumeAfter(50, "loud"));
        remote.volume = 50;
        // A payload without intentName is not handled, even with a valid volume.
        command(VOLUME, "{\"volume\":\"35\"}");
        assertEquals(50, remote.volume);
    }

    @Test
    public void commandTakenByTheOpenApiAppSkipsTheHandler() {
        // With the command taken by the open-API app, the handler never runs: the volume stays 50
        // and that app receives the payload with "35".
        openApi.takeActions = true;
        assertEquals(50, volumeAfter(50, "35"));
        assertTrue(openApi.actions.get(openApi.actions.size() - 1).contains("\"35\""));
    }

    @Test
    public void reminderInsertSetsTheAlarmAndRemoveDeletesIt() {
        // extra is a JSON string inside the payload, hence the doubled escapes. Insert stores the
        // alarm under its vid as timestamp, repeat and event. Remove needs only the vid.
        String content = "{\\\"content\\\":[{\\\"vid\\\":\\\"r1\\\",\\\"timestamp\\\":\\\"1709627400\\\","
                + "\\\"repeat\\\":\\\"W1\\\",\\\"event\\\":\\\"开会\\\",\\\"time\\\":\\\"08:30:00\\\"}]}";
        command("ai.dui.dskdm.reminder.insert",
                "{\"intentName\":\"创建提醒\",\"skillId\":\"s1\",\"extra\":\"" + content + "\"}");
        assertArrayEquals(new String[]{"1709627400", "W1", "开会"}, remote.alarms.get("r1"));

        command("ai.dui.dskdm.reminder.remove",
                "{\"intentName\":\"删除提醒\",\"extra\":\"{\\\"content\\\":[{\\\"vid\\\":\\\"r1\\\"}]}\"}");
        assertFalse(remote.alarms.containsKey("r1"));
    }

    @Test
    public void reminderWithoutVidOrContentSetsNoAlarm() {
        // An entry without a vid and an empty content array both add nothing. Sizes are compared
        // because the alarm map may already hold entries.
        int before = remote.alarms.size();
        command("ai.dui.dskdm.reminder.insert",
                "{\"intentName\":\"创建提醒\",\"extra\":\"{\\\"content\\\":[{\\\"timestamp\\\":\\\"1709627400\\\"}]}\"}");
        command("ai.dui.dskdm.reminder.insert",
                "{\"intentName\":\"创建提醒\",\"extra\":\"{\\\"content\\\":[]}\"}");
        assertEquals(before, remote.alarms.size());
    }

    @Test
    public void deviceControlSwitchesSourceAndPlayback() {
        // OpenSD sets the remote's flag to 1, PlayFavorite sets it to 6 and starts playback, and
        // PauseMusic stops playback.
        command("cyratra.device.control", "{\"intentName\":\"OpenSD\"}");
        assertEquals(1, remote.flag);
        command("cyratra.device.control", "{\"intentName\":\"PlayFavorite\"}");
        assertEquals(6, remote.flag);
        assertTrue(remote.playing);
        command("cyratra.device.control", "{\"intentName\":\"PauseMusic\"}");
        assertFalse(remote.playing);
    }

    @Test
    public void openAppByNameFallsBackToTheLauncherLabels() {
        // Registers one activity with a MAIN filter, an application label that contains 音乐, and a
        // MAIN plus LAUNCHER filter, so the launcher query can find it.
        StandInApplication app = (StandInApplication) YZ_DUIVoiceApplication.getApplication();
        ComponentName music = new ComponentName("com.example.music", "com.example.music.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(music);
        pm.addIntentFilterForActivity(music, new IntentFilter(Intent.ACTION_MAIN));
        pm.getInternalMutablePackageInfo("com.example.music").applicationInfo.nonLocalizedLabel = "QQ音乐";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(music, launcher);

        // the player can't open it: the launcher label that holds the name is started
        command("cyratra.device.control", "{\"intentName\":\"OpenApp\",\"appName\":\"音乐\"}");
        // The name first goes to the player, which records it but cannot open it. The app then
        // searches launcher labels for one containing the name, and 音乐 matches the label as a
        // substring.
        assertEquals("音乐", player.openedApps.get(player.openedApps.size() - 1));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.music", started.getComponent().getPackageName());

        // no label holds the name: nothing is started
        command("cyratra.device.control", "{\"intentName\":\"OpenApp\",\"appName\":\"地图\"}");
        // getNextStartedActivity removed the earlier start, so null here means that 地图, which
        // matches no label, started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void muteModeMutesAndUnmutesMusicOnly() {
        AudioManager audio = (AudioManager) YZ_DUIVoiceApplication.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        // Meeting mode leaves music unmuted. Mute mode mutes STREAM_MUSIC only and leaves
        // STREAM_ALARM untouched. Closing the mode unmutes music.
        command("DUI.System.Sounds.OpenMode", "{\"intentName\":\"系统控制\",\"mode\":\"会议模式\"}");
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        command("DUI.System.Sounds.OpenMode", "{\"intentName\":\"系统控制\",\"mode\":\"静音模式\"}");
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_ALARM));
        command("DUI.System.Sounds.CloseMode", "{\"intentName\":\"系统控制\",\"mode\":\"静音模式\"}");
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void screenAndShutdown() {
        // Closing and opening the screen set the remote's screenOn flag.
        command("DUI.System.Display.CloseScreen", "{\"intentName\":\"关闭屏幕\"}");
        assertFalse(remote.screenOn);
        command("DUI.System.Display.OpenScreen", "{\"intentName\":\"打开屏幕\"}");
        assertTrue(remote.screenOn);

        // The 关机 intent alone leaves power on; only the sys.确认 intent in the same skill turns the
        // power off.
        command("DUI.System.Shutdown", "{\"skillName\":\"中控\",\"intentName\":\"关机\"}");
        assertTrue(remote.power);
        command("DUI.System.Shutdown", "{\"skillName\":\"中控\",\"intentName\":\"sys.确认\"}");
        assertFalse(remote.power);
        // Power is turned back on so that later tests in this application see the device on.
        remote.power = true;
    }
}
