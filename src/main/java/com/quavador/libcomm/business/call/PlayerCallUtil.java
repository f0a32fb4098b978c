/*
 * Sends an audio-focus notification with the action as an "action" pair; the reply is discarded,
 * and nothing is sent when busClient is null.
 */
package com.quavador.libcomm.business.call;

import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

public class PlayerCallUtil {

    public static void callPlayerAudioFocusNotify(BusClient busClient, String action) {
        if (busClient == null) {
            return;
        }
        busClient.call("/Agent/audio_focus/notify",
                StringUtils.of("action", action));
    }
}
