/*
 * Receives callbacks from the NluProxy engine and writes them into that proxy's state through its
 * static accessors. onInit clears the initializing flag, marks the proxy ready, applies a vocab
 * update that was waiting, and releases the result latch. onResult and onError store data in the
 * "dui" slot or, for any other source, the navi slot, record timing, and then ask the proxy to
 * check pending results.
 */
package app.nlu;

import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.CostTimeTracker;
import app.prefs.JsonUtils;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.abslite.INluEngine;

import org.json.JSONObject;

public class NluEngineListener implements INluEngine.OnNluListener {

    final NluProxy engine;

    public NluEngineListener(NluProxy engine) {
        this.engine = engine;
    }

    @Override
    public void onInit() {
        try {
            Logger.logDebugObjects(NluProxy.TAG, "onInit");
            NluProxy.setInitializing(this.engine, false);
            // Both flags are set before countDown, so any thread released by the latch sees the
            // proxy as ready.
            NluProxy.setReady(this.engine, true);
            if (NluProxy.isVocabPending(this.engine) &&
                    !TextUtils.isEmpty(NluProxy.getPendingVocabPath(this.engine))) {
                // A vocab update requested before init finished is applied now, using the stored
                // path.
                this.engine.updateVocab(NluProxy.getPendingVocabPath(this.engine));
            }
            NluProxy.getResultLatch(this.engine).countDown();
        } catch (Exception ex) {
            AIJavaException.printException(ex);
        }
    }

    @Override
    public void onResult(String source, String json) {
        if (TextUtils.equals(source, "dui")) {
            NluProxy.setDuiResult(this.engine, json);
            CostTimeTracker.getInstance().ldmTracker.logDuiNluResult(
                    NluProxy.getDuiResult(this.engine), NluProxy.getDuiError(this.engine)
            );
        } else {
            NluProxy.setNaviResult(this.engine, json);
            CostTimeTracker.getInstance().ldmTracker.logAiduiNluResult(
                    NluProxy.getNaviResult(this.engine), NluProxy.getNaviError(this.engine)
            );
        }
        // Runs after every result, so pending results are checked whichever source arrived.
        NluProxy.checkPendingResults(this.engine);
    }

    @Override
    public void onError(String source, String errId, String errMsg) {
        JSONObject errInfo = JsonUtils.newBuilder()
                .put("errId", "070803")
                .put("errMsg", errMsg)
                .put("source", source)
                .build();
        Logger.logDebugObjects(NluProxy.TAG, "onNluError =", errInfo.toString());
        if (TextUtils.equals(source, "dui")) {
            NluProxy.setDuiError(this.engine, errInfo);
            CostTimeTracker.getInstance().ldmTracker.logDuiNluResult(
                    NluProxy.getDuiResult(this.engine), NluProxy.getDuiError(this.engine)
            );
        } else {
            NluProxy.setNaviError(this.engine, errInfo);
            CostTimeTracker.getInstance().ldmTracker.logAiduiNluResult(
                    NluProxy.getNaviResult(this.engine), NluProxy.getNaviError(this.engine)
            );
        }
        NluProxy.checkPendingResults(this.engine);
    }
}
