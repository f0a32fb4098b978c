/*
 * Reads the current TTS custom audio, style, speaker, speed and volume from the local TTS service
 * over the bus. The string getters return the raw reply. The numeric getters parse it and fall
 * back to 0 when there is no client or the reply is null or empty.
 */
package com.quavador.libcomm.business.call;

import android.text.TextUtils;

import com.quavador.dui.BusClient;

public class TtsCallUtil {

    public static final String CALL_TTS_GET_CUSTOMAUDIO = "/local_tts/getCustomAudio";
    public static final String CALL_TTS_GET_SPEAKER = "/local_tts/getspeaker";
    public static final String CALL_TTS_GET_SPEED = "/local_tts/getspeed";
    public static final String CALL_TTS_GET_STYLE = "/local_tts/getStyle";
    public static final String CALL_TTS_GET_VOLUME = "/local_tts/getvolume";

    public static String callGetCustomAudio(BusClient busClient) {
        if (busClient == null) {
            return "";
        }
        return busClient.call(CALL_TTS_GET_CUSTOMAUDIO)
                .getStringResult();
    }

    public static String callGetStyle(BusClient busClient) {
        if (busClient == null) {
            return "";
        }
        return busClient.call(CALL_TTS_GET_STYLE)
                .getStringResult();
    }

    public static String callGetspeaker(BusClient busClient) {
        if (busClient == null) {
            return "";
        }
        return busClient.call(CALL_TTS_GET_SPEAKER)
                .getStringResult();
    }

    /**
     * Float.valueOf throws NumberFormatException on non-numeric text. A reply of "1.2" gives 1.2f,
     * and an empty reply gives 0.
     */
    public static float callGetspeed(BusClient busClient) {
        if (busClient == null) {
            return 0;
        }
        String result = busClient.call(CALL_TTS_GET_SPEED).getStringResult();
        return !TextUtils.isEmpty(result) ? Float.valueOf(result) : 0;
    }

    /**
     * Integer.valueOf accepts only whole numbers, so a reply of "50" gives 50 but "50.0" throws
     * NumberFormatException.
     */
    public static int callGetvolume(BusClient busClient) {
        if (busClient == null) {
            return 0;
        }
        String result = busClient.call(CALL_TTS_GET_VOLUME).getStringResult();
        return !TextUtils.isEmpty(result) ? Integer.valueOf(result) : 0;
    }
}
