/*
 * Logs, under LanveVelEngineImpl's tag, whether the vocabulary update identified by vocabId
 * succeeded (debug level) or failed (fatal level). It only logs and starts nothing else.
 */
package app.dm.local;

import com.quavador.export.listeners.AIUpdateListener;

import app.bus2.Logger;
import app.util.StringUtils;

public class LexiconUpdateListener implements AIUpdateListener {
    public final LanveVelEngineImpl owner;
    public final int vocabId;

    public LexiconUpdateListener(LanveVelEngineImpl owner, int vocabId) {
        this.owner = owner;
        this.vocabId = vocabId;
    }

    @Override
    public void success() {
        Logger.logDebugObjects(LanveVelEngineImpl.TAG, StringUtils.builder("词库更新成功: ").append(vocabId).toString());
    }

    @Override
    public void failed() {
        Logger.logFatalObjects(LanveVelEngineImpl.TAG, StringUtils.builder("词库更新失败: ").append(vocabId).toString());
    }
}
