/*
 * Wraps a grammar engine created by EngineFactory. The constructor reads resBinPath and BACKUPPATH
 * from the given JSON, builds a GramConfig, and starts initialization with a GramEngineListener.
 * Until that listener's onInit sets initialized, startBuild, stop and release only log a fatal
 * message and skip the engine call; startBuild and stop then return false. The static accessors
 * give the listener access to the proxy's fields.
 */
package app.asr.gram;

import com.quavador.libcomm.abslite.IGramEngine;
import com.quavador.libcomm.bean.gram.GramConfig;

import org.json.JSONObject;

import app.bus2.Logger;
import app.engine.EngineFactory;
import app.prefs.LogTags;
import app.util.StringUtils;

public class GramEngineProxy
{
  public GramBuilder.GramListener callback;
  public IGramEngine engine;
  public GramConfig config;
  /**
   * Read once in the constructor; GramEngineListener.onBuild resolves it into the reported
   * grambackuppath.
   */
  public String backupPath = "";
  /**
   * Set through setInitialized from GramEngineListener.onInit and cleared by stop and release; every engine call is gated on
   * it by checkReady.
   */
  public boolean initialized = false;
  public static final String TAG = LogTags.withDmsTag("ldm_gramengine_proxy");
  public static final String RES_BIN_PATH = "resBinPath";

  public GramEngineProxy(JSONObject param, GramBuilder.GramListener param1) { this.callback = param1;
    this.engine = EngineFactory.createGrammarEngine();
    this.backupPath = param.optString("BACKUPPATH");

    this.config = new GramConfig();
    this.config.setResBin(param.optString("resBinPath"));

    Logger.logDebugObjects(TAG, "GramEngineProxy init start");
    // init comes after config and backupPath are filled. The listener is given the same param1 as
    // callback, so onInit and onBuild report to one GramListener.
    this.engine.init(this.config, new GramEngineListener(this, param1));
  }

  public void release() {
    Logger.logInfoObjects(TAG, "GramEngineProxy release");
    if (checkReady("release")) {
      this.engine.destroy();
      setInitialized(this, false);
    }
  }

  public boolean stop()
  {
    // Returns false without touching the engine if onInit has not yet arrived.
    if (!checkReady("stop")) {
      return false;
    }
    Logger.logDebugObjects(TAG, "GramEngineProxy stop");
    // Performs the same teardown as release; the boolean tells the caller whether the engine had
    // been initialized.
    this.engine.destroy();
    setInitialized(this, false);
    return true;
  }

  public boolean startBuild(String param, String param1)
  {
    if (!checkReady("start")) {
      return false;
    }
    Logger.logDebugObjects(TAG, "GramEngineProxy start");
    // Both arguments go to the engine unchanged; completion arrives later through
    // GramEngineListener.onBuild, not through this return value.
    this.engine.build(param, param1);
    return true;
  }

  public String describeConfig() {
    // Only logs and returns the config's toString; the engine is not changed.
    String str = StringUtils.builder("newcfg: ").append(this.config.toString()).toString();
    Logger.logDebugObjects(TAG, str);

    return str;
  }

  private boolean checkReady(String param) {
    if (!this.initialized) {
      Logger.logFatalObjects(TAG, StringUtils.concat("GramEngineProxy is nil when call ", param));
      return false;
    }
    return true;
  }

  /**
   * Returns the value it just stored, so a caller can use the assignment as an expression.
   */
  public static boolean setInitialized(GramEngineProxy param, boolean param1) {
    param.initialized = param1;
    return param1;
  }

  public static GramBuilder.GramListener getCallback(GramEngineProxy param) {
    return param.callback;
  }

  public static String getBackupPath(GramEngineProxy param) {
    return param.backupPath;
  }

  public static String getTag() {
    return TAG;
  }
}
