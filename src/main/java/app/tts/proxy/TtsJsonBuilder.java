/*
 * Serializes TTS parameters into JSON strings through JsonUtils builders. The local variant
 * produces one flat object. The cloud variant nests its voice and audio fields under "value",
 * beside a fixed "key" of cloudtts.
 */
package app.tts.proxy;

import org.json.JSONObject;

import app.prefs.JsonUtils;

public class TtsJsonBuilder {

    /**
     * The local form is a single flat object with no "key" field, unlike the cloud form.
     */
    public static String buildLocalTtsParams(String localUrl, String respath, String userId, int sampleRate, int localSampleRate) {
        return JsonUtils.newBuilder()
                .put("value", localUrl)
                .put("respath", respath)
                .put("userId", userId)
                .put("sampleRate", sampleRate)
                .put("localSampleRate", localSampleRate)
                .build()
                .toString();
    }

    public static String buildCloudTtsParams(
            String voiceId, String speed, String volume, String audioType, String style,
            String userId, int sampleRate, int localSampleRate, String phoneReturn) {

        JSONObject json = JsonUtils.newBuilder()
                .put("voiceId", voiceId)
                .put("speed", speed)
                .put("volume", volume)
                .put("audioType", audioType)
                .put("style", style)
                .put("sampleRate", sampleRate)
                .put("localSampleRate", localSampleRate)
                .put("userId", userId)
                .put("phoneReturn", phoneReturn)
                .build();

        // The inner object is put as a JSONObject rather than its string, so it serializes as a
        // nested object instead of an escaped string.
        return JsonUtils.newBuilder().put("key", "cloudtts")
                .put("value", json)
                .build()
                .toString();
    }
}
