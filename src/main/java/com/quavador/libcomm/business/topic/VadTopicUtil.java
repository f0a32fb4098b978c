/*
 * Publishes voice activity detection commands, settings and results on a BusClient. Start, stop,
 * enable, disable and the timeout notices go out as bare topics with no payload. Pause time,
 * timeout and volume each carry a single numeric field, and state and raw PCM report what the
 * detector produced. Every method is a no-op on a null client, and PCM output can also be switched
 * off by a DebugConfig flag.
 */
package com.quavador.libcomm.business.topic;

import app.prefs.JsonUtils;
import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.config.DebugConfig;

public class VadTopicUtil {

    public static void publishKillVadTimeout(BusClient client, boolean enable) {
        if (client == null) {
            return;
        }
        // The boolean is sent under kill_status on command.kill.vadtimeout.
        client.publish("command.kill.vadtimeout",
                StringUtils.withKey(enable, JsonUtils.newBuilder(), "kill_status"));
    }

    public static void publishLocalKeysVadEnable(BusClient client, String enable) {
        if (client == null) {
            return;
        }
        // enable is a string here, not a boolean, so the payload carries whatever text the caller
        // passes.
        client.publish("local_keys.vad.enable", StringUtils.of("enable", enable));
    }

    public static void publishLocalVadMaxTimeout(BusClient client) {
        if (client == null) {
            return;
        }
        client.publish("local_vad.max_timeout");
    }

    public static void publishLocalVadPcm(BusClient client, byte[] bs) {
        if (client == null) {
            return;
        }
        // This flag only suppresses the audio frames; the state, volume and timeout topics still
        // go out.
        if (DebugConfig.DEBUG_DISABLE_PUBLISH_VAD_PCM) {
            return;
        }
        // The byte array is handed to publish directly instead of inside a JSON payload.
        client.publish("local_vad.pcm", bs);
    }

    public static void publishLocalVadState(BusClient client, String state) {
        if (client == null) {
            return;
        }
        client.publish("local_vad.state", StringUtils.of("state", state));
    }

    public static void publishLocalVadTimeout(BusClient client) {
        if (client == null) {
            return;
        }
        client.publish("local_vad.timeout");
    }

    public static void publishLocalVadVolume(BusClient client, float volume) {
        if (client == null) {
            return;
        }
        // The float volume is sent under the key volume.
        client.publish("local_vad.volume",
                JsonUtils.newBuilder().put("volume", volume).build());
    }

    public static void publishVadDisable(BusClient client) {
        if (client == null) {
            return;
        }
        client.publish("local_vad.disable");
    }

    public static void publishVadEnable(BusClient client) {
        if (client == null) {
            return;
        }
        client.publish("local_vad.enable");
    }

    public static void publishVadSetPauseTime(BusClient client, long valueOf) {
        if (client == null) {
            return;
        }
        // The long value is sent under pausetime. The code does not define its unit.
        client.publish("local_vad.setpausetime",
                JsonUtils.newBuilder().put("pausetime", valueOf).build());
    }

    public static void publishVadSetTimeOut(BusClient client, long value) {
        if (client == null) {
            return;
        }
        // The long value is sent under the key timeout.
        client.publish("local_vad.settimeout",
                JsonUtils.newBuilder().put("timeout", value).build());
    }

    public static void publishVadStart(BusClient client) {
        if (client == null) {
            return;
        }
        client.publish("local_vad.start");
    }

    public static void publishVadStop(BusClient client) {
        if (client == null) {
            return;
        }
        client.publish("local_vad.stop");
    }

}
