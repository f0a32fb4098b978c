/*
 * Publishes speech recognition text results, LDM and dmmix outcomes, NLU output and upload records
 * over a BusClient. Each method returns without publishing when the client is null, and every null
 * JSONObject payload is replaced with an empty JSONObject. The upload helpers combine input and
 * output strings with of, and upload.asr also carries raw PCM bytes. All uploads except
 * upload.intent go through publishSticky; the rest use publish.
 */
package com.quavador.libcomm.business.topic;

import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

import org.json.JSONObject;

public class LdmTopicUtil {

    /**
     * Final results go on asr.speech.result, while the methods below put sentences, LDM results,
     * original text and plain text on separate asr.speech.* topics, so the method chosen decides
     * which subscribers see the data.
     */
    public static void publishAsrFinalSpeechRet(BusClient client, JSONObject data) {
        if (client == null) {
            return;
        }

        if (data == null) {
            data = new JSONObject();
        }
        client.publish("asr.speech.result", data);
    }

    public static void publishAsrFinalSpeechSentence(BusClient client, JSONObject data) {
        if (client == null) {
            return;
        }

        if (data == null) {
            data = new JSONObject();
        }
        client.publish("asr.speech.sentence", data);
    }

    /**
     * LDM-specific result topic, distinct from the final result sent by publishAsrFinalSpeechRet.
     */
    public static void publishAsrLdmSpeechRet(BusClient client, JSONObject data) {
        if (client == null) {
            return;
        }

        if (data == null) {
            data = new JSONObject();
        }
        client.publish("asr.speech.ldm_result", data);
    }

    public static void publishAsrOriginal(BusClient client, JSONObject data) {
        if (client == null) {
            return;
        }

        if (data == null) {
            data = new JSONObject();
        }
        client.publish("asr.speech.text.original", data);
    }

    public static void publishAsrSpeechText(BusClient client, JSONObject data) {
        if (client == null) {
            return;
        }

        if (data == null) {
            data = new JSONObject();
        }
        client.publish("asr.speech.text", data);
    }

    /**
     * dmmix error and finish use different subtopics, ldm_text.error and ldm_feed.finish, so a
     * subscriber to one does not see the other.
     */
    public static void publishDmMixErr(BusClient client, JSONObject error) {
        if (client == null) {
            return;
        }

        if (error == null) {
            error = new JSONObject();
        }
        client.publish("dmmix.ldm_text.error", error);
    }

    public static void publishDmMixFinish(BusClient client, JSONObject result) {
        if (client == null) {
            return;
        }

        if (result == null) {
            result = new JSONObject();
        }
        client.publish("dmmix.ldm_feed.finish", result);
    }

    /**
     * LDM failures go on sys.ldm.error, not on the dmmix error topic above.
     */
    public static void publishLdmError(BusClient client, JSONObject data) {
        if (client == null) {
            return;
        }

        if (data == null) {
            data = new JSONObject();
        }
        client.publish("sys.ldm.error", data);
    }

    public static void publishNluOutput(BusClient client, JSONObject output) {
        if (client == null) {
            return;
        }

        if (output == null) {
            output = new JSONObject();
        }
        client.publish("nlu.output", output);
    }

    public static void publishUploadAsr(BusClient client, String input, String output, byte[] pcm) {
        if (client == null) {
            return;
        }

        // The PCM array is sent as given alongside the input/output JSON and is not null-checked
        // here.
        client.publishSticky("upload.asr", pcm,
                StringUtils.of("input", input, "output", output));
    }

    /**
     * Same input/output payload as publishUploadEvent and publishUploadNlu, differing only in
     * topic.
     */
    public static void publishUploadDm(BusClient client, String input, String output) {
        if (client == null) {
            return;
        }

        client.publishSticky("upload.dm", StringUtils.of("input", input, "output", output));
    }

    public static void publishUploadEvent(BusClient client, String input, String output) {
        if (client == null) {
            return;
        }

        client.publishSticky("upload.event", StringUtils.of("input", input, "output", output));
    }

    public static void publishUploadIntent(BusClient client, String input, String output) {
        if (client == null) {
            return;
        }

        // Unlike the other upload helpers, this one uses plain publish rather than publishSticky.
        client.publish("upload.intent", StringUtils.of("input", input, "output", output));
    }

    public static void publishUploadNlu(BusClient client, String input, String output) {
        if (client == null) {
            return;
        }

        client.publishSticky("upload.nlu", StringUtils.of("input", input, "output", output));
    }

}
