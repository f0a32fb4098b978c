/*
 * Calls YZNativeApiObserver.onQuery directly with a native-API name and a JSON slot string, the
 * way the SDK delivers them. It then reads what StandInApplication's player, remote and openApi
 * objects recorded. The observer parses a query only while DDSControl's next flag is true, so
 * setUp and tearDown set that flag around every test. Most queries are media.ctrl, built by
 * mediaCtrl from slot pairs. Track counts and list sizes are read before each action rather than
 * assumed, because these objects keep their state between queries.
 */
package com.cyratra.yz_duivoice.voiceParse.semanticParse.Native;

import static com.cyratra.standin.StandInApplication.openApi;
import static com.cyratra.standin.StandInApplication.player;
import static com.cyratra.standin.StandInApplication.remote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyratra.standin.StandInApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Native-API queries as the SDK hands them to the app's observer, ending at the player app and the
 * device's remote-control service (their stand-ins): music search, transport, play modes,
 * favourites, seeking with the slot times, and smart-home data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class NativeApiRulesTest {

    @Before
    public void setUp() {
        StandInApplication.idle();
        // The observer acts on a query only while this flag is true;
        // queryIsNotParsedWhenTheDialogIsNotTheApps relies on that.
        DDSControl.getDDSControl().setNext(true);
    }

    @After
    public void tearDown() {
        // Restored after every test, since one test sets it false on the DDSControl instance that
        // getDDSControl returns.
        DDSControl.getDDSControl().setNext(true);
    }

    /**
     * The slots argument is one or more "key":"value" pairs without braces; they are joined after
     * the media-control skillName into a single JSON object.
     */
    private void mediaCtrl(String slots) {
        YZNativeApiObserver.getInstance().onQuery("media.ctrl", "{\"skillName\":\"媒体控制\"," + slots + "}");
    }

    @Test
    public void musicSearchGoesToThePlayer() {
        // The slots land in the player's music array by position: song at index 1, singer at 2,
        // emotion at 4. Playback then starts.
        YZNativeApiObserver.getInstance().onQuery("music.migu",
                "{\"skillName\":\"音乐\",\"intentName\":\"播放音乐\",\"song\":\"青花瓷\",\"singer\":\"周杰伦\",\"emotion\":\"安静\"}");
        assertEquals("青花瓷", player.music[1]);
        assertEquals("周杰伦", player.music[2]);
        assertEquals("安静", player.music[4]);
        assertTrue(player.playing);
    }

    @Test
    public void seekUsesTheSlotTimes() {
        // Worked cases. The relative ISO time PT1M30S becomes 60+30 = 90 s = 90000 ms with mode 1.
        // The absolute 00:02:05 becomes 2*60+5 = 125 s = 125000 ms with mode 0. The relative clock
        // time 00:00:10 with 快退 becomes 10000 ms with mode 2. No time slot gives 0 ms with mode 3.
        mediaCtrl("\"intentName\":\"快进\",\"relativetime\":\"PT1M30S\"");
        assertEquals(90000, player.seekTime);
        assertEquals(1, player.seekMode);

        mediaCtrl("\"intentName\":\"快退\",\"absolutetime\":\"00:02:05\"");
        assertEquals(125000, player.seekTime);
        assertEquals(0, player.seekMode);

        mediaCtrl("\"intentName\":\"快退\",\"relativetime\":\"00:00:10\"");
        assertEquals(10000, player.seekTime);
        assertEquals(2, player.seekMode);

        mediaCtrl("\"intentName\":\"快进\"");
        assertEquals(0, player.seekTime);
        assertEquals(3, player.seekMode);
    }

    @Test
    public void transportAndPlayModes() {
        // Two steps forward and one back give a net move of one track from wherever the player
        // was.
        int track = player.track;
        mediaCtrl("\"intentName\":\"下一个\"");
        mediaCtrl("\"intentName\":\"下一个\"");
        mediaCtrl("\"intentName\":\"上一个\"");
        assertEquals(track + 1, player.track);

        // Opening shuffle sets play mode 1 to true, and closing single-track loop sets play mode 2
        // to false.
        mediaCtrl("\"intentName\":\"打开随机播放\"");
        mediaCtrl("\"intentName\":\"关闭单曲循环\"");
        assertEquals(Boolean.TRUE, player.playModes.get(1));
        assertEquals(Boolean.FALSE, player.playModes.get(2));

        // Stopping sets the player's playState to 3 and stops playback.
        mediaCtrl("\"intentName\":\"停止播放\"");
        assertEquals(3, player.playState);
        assertFalse(player.playing);
    }

    @Test
    public void favouriteIsSetOnlyWhenItDiffers() {
        // Cleared so that contains(11) reflects only the commands below; 11 is the value the
        // remote records for the current item.
        remote.favourites.clear();
        // The favourite is asked for twice, once by its own intent and once as a 播放控制 operate
        // slot, and it stays set. A repeat is not applied when the state already matches.
        mediaCtrl("\"intentName\":\"收藏\"");
        mediaCtrl("\"intentName\":\"播放控制\",\"operate\":\"收藏\"");
        assertTrue(remote.favourites.contains(11));
        // The second cancel finds the item already unfavourited and changes nothing.
        mediaCtrl("\"intentName\":\"取消收藏\"");
        mediaCtrl("\"intentName\":\"取消收藏\"");
        assertFalse(remote.favourites.contains(11));
    }

    @Test
    public void smartHomeDataGoesToThePlayerOnlyWhenTheOpenApiAppDeclines() throws Exception {
        String query = "{\"skillName\":\"智能家居\",\"device\":\"台灯\"}";
        int given = player.smartHomeData.size();
        // While the open-API app takes smart-home data, it records the API name and the player
        // receives nothing.
        openApi.takeSmartHomeData = true;
        YZNativeApiObserver.getInstance().onQuery("device.request", query);
        assertEquals(given, player.smartHomeData.size());
        assertEquals("device.request", openApi.smartHomeData.get(openApi.smartHomeData.size() - 1)[0]);

        // When the open-API app declines, the player receives the API name together with the
        // original slot JSON.
        openApi.takeSmartHomeData = false;
        YZNativeApiObserver.getInstance().onQuery("device.inform", query);
        String[] data = player.smartHomeData.get(player.smartHomeData.size() - 1);
        assertEquals("device.inform", data[0]);
        assertEquals("台灯", new JSONObject(data[1]).optString("device"));
    }

    @Test
    public void queryIsNotParsedWhenTheDialogIsNotTheApps() {
        int track = player.track;
        // With next false the query is dropped before any parsing, so the track does not move.
        DDSControl.getDDSControl().setNext(false);
        mediaCtrl("\"intentName\":\"下一个\"");
        assertEquals(track, player.track);
    }

    @Test
    public void queryWithoutSkillNameOrNotJsonDoesNothing() {
        int track = player.track;
        // A query without a skillName, and one that is not JSON, are both ignored without
        // throwing.
        YZNativeApiObserver.getInstance().onQuery("media.ctrl", "{\"intentName\":\"下一个\"}");
        YZNativeApiObserver.getInstance().onQuery("media.ctrl", "下一个");
        assertEquals(track, player.track);
    }
}
