/*
 * Callback for LocalDmFeeder that hands each local dialogue result to the manager through
 * setCurLdmRet and logs it.
 */
package app.asr.gram;

import org.json.JSONObject;

import app.bus2.Logger;
import app.util.StringUtils;

public class LocalDmResultHandler implements LocalDmFeeder.LocalDmCallback {
    public final LocalDm manager;

    public LocalDmResultHandler(LocalDm manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(JSONObject result) {
        manager.setCurLdmRet(result);
        Logger.logDebugObjects(LocalDm.TAG
                , StringUtils.concat("mOnLocalDMCallback ldmret = ", result));
    }
}
