/*
 * Runs a VoIP engine as a bus node. Joining subscribes to the enable topic and creates and
 * initializes the engine. An enable message turns the recorder PCM subscription and the engine on
 * or off together, and each recorder buffer is fed to the engine only while enabled. The engine
 * calls back into a VoipDataListener, which republishes processed audio on this node's bus.
 * Exiting unsubscribes everything, drops the bus client and destroys the engine.
 */
package app.voip;

import android.text.TextUtils;

import app.bus2.Logger;
import base.outline.common.util.StringUtils;
import app.costtime.NodeEnableChecker;
import app.engine.EngineFactory;
import app.prefs.LogTags;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libcomm.abslite.IVoipEngine;
import com.quavador.libcomm.business.config.PlayerConfig;

import org.json.JSONObject;

/**
 * Feeds recorder audio into the VoIP engine while VoIP is enabled.
 * Single responsibility: VoIP lifecycle management and audio feed orchestration.
 * Delegates data publishing to {@link VoipDataListener}.
 */
public class VoipNode extends BaseNode {
    public final String nodeName = LogTags.withVoipTag("node");
    public IVoipEngine voipEngine;
    public boolean enabled = false;

    public String recorderTopic = "local_recorder.pcm";
    public String[] subscribedTopics = {"local_voip.enable"};

    /**
     * Created along with the node, so whichever init path runs hands this same listener to the
     * engine.
     */
    public IVoipEngine.VoipListener voipListener = new VoipDataListener(this);

    /** Bus access for {@link VoipDataListener}. */
    public static BusClient getVoipBus(VoipNode voipNode) {
        return voipNode.bc;
    }

    /**
     * Returns the same bus client as getVoipBus.
     */
    public static BusClient getVoipBusAlt(VoipNode voipNode) {
        return voipNode.bc;
    }

    @Override
    public String getName() {
        return "local_voip";
    }

    @Override
    public void onExit() {
        super.onExit();
        // Setting bc to null here is what stops VoipDataListener from publishing buffers that
        // arrive after exit.
        if (bc != null) {
            bc.unsubscribe(subscribedTopics);
            bc.unsubscribe(recorderTopic);
            bc = null;
        }

        if (voipEngine != null) {
            voipEngine.destroy();
            voipEngine = null;
        }
    }

    @Override
    public void onJoin() {
        super.onJoin();
        bc.subscribe(subscribedTopics);
        initVoip();
    }

    @Override
    public void onMessage(String topic, Object... args) throws Exception {
        Logger.logSampledDefault(Logger.getCallerTag(), nodeName, "onMessage topic = ", topic);
        switch (topic) {
            case "local_voip.enable":
                handleEnableMessage((JSONObject) args[0]);
                break;

            case "local_recorder.pcm":
                feedAudio((byte[]) args[0]);
                break;

            default:
                break;
        }
    }

    @Override
    public synchronized boolean start() {
        if (NodeEnableChecker.isNodeEnabled(getName())) {
            super.start();
        }
        return false;
    }

    private String getVoipType() {
        return PlayerConfig.getInstance().getStringConfig("VOIP_TYPE");
    }

    private void initVoip() {
        String type = getVoipType();
        Logger.logDebugObjects(nodeName, "init voipType = " + type);

        // The engine is created for every type, but init is called only for line_2 and line_4. Any
        // other type leaves the engine created without init.
        voipEngine = EngineFactory.createVoipEngine();

        switch (type) {
            case "line_2":
                initLine2();
                break;
            case "line_4":
                initLine4();
                break;
        }
    }

    private void handleEnableMessage(JSONObject data) {
        // A missing "enable" key reads as false. The flag is stored even when no engine exists,
        // but the subscription and the engine state change only when one does.
        enabled = data.optBoolean("enable");
        Logger.logDebugObjects(nodeName, "enable = " + enabled);
        if (voipEngine != null) {
            if (enabled) {
                bc.subscribe(recorderTopic);
                voipEngine.start();
            } else {
                bc.unsubscribe(recorderTopic);
                voipEngine.stop();
            }
        }
    }

    private void feedAudio(byte[] data) {
        if (voipEngine != null && enabled) {
            voipEngine.feed(data);
        }
    }

    private void initLine2() {
        String voipLine2Res = PlayerConfig.getInstance().getStringConfig("VOIP_AGC_BIN");
        // A non-empty VOIP_AGC_BIN setting overrides the bundled two-line resource. When the
        // setting is empty, the default path under the duicore resource directory is used.
        JSONObject resObj = StringUtils.of("res",
                TextUtils.isEmpty(voipLine2Res) ? PlayerConfig.getInstance().getDuicoreResPath("ula/sevc_line_2.bin") : voipLine2Res);
        Logger.logDebugObjects(nodeName, "init_line_2 resObj = " + resObj);
        voipEngine.init(resObj, voipListener);
    }

    private void initLine4() {
        String voipLine4Res = PlayerConfig.getInstance().getStringConfig("VOIP_AGC_BIN");
        // Makes the same choice as initLine2, with the four-line resource as the default.
        JSONObject resObj = StringUtils.of("res",
                TextUtils.isEmpty(voipLine4Res) ? PlayerConfig.getInstance().getDuicoreResPath("ula/sevc_line_4.bin") : voipLine4Res);
        Logger.logDebugObjects(nodeName, "init_line_4 resObj = " + resObj);
        voipEngine.init(resObj, voipListener);
    }
}
