/*
 * Turns engine authorization callbacks into auth-finish bus events on the proxy's current bus
 * client. If that client is already gone, it drops the result with a warning.
 */
package app.auth.engine;

import app.bus2.Logger;

import com.quavador.libcomm.abslite.IAuthEngine;
import com.quavador.libcomm.business.topic.AuthTopicUtil;

public class AuthListener implements IAuthEngine.AIAuthListener {
    public final AuthProxy proxy;

    public AuthListener(AuthProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void onFailure(String errCode, String errorInfo) {
        Logger.logInfoObjects(AuthProxy.getTag(), "auth onFailure errCode = ", errCode, ", errorInfo = ", errorInfo);
        if (AuthProxy.getBusClient(proxy) == null) {
            Logger.logWarnObjects(AuthProxy.getTag(), "mBc is null, return...");
            return;
        }
        // Known engine codes are replaced by their mapped id and English description. For example,
        // an id mapped to ERR_070607 publishes "070607" with "profile file is expired". Unknown
        // codes pass through raw with the engine's own text.
        AuthErrorMapper.ErrorCode errorCode = AuthErrorMapper.toErrorCode(errCode);
        if (errorCode == null) {
            AuthTopicUtil.publishAuthFinish(AuthProxy.getBusClient(proxy), "failed", errCode, errorInfo);
        } else {
            AuthTopicUtil.publishAuthFinish(AuthProxy.getBusClient(proxy), "failed", errorCode.getId(), errorCode.getDescription());
        }
    }

    @Override
    public void onSuccess() {
        Logger.logDebugObjects(AuthProxy.getTag(), "auth onSuccess");
        if (AuthProxy.getBusClient(proxy) == null) {
            Logger.logWarnObjects(AuthProxy.getTag(), "mBc is null, return...");
            return;
        }
        // Success carries empty code and message strings.
        AuthTopicUtil.publishAuthFinish(AuthProxy.getBusClient(proxy), "success", "", "");
    }
}
