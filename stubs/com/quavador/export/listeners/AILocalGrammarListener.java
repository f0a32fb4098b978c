// Stand-in for the engine library's com.quavador.export.listeners.AILocalGrammarListener (vendor SDK, not available).
package com.quavador.export.listeners;

import com.quavador.export.bean.BuildGrammarResult;
import com.quavador.lite.BaseListener;

import java.util.List;

/**
 * Callbacks of the grammar compiler.
 */
public interface AILocalGrammarListener extends BaseListener {
    void onBuildCompleted(String outputPath);

    void onBuildMultiCompleted(List<BuildGrammarResult> results);

    void onReadyForSpeech();

    void onRawDataReceived(byte[] buffer, int size);

    void onResultDataReceived(byte[] buffer, int size, int progress);
}
