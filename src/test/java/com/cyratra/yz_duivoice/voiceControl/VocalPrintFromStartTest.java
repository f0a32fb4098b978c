package com.cyratra.yz_duivoice.voiceControl;

import static org.junit.Assert.assertEquals;

import com.cyratra.yz_duivoice.AppFromStart;
import com.cyratra.yz_duivoice.Utils.DDSUtils;
import com.quavador.dui.dds.agent.renrilio.RenrilioListener;
import com.quavador.libbase.export.bean.RenrilioIntent;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dms.BusProbe;
import app.renrilio.RenrilioNodeTest;

/**
 * Voiceprint, from the app's start behind the licence check: VocalPrintControl starts a
 * registration at the SDK's voiceprint node, the wake word's audio registers the voice, and the
 * model query then lists its user. The test gives the audio as the wake-up engine cuts it for the
 * voiceprint (the engine's stand-in cuts none).
 */
public class VocalPrintFromStartTest extends AppFromStart {

    @Test
    public void wakeWordVoiceIsRegisteredAndListed() throws Exception {
        startBehindTheCheck(server);
        probe = new BusProbe();
        probe.start();
        final List<String> states = new CopyOnWriteArrayList<>();
        VocalPrintControl vocalPrint = VocalPrintControl.getInstance();
        vocalPrint.setRenrilioListener(new RenrilioListener() {
            @Override
            public void onState(String state) {
                states.add(state);
            }

            @Override
            public void onResults(String result) {
            }

            @Override
            public void onError(String error) {
            }
        });

        vocalPrint.start(DDSUtils.createRenrilioIntent(RenrilioIntent.Action.REGISTER, 1, 1, 8f, "你好小乐"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return states.toString().contains("RegisterStart");
            }
        }, 10000);
        // the device's microphone array: the cut comes as type-length-value records, PCM as type 1
        byte[] pcm = RenrilioNodeTest.voice(130, true);
        probe.publish("local_renrilio.pcm", ByteBuffer.allocate(8 + pcm.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(1).putInt(pcm.length).put(pcm).array());
        probe.publish("local_wakeup.renrilio_result", "{\"wakeupWord\":\"你好小乐\"}");

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return states.toString().contains("\"option\":\"Register\"");
            }
        }, 30000);
        JSONObject mode = new JSONObject(vocalPrint.getMode());
        assertEquals("userId", mode.getJSONArray("models").getJSONObject(0).getString("userId"));
    }
}
