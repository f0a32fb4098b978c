/*
 * Bus node that runs gender and age models on audio bytes it receives. On join it reads three
 * feature flags from player config, and only if at least one is set does it subscribe to the
 * message topic and the call URL and build an DortadorProcessor with the matching engines. Messages
 * are handled asynchronously, with results published through ResultPublisher, while calls block
 * and return the JSON as a string. On exit it unsubscribes and destroys the engines, so onJoin
 * must have run before either handler does any work.
 */
package app.dortador;

import android.text.TextUtils;

import app.audio2.CompatibleTool;
import app.bus2.Logger;
import app.costtime.NodeEnableChecker;
import app.prefs.LogTags;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.io.PrintWriter;

import org.json.JSONObject;

public class DortadorNode extends BaseNode {

    // static methods
    public static BusClient getBusClient(DortadorNode dortadorNode) {
        return dortadorNode.bc;
    }

    // methods
    @Override
    public void onExit() {
        super.onExit();
        // The two unsubscribes mirror the two subscriptions made in onJoin.
        if (bc != null) {
            bc.unsubscribe("dortador.getasrpp_result");
            bc.unsubscribeCall("/local_dortador/getasrpp_result");
        }
        if (dortadorProcessor != null) {
            dortadorProcessor.destroyEngines();
        }
    }

    @Override
    public void onJoin() {
        super.onJoin();
        // enabled stays false unless at least one flag is set; both handlers then return early and
        // no processor is built.
        enabled = config.loadConfig();
        if (enabled) {
            bc.subscribe("dortador.getasrpp_result");
            bc.subscribeCall("/local_dortador/getasrpp_result");
            Logger.debug(tag, "new dortadorNode, GenderEnable = " + config.genderEnabled
                    + ", AgeEnable = " + config.ageEnabled
                    + ", EmotionEnable = " + config.emotionEnabled);
            dortadorProcessor = new DortadorProcessor();
            // With only emotion enabled the node still subscribes, but the processor gets no
            // engines.
            dortadorProcessor.initEngines(config);
        }
    }

    @Override
    public void onMessage(String topic, Object... params) throws Exception {
        if (!enabled) {
            return;
        }

        Logger.debug(tag, "onMessage topic = " + topic);
        switch (topic) {
            case "dortador.getasrpp_result": {
                // params[0] is the audio and params[1] an optional JSONObject whose keys value is
                // a comma-separated list such as "gender,age"; without it only gender is
                // requested.
                String keys = GENDER_KEY;
                if (params.length > 1) {
                    JSONObject jsonObject = (JSONObject) params[1];
                    // When an options object is passed, its keys value replaces the default
                    // entirely.
                    keys = CompatibleTool.optString(jsonObject, "keys");
                }
                Logger.debug(tag, "param = " + keys);
                if (dortadorProcessor != null) {
                    // Returns at once; the work runs on the scheduler and the result is published,
                    // not returned.
                    dortadorProcessor.asyncGetResult((byte[]) params[0], keys, resultCallback);
                }
                break;
            }
        }
    }

    @Override
    public BusClient.RPCResult onCall(String topic, Object... params) throws Exception {
        if (!enabled) {
            // A disabled node answers calls with an empty string rather than failing.
            return new BusClient.RPCResult("");
        }
        Logger.debug(tag, "onCall url = " + topic);
        String result = "";
        if (TextUtils.equals("/local_dortador/getasrpp_result", topic)) {
            String keys = GENDER_KEY;
            if (params.length > 1) {
                JSONObject jsonObject = (JSONObject) params[1];
                keys = CompatibleTool.optString(jsonObject, "keys");
            }
            Logger.debug(tag, "param = " + keys);
            if (dortadorProcessor != null) {
                // Blocks this call until every requested engine has reported back through the
                // listener; an unknown topic or a missing processor leaves the empty string.
                result = dortadorProcessor.syncGetResult((byte[]) params[0], keys).toString();
            }
        }
        return new BusClient.RPCResult(result);
    }

    @Override
    public void dump(PrintWriter printWriter) {
        printWriter.println("NewCfg:\t");
        printWriter.println(dortadorProcessor != null ? dortadorProcessor.toResultString() : "is null");
    }

    @Override
    public synchronized boolean start() {
        // The node only starts when the enable checker accepts its name; the caller always
        // receives false either way.
        if (NodeEnableChecker.isNodeEnabled(getName())) {
            super.start();
        }
        return false;
    }

    @Override
    public String getName() {
        return "local_dortador";
    }

    // DortadorNode construct
    public DortadorNode() {
        // One callback instance serves every asynchronous request.
        resultCallback = new ResultPublisher(this);
    }

    // fields
    private static final String GENDER_KEY = "gender";
    public FeatureConfig config = new FeatureConfig();

    // classes
    public class FeatureConfig {

        // methods
        private boolean loadConfig() {
            genderEnabled = PlayerConfig.getInstance().getBooleanConfig("USE_GENDER");
            ageEnabled = PlayerConfig.getInstance().getBooleanConfig("USE_AGE");
            emotionEnabled = PlayerConfig.getInstance().getBooleanConfig("USE_EMOTION");
            // True when any feature is on; the flags stay readable afterwards for logging and for
            // initEngines.
            return genderEnabled || ageEnabled || emotionEnabled;
        }

        // fields
        public boolean genderEnabled;
        public boolean ageEnabled;
        public boolean emotionEnabled;

        // FeatureConfig construct
        public FeatureConfig() {

        }
    }

    // fields
    public final String tag = LogTags.withDortadorTag("node");
    public DortadorProcessor dortadorProcessor;
    public DortadorProcessor.ResultCallback resultCallback;
    /**
     * Set in onJoin and checked first by both handlers.
     */
    public boolean enabled;
}
