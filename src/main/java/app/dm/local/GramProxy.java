/*
 * Wraps the local grammar engine: init creates and starts the engine with an inner listener, build
 * submits grammar text with an output path, and destroy releases the engine. Engine callbacks
 * reach the OnGramListener stored at init: successful init, a finished build's output path, and
 * errors. The inner listener drops every other callback.
 */
package app.dm.local;

import com.quavador.AIError;
import com.quavador.export.bean.BuildGrammarResult;
import com.quavador.export.engines2.AILocalGrammarEngine;
import com.quavador.export.intent.AILocalGrammarIntent;
import com.quavador.export.listeners.AILocalGrammarListener;
import com.quavador.libcomm.abslite.IGramEngine;
import com.quavador.libcomm.bean.gram.GramConfig;

import app.bus2.Logger;
import app.prefs.LogTags;

import java.util.List;

/**
 * 语法代理类
 *
 */
public class GramProxy implements IGramEngine {
    public static final String TAG = LogTags.withDmsTag("ldm_GramProxyImpl");

    /**
     * Null until init; build and destroy do nothing while it is null.
     */
    public AILocalGrammarEngine engine;
    public OnGramListener listener;

    /**
     * 初始化语法编译引擎
     *
     * @param config
     * @param listener
     */
    @Override
    public void init(GramConfig config, OnGramListener listener) {
        Logger.logDebug(TAG, "init()");

        // Stored before engine.init, so an onInit callback that arrives during init already finds
        // the listener.
        this.listener = listener;
        engine = AILocalGrammarEngine.createInstance();
        engine.init(config.getResBin(), new GramListener());
    }

    /**
     * 编译grammar文件
     *
     * @param content
     * @param outputGrePath grammar文件输出路径
     */
    @Override
    public void build(String content, String outputGrePath) {
        Logger.logDebugObjects(TAG, "build() called with: outputPath = [" + outputGrePath + "]");
        // A build requested before init is ignored, and no callback follows.
        if (engine != null) {
            AILocalGrammarIntent intent = new AILocalGrammarIntent();
            intent.setOutputPath(outputGrePath);
            intent.setContent(content);
            engine.buildGrammar(intent);
        }
    }

    /**
     * 获取版本号
     *
     * @return 语法编译引擎版本号
     */
    @Override
    public String getVersion() {
        // Always empty; the engine is not asked for its version.
        return "";
    }

    /**
     * 销毁 引擎，释放内存
     */
    @Override
    public void destroy() {
        Logger.logDebug(TAG, "destroy()");
        if (engine != null) {
            engine.destroy();
        }
    }

    /**
     * Non-static, so every callback reads the outer listener field at the moment it fires.
     */
    private class GramListener implements AILocalGrammarListener {

        @Override
        public void onBuildCompleted(String output) {
            Logger.logDebug(TAG, "onBuildCompleted() outputPath = " + output);
            if (listener != null) {
                listener.onBuild(output);
            }
        }

        /**
         * Multi-grammar results are not forwarded, so only single builds reach OnGramListener.
         */
        @Override
        public void onBuildMultiCompleted(List<BuildGrammarResult> results) {
            // ignore
        }

        @Override
        public void onError(AIError error) {
            if (listener != null) {
                // The numeric error id is turned into a string by concatenation, e.g. 42 becomes
                // "42".
                listener.onError(error.getErrId() + "", error.getError());
            }
        }

        @Override
        public void onInit(int status) {
            switch (status) {
                // Only status 0 reports init to the listener; any other status is logged and the
                // listener is never told.
                case 0:
                    if (listener != null) {
                        listener.onInit();
                    }
                    break;

                default:
                    Logger.logError(TAG, "gram onInit status = " + status);
                    break;
            }
        }

        @Override
        public void onReadyForSpeech() {
            // ignore
        }

        @Override
        public void onRawDataReceived(byte[] buffer, int size) {
            // ignore
        }

        @Override
        public void onResultDataReceived(byte[] buffer, int size, int progress) {
            // ignore
        }
    }
}
