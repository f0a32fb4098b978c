package com.cyratra.yz_duivoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyratra.standin.CloudDialogServer;
import com.cyratra.standin.StandInApplication;
import com.cyratra.yz_duivoice.voiceControl.DDSControl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import app.audio.AudioInTest.Mic;
import app.dms.BusProbe;

/**
 * A spoken dialog through the program as it joins itself, started as in {@link DialogFromStartTest}
 * and taken behind the licence check in test code: PCM read from the microphone (Robolectric's
 * AudioRecord) wakes the app on the product's main word (product.cfg in custom.zip), the app
 * listens, what is said next goes to the cloud dialog stand-in as a speech stream, and what is
 * queued there comes back: the recognised text is offered to the other apps, the reply is spoken
 * and shown. The app's mic type is 2: the recorder reads four interleaved
 * channels, the wake-up engine takes the first and passes it on as local_aec.pcm to VAD and ASR.
 */
public class VoiceDialogFromStartTest extends AppFromStart {

    private DUIVoiceControl voice;

    @After
    public void tearDown() throws Exception {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Syllables of 200 ms tone with 100 ms gaps, then 600 ms of silence, on 4 channels: the app's
     * mic type is 2 (four-microphone array), so the recorder reads 4 interleaved 16 kHz 16-bit
     * channels, and the wake-up engine takes the first one.
     */
    static byte[] utterance(int syllables) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int s = 0; s < syllables; s++) {
            for (int i = 0; i < 3200; i++) {
                short v = (short) (8000 * Math.sin(2 * Math.PI * 300 * i / 16000.0));
                for (int c = 0; c < 4; c++) {
                    out.write(v & 0xFF);
                    out.write((v >> 8) & 0xFF);
                }
            }
            out.write(new byte[1600 * 8], 0, 1600 * 8);
        }
        out.write(new byte[9600 * 8], 0, 9600 * 8);
        return out.toByteArray();
    }

    @Test
    public void voiceDialogFromPcm() throws Exception {
        final Mic mic = new Mic();
        ShadowAudioRecord.setSource(mic);
        voice = startBehindTheCheck(server);
        final OverlayRecorder overlay = new OverlayRecorder();
        probe = new BusProbe("sys.wakeup.result", "context.output.text");
        probe.start();
        // nothing has woken the app from the silent microphone
        assertTrue(!DDSControl.getDDSControl().getIsWakeup());

        // the main word said to the microphone wakes the app, which pauses the playing device
        StandInApplication.remote.playing = true;
        mic.say(utterance(4));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DDSControl.getDDSControl().getIsWakeup();
            }
        }, 30000);
        String wakeup = probe.next("sys.wakeup.result");
        assertNotNull("no sys.wakeup.result", wakeup);
        assertEquals("ni hao xiao le", new JSONObject(wakeup).optString("pinyin"));
        assertTrue(!StandInApplication.remote.playing);

        // after the wake-up the app listens: a speech stream opens at the cloud dialog, what is
        // said goes to it, and the reply queued there comes back
        server.enqueueReply(CloudDialogServer.messages("[{\"topic\":\"asr.speech.result\",\"text\":\"今天天气\","
                + "\"eof\":1},{\"topic\":\"dm.output\",\"skillId\":\"s1\",\"dm\":{"
                + "\"nlg\":\"今天晴\",\"shouldEndSession\":true}}]"));
        JSONObject streamStart = request(server, "recorder.stream.start");
        assertNotNull("no speech stream at the cloud dialog", streamStart);
        // the question
        mic.say(utterance(3));
        // its reply reaches the app (after the wake-up's greeting)
        JSONObject output = null;
        long deadline = System.currentTimeMillis() + 30000;
        while (output == null && System.currentTimeMillis() < deadline) {
            idle();
            output = probe.nextWhere("context.output.text", "text", "今天晴");
        }
        assertNotNull("no reply text from the SDK", output);
        assertTrue("no audio in the speech stream", server.audioBytes > 0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // what was recognised is offered to the open-API app and the player
                return StandInApplication.openApi.ttsResults.contains("0:今天天气")
                        && StandInApplication.player.ttsTexts.contains("0:今天天气")
                        && StandInApplication.player.ttsTexts.contains("1:今天晴")
                        && StandInApplication.openApi.ttsResults.contains("1:今天晴")
                        && overlay.shown.contains("今天晴")
                        // the dialog's end resumes the device
                        && StandInApplication.remote.playing;
            }
        }, 20000);
    }
}
