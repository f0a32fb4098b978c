// Stand-in for the engine library's com.quavador.export.engines2.AILocalGrammarEngine (vendor SDK, not available).
package com.quavador.export.engines2;

import com.quavador.AIError;
import com.quavador.export.GrammarNet;
import com.quavador.export.SpeechEnergy;
import com.quavador.export.intent.AILocalGrammarIntent;
import com.quavador.export.listeners.AILocalGrammarListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The grammar compiler: each build expands the grammar text into its phrases (GrammarNet) and
 * writes them to the output path, on the engine's own thread and in the order asked, then reports
 * onBuildCompleted; a grammar that does not parse, or allows no phrase, is reported as an error.
 */
public class AILocalGrammarEngine {
    public static final int ERR_BUILD = 70501;

    private final ExecutorService worker = SpeechEnergy.worker("local-grammar");
    private AILocalGrammarListener listener;

    public static AILocalGrammarEngine createInstance() {
        return new AILocalGrammarEngine();
    }

    public void init(String resBin, AILocalGrammarListener listener) {
        this.listener = listener;
        worker.execute(() -> listener.onInit(0));
    }

    public void buildGrammar(AILocalGrammarIntent intent) {
        if (worker.isShutdown()) {
            return;
        }
        worker.execute(() -> {
            File out = new File(intent.getOutputPath());
            try {
                List<GrammarNet.Phrase> phrases = GrammarNet.compile(intent.getContent(), out.getAbsoluteFile().getParentFile());
                if (phrases.isEmpty()) {
                    throw new IllegalArgumentException("grammar allows no phrase");
                }
                GrammarNet.write(out, phrases);
            } catch (Exception e) {
                listener.onError(new AIError(ERR_BUILD, "build " + out.getName() + " failed: " + e.getMessage()));
                return;
            }
            listener.onBuildCompleted(intent.getOutputPath());
        });
    }

    // builds already asked for still finish
    public void destroy() {
        worker.shutdown();
    }
}
