package com.cyratra.yz_duivoice.voiceParse.semanticParse.Native;

import static com.cyratra.standin.StandInApplication.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cyratra.standin.CloudDialogServer;
import com.cyratra.yz_duivoice.AppFromStart;
import com.cyratra.yz_duivoice.DUIVoiceControl;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * A music search from the cloud dialog, from the app's start behind the licence check: the SDK
 * hands the dialog's native API to the app's observer, which has the player (its stand-in) play the
 * song; the player's answer through the voice service goes back to the dialog as DM data.
 */
public class MusicFromStartTest extends AppFromStart {

    @Test
    public void musicSearchIsPlayedAndTheResultGoesBackToTheDialog() throws Exception {
        DUIVoiceControl voice = startBehindTheCheck(server);
        server.enqueueReply(CloudDialogServer.messages("[{\"topic\":\"dm.output\",\"skillId\":\"music\",\"skillName\":\"音乐\","
                + "\"dm\":{\"dataFrom\":\"native\",\"api\":\"music.migu\",\"intentName\":\"播放音乐\","
                + "\"param\":{\"song\":\"青花瓷\",\"singer\":\"周杰伦\"},\"shouldEndSession\":false}}]"));
        server.enqueueReply(CloudDialogServer.messages("[{\"topic\":\"dm.output\",\"skillId\":\"music\",\"dm\":{"
                + "\"nlg\":\"为你播放青花瓷\",\"shouldEndSession\":true}}]"));

        voice.setDDSString("DDS_CONTROL_SEND_TEXT", "播放周杰伦的青花瓷");

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.music != null;
            }
        }, 20000);
        assertEquals("青花瓷", player.music[1]);
        assertEquals("周杰伦", player.music[2]);

        // the player answers the search through the voice service
        voice.nativeResult("music.migu", "{\"count\":\"1\",\"title\":\"青花瓷\"}");
        JSONObject data = request(server, "dm.input.data");
        assertNotNull("no DM data at the cloud dialog", data);
        assertEquals("native://music.migu", data.optString("nativeApi"));
        assertEquals("青花瓷", data.getJSONObject("duiWidget").getJSONObject("extra").optString("title"));
    }
}
