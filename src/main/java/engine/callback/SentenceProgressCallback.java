/*
 * Logs each progress value from the if_ callback under the engine's b_4 tag, then forwards it to
 * the engine's d listener.
 */
package engine.callback;

import com.quavador.export.engines2.AICloudASRSentenceEngine;

import speech.util.common.text.StringUtils;

/*
 * 类名: SentenceProgressCallback
 * 描述: 服务端进展回调
 */
public final class SentenceProgressCallback implements AICloudASRSentenceEngine.if_ {

    public AICloudASRSentenceEngine engine;

    public SentenceProgressCallback(AICloudASRSentenceEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void a(int i) {
        StringUtils.log(i, "process ", this.engine.b_4);
        // d is read once so the null check and onProgress use the same reference.
        AICloudASRSentenceEngine.do_ listener = this.engine.d;
        if (listener != null) {
            listener.onProgress(i);
        }
    }
}
