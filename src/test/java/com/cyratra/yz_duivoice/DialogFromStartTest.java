package com.cyratra.yz_duivoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cyratra.standin.CloudDialogServer;
import com.cyratra.standin.StandInApplication;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import app.dms.BusProbe;

/**
 * A dialog through the program as it joins itself: the Application asks for the voice service,
 * the service starts DDSControl and the SDK, which waits behind the licence check; behind it (test
 * code delivers the check's success on the bus, as the daemon would receive it) the app registers
 * its observers, and a text turn goes to the cloud dialog stand-in and its reply back to the app,
 * which has the player speak it and shows it in its overlay.
 */
public class DialogFromStartTest extends AppFromStart {

    private DUIVoiceControl voice;

    @Test
    public void textDialogFromTheServiceIsAnsweredSpokenAndShown() throws Exception {
        voice = startBehindTheCheck(server);
        final OverlayRecorder overlay = new OverlayRecorder();
        probe = new BusProbe("context.output.text");
        probe.start();
        server.enqueueReply(CloudDialogServer.messages("[{\"topic\":\"dm.output\",\"skillId\":\"s1\",\"dm\":{"
                + "\"nlg\":\"今天晴\",\"shouldEndSession\":true}}]"));

        voice.setDDSString("DDS_CONTROL_SEND_TEXT", "今天天气");

        // the text goes to the cloud dialog
        JSONObject request = request(server, "nlu.input.text");
        assertNotNull("no text request at the cloud dialog", request);
        assertEquals("今天天气", request.optString("refText"));

        // the SDK gives the reply's text to the app (and speaks it itself: the product's
        // product.cfg enables TTS)
        String output = probe.next("context.output.text");
        assertNotNull("no reply text from the SDK", output);
        assertEquals("今天晴", new JSONObject(output).optString("text"));
        // the app has the player speak the reply (and tells the open API), and shows it in the overlay
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInApplication.player.ttsTexts.contains("1:今天晴")
                        && StandInApplication.openApi.ttsResults.contains("1:今天晴")
                        && overlay.shown.contains("今天晴");
            }
        }, 20000);
    }
}
