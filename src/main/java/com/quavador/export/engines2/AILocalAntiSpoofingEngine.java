/*
 * Wraps a lite voiceprint engine so that it runs speaker anti-spoofing in VERIFY mode. init loads
 * the "speakerAntiSpoofing" model and hands the wrapped engine a ListenerBridge, which relays its
 * callbacks to the caller's listener. start, stop and cancel first run the base engine step and
 * then delegate to the wrapped engine. feedData only delegates. init must come before start and
 * feedData, and must not follow destroy, because it calls renrilioEngine without a null check.
 */
package com.quavador.export.engines2;

import app.engine.tag.LiteEngine;
import app.core.params.ModelConfig;
import app.core.params.VprintParams;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.export.config.AntiSpoofConfig;
import com.quavador.export.intent.AntiSpoofIntent;
import com.quavador.export.listeners.AILocalAntiSpoofListener;
import com.quavador.export.listeners.AILocalRenrilioLiteListener;

/**
 * 本地声纹反假冒引擎。
 */
public class AILocalAntiSpoofingEngine extends LiteEngine {

    public ListenerBridge listenerBridge;
    /**
     * Created when this object is constructed and set to null by destroy. After destroy, the
     * delegating methods skip the wrapped engine.
     */
    public AILocalRenrilioLiteEngine renrilioEngine = AILocalRenrilioLiteEngine.createInstance();

    /**
     * 引擎实例化函数，外部调用使用此接口进行引擎的实例化。
     * @return AILocalAntiSpoofingEngine 实例
     */
    public static AILocalAntiSpoofingEngine createInstance(){
        return new AILocalAntiSpoofingEngine();
    }
    /**
     * 取消声纹反假冒。
     */
    @Override
    public void cancel() {
        super.cancel();
        if (null != renrilioEngine) {
            renrilioEngine.cancel();
        }
    }
    /**
     * 释放引擎资源。
     */
    @Override
    public synchronized void destroy() {
        super.destroy();

        // The wrapped engine is destroyed before the listener is detached, so callbacks it emits
        // while shutting down can still reach the caller.
        if (null != renrilioEngine) {
            renrilioEngine.destroy();
            renrilioEngine = null;
        }
        if (null != listenerBridge) {
            listenerBridge.setListener(null);
            listenerBridge = null;
        }
    }
    /**
     * 输入音频数据进行声纹反假冒。
     * @param bytes 待处理的数据
     * @param size 数据长度
     * @param anti_spoef_intent 声纹反假冒参数
     */
    public void feedData(byte[] bytes, int size, AntiSpoofIntent anti_spoef_intent) {
        // Every chunk gets fresh params carrying the intent's resource range and speech state.
        // VERIFY mode matches the mode used in start.
        VprintParams.Builder builder = new VprintParams.Builder();
        builder.setResStart(anti_spoef_intent.getResStart()); // 区间起点
        builder.setResEnd(anti_spoef_intent.getResEnd());     // 区间终点
        builder.setMode(VprintParams.Mode.VERIFY);
        // 输入的结束状态
        builder.setSpeechState(anti_spoef_intent.getSpeechState());
        // After destroy the params are still built, but the audio is dropped without any error.
        if (renrilioEngine != null) {
            renrilioEngine.feedData(bytes, size, builder.build());
        }
    }

    public void init(AntiSpoofConfig config, AILocalAntiSpoofListener listener) {
        super.init();
        // Each call replaces the previous bridge, so only the most recent listener receives
        // callbacks.
        listenerBridge = new ListenerBridge();
        listenerBridge.setListener(listener);

        ModelConfig.Builder builder = new ModelConfig.Builder();
        builder.setModelName("speakerAntiSpoofing");
        builder.setResBin(config.getAntiSpoofResBin()); //声纹反假冒模型的路径
        ModelConfig modelConfig = builder.build();
        renrilioEngine.init(modelConfig, listenerBridge);
    }

    /**
     * 根据创建的AntiSpoofIntent，开始本地声纹反假冒。
     * @param intent 参考 {@link com.quavador.export.intent.AntiSpoofIntent}
     */
    public void start(AntiSpoofIntent intent) {
        super.start();
        if (renrilioEngine != null) {
            VprintParams.Builder builder = new VprintParams.Builder();
            builder.setMode(VprintParams.Mode.VERIFY);
            // The save directory comes from the intent on each start, so it can change between
            // sessions.
            builder.setSaveDir(intent.getAntiSpoofSaveDir());

            renrilioEngine.start(builder.build());
        }
    }

    /**
     * 停止声纹反假冒。
     */
    @Override
    public void stop() {
        super.stop();
        if (renrilioEngine != null) {
            renrilioEngine.stop();
        }
    }

    @Override
    public String getTag() {
        return "local_anti_spoof";
    }

    /**
     * Forwards errors, init status and results unchanged. Events are discarded when no listener is
     * set, for example after destroy.
     */
    final class ListenerBridge implements AILocalRenrilioLiteListener {

        public AILocalAntiSpoofListener listener;

        public final void setListener(AILocalAntiSpoofListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onError(AIError aiError) {
            if (listener != null) {
                listener.onError(aiError);
            }
        }

        @Override
        public final void onInit(int i) {
            if (listener != null) {
                listener.onInit(i);
            }
        }

        @Override
        public final void onResults(AIResult aiResult) {
            if (listener != null) {
                listener.onResults(aiResult);
            }
        }
    }
}
