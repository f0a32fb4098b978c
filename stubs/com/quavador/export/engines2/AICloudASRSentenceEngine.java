// Stand-in for the engine library's com.quavador.export.engines2.AICloudASRSentenceEngine (vendor SDK, not available): the members engine/callback uses.
package com.quavador.export.engines2;

import com.quavador.AIError;

/**
 * Cloud sentence recognition of an uploaded file: the upload's progress goes through if_ to the
 * listener d, then the recognised text.
 */
public class AICloudASRSentenceEngine {

    /** Callbacks of the engine; a(listener) is the listener to call, null for none. */
    public interface do_ {
        void onInit(int code, String message);

        void onProgress(int progress);

        void onAsrSentenceResult(String text, String sessionId, AIError error);

        static do_ a(do_ listener) {
            return listener;
        }
    }

    /** Upload progress in percent. */
    public interface if_ {
        void a(int progress);
    }

    public String b_4 = "AICloudASRSentenceEngine";
    public do_ d;
}
