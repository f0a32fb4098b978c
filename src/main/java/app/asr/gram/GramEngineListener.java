/*
 * Handles grammar-engine callbacks for one GramEngineProxy. onInit marks the proxy initialized,
 * which unlocks its startBuild, stop and release, and then notifies the builder's listener.
 * onBuild reports a finished net build through the proxy's callback, and onError only logs. Each
 * handler catches its own exceptions, so none escape into the engine.
 */
package app.asr.gram;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.abslite.IGramEngine;
import com.quavador.libcomm.business.config.PlayerConfig;

import app.bus2.Logger;
import app.prefs.JsonUtils;

public class GramEngineListener implements IGramEngine.OnGramListener {
  public final GramEngineProxy proxy;
  public final GramBuilder.GramListener callback;

  public GramEngineListener(GramEngineProxy param, GramBuilder.GramListener param1) { this.proxy = param;
    this.callback = param1; }

  @Override
  public void onBuild(String param) {
    try { Logger.logInfoObjects(GramEngineProxy.TAG, "onBuild", param);

      // Only build ids containing "net_" produce a result; other finished builds are logged and
      // then dropped.
      if (param.contains("net_")) {
        Logger.logDebugObjects(GramEngineProxy.TAG, "build net bin finish", param, GramEngineProxy.getBackupPath(this.proxy));

        // The result JSON has one key, grambackuppath, holding the proxy's BACKUPPATH resolved
        // through PlayerConfig's resource path.
        GramEngineProxy.getCallback(this.proxy).onResult(JsonUtils.newBuilder().put("grambackuppath", PlayerConfig.getInstance().getDuicoreResPath(GramEngineProxy.getBackupPath(this.proxy))).build());
      }
    }
    catch (Exception localException) {
      AIJavaException.printException(localException);
    }
  }

  @Override
  public void onError(String param, String param1) {
    try { Logger.logFatalObjects(GramEngineProxy.TAG, new StringBuilder().append("GramEngineProxy onError,id = ").append(param).append(",errMsg = ").append(param1).toString()); } catch (Exception  e) {
      AIJavaException.printException(e);
    }
  }

  @Override
  public void onInit()
  {
    // The flag is set before the listener is notified, so a listener that calls startBuild at once
    // passes checkReady.
    try { GramEngineProxy.setInitialized(this.proxy, true);
      Logger.logInfoObjects(GramEngineProxy.TAG, "GramEngineProxy new success");
      this.callback.onInit(); } catch (Exception  e) {
      AIJavaException.printException(e);
    }
  }
}
