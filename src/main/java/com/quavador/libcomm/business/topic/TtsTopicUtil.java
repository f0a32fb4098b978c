package com.quavador.libcomm.business.topic;

import android.text.TextUtils;

import app.prefs.JsonUtils;
import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TtsTopicUtil {

    // publishes null when the value is not a valid JSON array
    public static void publishSetCustomAudio(BusClient client, String value) {
        // Every method in this class starts with this guard, so a missing client turns the call
        // into a silent no-op instead of a NullPointerException.
        if (client == null) {
            return;
        }
        JSONArray array = null;
        try {
            array = new JSONArray(value);
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
        client.publish("command://sys.tts.setCustomAudio", array);
    }

    public static void publishSetMode(BusClient client, String value) {
        if (client == null) {
            return;
        }
        // The caller's string goes out unchanged under the key value.
        client.publish("command://sys.tts.setmode", StringUtils.of("value", value));
    }

    public static void publishSetPhoneReturn(BusClient client, boolean enable) {
        if (client == null) {
            return;
        }
        // withKey takes the value, a builder and the key. Here the boolean goes under
        // ttsPhoneReturn in a fresh builder, and the same pattern recurs throughout these classes.
        client.publish("phone_set_return_tts",
                StringUtils.withKey(enable, JsonUtils.newBuilder(), "ttsPhoneReturn"));
    }

    public static void publishSetServer(BusClient client, String value) {
        if (client == null) {
            return;
        }
        client.publish("command://sys.tts.setserver",
                StringUtils.of("tts_server", value));
    }

    public static void publishSetSpeaker(BusClient client,
                                         String value,
                                         String resPath,
                                         String userId) {
        if (client == null) {
            return;
        }
        // value and resPath go in through jsonBuilder, and userId is appended to the same builder
        // before build, so the payload has exactly these three keys.
        client.publish("command://sys.tts.setspeaker",
                StringUtils.jsonBuilder("value", value, "resPath", resPath)
                        .put("userId", userId).build());
    }

    /**
     * This overload publishes the caller's JSONObject on the same setspeaker topic without
     * rebuilding it. It does not check the object for null.
     */
    public static void publishSetSpeaker(BusClient busClient, JSONObject mSpeaker) {
        if (busClient == null) {
            return;
        }
        busClient.publish("command://sys.tts.setspeaker", mSpeaker);
    }

    public static void publishSetSpeed(BusClient client, String type, float value) {
        if (client == null) {
            return;
        }
        // The float speed goes under value and the caller's type string under type.
        client.publish("command://sys.tts.setspeed",
                JsonUtils.newBuilder().put("value", value).put("type", type).build());
    }

    public static void publishSetStream(BusClient client, int streamType) {
        if (client == null) {
            return;
        }
        client.publish("command://sys.tts.setstream",
                StringUtils.withKey(streamType, JsonUtils.newBuilder(), "streamType"));
    }

    public static void publishSetStyle(BusClient client, String style, String action) {
        if (client == null) {
            return;
        }
        client.publish("command://sys.tts.setstyle",
                StringUtils.of("style", style, "action", action));
    }

    public static void publishSetUsage(BusClient client, int audioStreamType, int audioContentType) {
        if (client == null) {
            return;
        }
        // The parameter names and the key names differ here. audioStreamType is sent under usage
        // and audioContentType under contentType, so keep this mapping when editing.
        client.publish("command://sys.tts.setusage",
                StringUtils.withKey(audioContentType,
                        JsonUtils.newBuilder().put("usage", audioStreamType), "contentType"));
    }

    public static void publishSetVolume(BusClient client, String type, int value) {
        if (client == null) {
            return;
        }
        // The int volume goes under value, after type has been put into the builder.
        client.publish("command://sys.tts.setvolume",
                StringUtils.withKey(value, JsonUtils.newBuilder().put("type", type), "value"));
    }

    public static void publishShutup(BusClient client, String ttsId) {
        if (client == null) {
            return;
        }
        // publishShutupFormTts sends the same single-key ttsId payload, but on the separate topic
        // shutup_tts.
        client.publish("shutup", StringUtils.of("ttsId", ttsId));
    }

    public static void publishShutupFormTts(BusClient client, String ttsId) {
        if (client == null) {
            return;
        }
        client.publish("shutup_tts", StringUtils.of("ttsId", ttsId));
    }

    public static void publishSpeak(BusClient client, String text, int priority, String ttsId,
                                    int audiofocus, String type) {
        if (client == null) {
            return;
        }
        // A null or empty type falls back to text. For example, publishSpeak(c, "hi", 1, "id", 0,
        // null) publishes type text.
        if (TextUtils.isEmpty(type)) {
            type = "text";
        }
        client.publish("speak", JsonUtils.newBuilder()
                .put("text", text)
                .put("priority", priority)
                .put("ttsId", ttsId)
                .put("audiofocus", audiofocus)
                .put("type", type)
                .build());
    }

    public static void publishSyncCloudtts(BusClient client) {
        if (client == null) {
            return;
        }
        // The request goes out with a topic only and no payload.
        client.publish("command://sys.tts.sync_cloudtts");
    }

    public static void publishSysTtsBegin(BusClient client, String text, String ttsId) {
        if (client == null) {
            return;
        }
        client.publish("sys.tts.begin", StringUtils.of("text", text, "ttsId", ttsId));
    }


    public static void publishSysTtsEnd(BusClient client, String text, String ttsId, int status) {
        if (client == null) {
            return;
        }
        // The int status is added under status to a builder that already holds text and ttsId.
        client.publish("sys.tts.end",
                StringUtils.withKey(status, StringUtils.jsonBuilder("text", text, "ttsId", ttsId),
                        "status"));
    }


    public static void publishTtsCtrl(BusClient client,
                                      String ctrl,
                                      String text,
                                      String ssml,
                                      String speakUrl,
                                      String mTtsId,
                                      JSONObject mTtsBean) {
        if (client == null) {
            return;
        }
        // SSML takes precedence when it is present. With ssml "<speak>hi</speak>" and text "hi",
        // the payload's text is the SSML and its type is ssml. With a null or empty ssml, the
        // plain text is sent with type text.
        boolean isSSML = !TextUtils.isEmpty(ssml);
        String speakText = isSSML ? ssml : text;

        // ttsId and cdmTtsStreamDataParams are added through buildJson after ctrl, text, type and
        // speakUrl. mTtsBean is passed through without a null check.
        client.publish("tts.ctrl", StringUtils.buildJson(
                StringUtils.jsonBuilder("ctrl",
                        ctrl,
                        "text",
                        speakText).put("type", isSSML ? "ssml" : "text")
                        .put("speakUrl", speakUrl),
                "ttsId",
                mTtsId,
                "cdmTtsStreamDataParams",
                mTtsBean));
    }

    public static void publishTtsError(BusClient client, String text, String ttsId, String msgParam,
                                       String errMsg, String errDetial) {
        if (client == null) {
            return;
        }
        // msgParam is sent under the key errId, errMsg under errMsg and errDetial under errDetial.
        // These key strings are what subscribers receive, so renaming them changes the payload.
        client.publish("sys.tts.error", StringUtils.buildJson(
                StringUtils.jsonBuilder("text",
                        text,
                        "ttsId",
                        ttsId).put("errId", msgParam),
                "errMsg",
                errMsg,
                "errDetial",
                errDetial));
    }

    public static void publishTtsMode(BusClient client, String ttsMode) {
        if (client == null) {
            return;
        }
        // The ttsMode string is published under the key mode.
        client.publish("sys.tts.mode", StringUtils.of("mode", ttsMode));
    }

    public static void publishTtsPhoneReturn(BusClient client, String mTtsPhoneReturn) {
        if (client == null) {
            return;
        }
        client.publish("sys.tts.phonereturn",
                StringUtils.of("ttsPhoneReturn", mTtsPhoneReturn));
    }

    public static void publishTtsReady(BusClient client, String mTtsVoiceName, String mTtsVolume,
                                       String mTtsSpeed) {
        if (client == null) {
            return;
        }
        // mTtsVoiceName is sent under voiceId. The volume and speed values stay strings rather
        // than numbers.
        client.publish("sys.tts.ready",
                StringUtils.jsonBuilder("voiceId", mTtsVoiceName, "volume", mTtsVolume)
                        .put("speed", mTtsSpeed).build());
    }

    public static void publishTtsState(BusClient client, String state) {
        if (client == null) {
            return;
        }
        // The state string is published under state on local_tts.state.
        client.publish("local_tts.state", StringUtils.of("state", state));
    }

    public static void publishTtsTimeout(BusClient client) {
        if (client == null) {
            return;
        }
        // The timeout notice carries no payload.
        client.publish("local_tts.timeout");
    }
}
