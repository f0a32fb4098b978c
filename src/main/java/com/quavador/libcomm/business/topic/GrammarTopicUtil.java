/*
 * Publishes grammar-generation triggers and vocabulary-change flags, always through publishSticky,
 * skipping everything when the client is null.
 */
package com.quavador.libcomm.business.topic;

import app.prefs.JsonUtils;
import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;

public class GrammarTopicUtil {

    /**
     * Shares grammar.generateStart with the boolean overload but sends vocabsPath and wakeups
     * instead of a single reset_generate_count flag, so receivers of that topic must handle both
     * payload shapes.
     */
    public static void publishGrammarGenerateStart(BusClient client, String wakeups, String vocabsPath) {
        if (client == null) {
            return;
        }

        client.publishSticky("grammar.generateStart", StringUtils.of("vocabsPath", vocabsPath, "wakeups", wakeups));
    }

    public static void publishGrammarVocabChanged(BusClient client, boolean changed) {
        if (client == null) {
            return;
        }

        client.publishSticky("grammar.vocabChanged",
                StringUtils.withKey(changed, JsonUtils.newBuilder(), "vocabChanged"));
    }

    public static void publishGrammarGenerateStart(BusClient client, boolean reset) {
        if (client == null) {
            return;
        }

        client.publishSticky("grammar.generateStart",
                StringUtils.withKey(reset, JsonUtils.newBuilder(), "reset_generate_count"));
    }

}
