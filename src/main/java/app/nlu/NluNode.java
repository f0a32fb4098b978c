/*
 * Bus node named "local_nlu" that hosts a single NluManager on its own inner thread. On join it
 * loads local skills and, only if the loader is enabled, subscribes to its topics and builds the
 * manager. On exit it unsubscribes and releases the manager. "nlu.input" messages are fed to the
 * manager and vocab updates are forwarded to it. Results come back through resultCallback, which
 * publishes them on the bus.
 */
package app.nlu;

import android.text.TextUtils;

import app.asr.gram.LocalSkillLoader;
import app.bus2.Logger;
import app.costtime.NodeEnableChecker;
import app.prefs.LogTags;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;

import org.json.JSONObject;

public class NluNode extends BaseNode {

    static final String TAG = LogTags.withNluTag("node");

    /**
     * The same array is used for both subscribe and unsubscribe, so the two always match.
     */
    String[] topics = new String[] {
            "nlu.input",
            "nlu.ctrl",
            "local_nlu.vocabs.update"
    };

    LocalSkillLoader ldm;
    /**
     * Holds the last input given to feedNlu. NluOutputPublisher reads it when a result arrives, so
     * overlapping inputs attach the newest one.
     */
    JSONObject currentInput;
    NluManager nluManager;

    NluManager.NluCallback resultCallback = new NluOutputPublisher(this);

    public NluNode() {
        ldm = new LocalSkillLoader();
    }

    @Override
    public String getName() {
        return "local_nlu";
    }

    @Override
    public boolean useInnerThread() {
        return true;
    }

    @Override
    public void onMessage(String topic, Object... data) throws Exception {
        if (TextUtils.equals(topic, "nlu.input")) {
            JSONObject input = (JSONObject) data[0];
            feedNlu(input);
        } else if (TextUtils.equals(topic, "nlu.ctrl")) {
            handleCtrl((JSONObject) data[0]);
        } else if (TextUtils.equals(topic, "local_nlu.vocabs.update")) {
            JSONObject updateData = (JSONObject) data[0];
            handleUpdateVocabs(updateData);
        }
    }

    @Override
    public synchronized boolean start() {
        // super.start runs only when the node is enabled. The method returns false either way.
        if (NodeEnableChecker.isNodeEnabled(getName())) {
            super.start();
        }
        return false;
    }

    @Override
    public void onJoin() {
        super.onJoin();
        // The enabled flag is read only after loadLocalSkills has run.
        ldm.loadLocalSkills();
        if (ldm.enabled) {
            bc.subscribe(topics);
            // Runs after subscribing, and builds the manager with the skill map just loaded.
            handleInit();
        } else {
            Logger.logInfoObjects(TAG, "ldm is not support, return...");
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        if (bc != null) {
            bc.unsubscribe(topics);
        }
        handleRelease();
    }

    private void handleCtrl(JSONObject data) {
        Logger.logDebugObjects(TAG, "handleCtrl data = ", data.toString());
        String ctrl = data.optString("ctrl");
        if ("init".equals(ctrl)) {
            handleInit();
        } else if ("start".equals(ctrl)) {
            handleStart();
        } else if ("stop".equals(ctrl)) {
            handleStop();
        } else if ("release".equals(ctrl)) {
            handleRelease();
        }
    }

    private void handleStart() {
        Logger.logDebugObjects(TAG, "handleStart");
        if (nluManager != null) {
            nluManager.onStart();
        }
    }

    private void handleStop() {
        Logger.logDebugObjects(TAG, "handleStop");
        if (nluManager != null) {
            nluManager.onStop();
        }
    }

    private void handleInit() {
        Logger.logDebugObjects(TAG, "nlu node init, skillSize =" + ldm.skillMap.size());

        if (nluManager != null) {
            // Any previous manager is released before it is replaced, so only one engine is held
            // at a time.
            nluManager.release();
        }

        nluManager = new NluManager(resultCallback);
        // The skill map must be set before init so the engine and the listener see it.
        nluManager.setLocalSkills(ldm.skillMap);
        nluManager.init();
    }

    private void handleRelease() {
        Logger.logDebugObjects(TAG, "nlu node release");
        if (nluManager != null) {
            nluManager.release();
            nluManager = null;
        }
    }

    private void feedNlu(JSONObject input) {
        Logger.logInfoObjects(TAG, "feedNlu start, input =", input);
        currentInput = input;
        long startTime = System.currentTimeMillis();
        String rec = input.optString("rec");
        String pinyin = input.optString("pinyin");
        String skillId = input.optString("skillId");
        JSONObject inputData = input.optJSONObject("inputData");
        // inputData must be present in the input; preNluRet may be null.
        JSONObject preNluRet = inputData.optJSONObject("preNluRet");
        // Without a manager (not joined, or loader disabled), the input is stored but never
        // processed.
        if (nluManager != null) {
            nluManager.feedNlu(rec, pinyin, skillId, preNluRet);
        }

        // costTime covers only the hand-off to the engine, not the delivery of the result.
        long costTime = System.currentTimeMillis() - startTime;
        Logger.logInfoObjects(TAG, "feedNlu end, costTime =", costTime);
    }

    private void handleUpdateVocabs(JSONObject data) {
        String path = data.optString("vocabsPath");
        Logger.logDebugObjects(TAG, "handleUpdateVocabs path =", path);
        if (nluManager != null) {
            nluManager.updateVocabs(path);
        }
    }

    static JSONObject getCurrentInput(NluNode self) {
        return self.currentInput;
    }

    static BusClient getBusClientOf(NluNode self) {
        return self.bc;
    }
}
