/*
 * Turns a wakeup result into a timed series of callbacks, and rewrites later dialog tasks that
 * come back without speech so that they use the wakeup's greeting. handleOneshot fires the
 * callback at once with round 0. Bus timers then fire round 1 (the follow-up, which clears the
 * waiting flags) and/or round 2 (the final one), depending on the wakeup type and the configured
 * mid and end times. The same wakeup JSONObject is stored in both inner handlers and passed to
 * every callback, and its round key is overwritten each time. The outer timerId, waitingOneshot
 * and quickStarted are shared by the timer tasks and clearOneshotTimer.
 */
package app.avatar.session;

import android.text.TextUtils;

import app.bus2.Logger;
import app.prefs.LogTags;
import app.costtime.LocalKeysConfig;
import app.dialog2.ProcessorConfig;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;

import org.json.JSONException;
import org.json.JSONObject;

public class OneshotProcessor {

    public static final String TAG = LogTags.withProcessorTag("OneShot");

    public static final String ROUND_KEY = "round";
    public static final int ROUND_INITIAL = 0;
    public static final int ROUND_FOLLOW_UP = 1;
    public static final int ROUND_FINAL = 2;

    /**
     * Holds the last wakeup until the next "dm.output" task arrives; it is not gated by the cloud
     * oneshot setting.
     */
    public EmptyAsrHandler emptyAsrHandler;
    /**
     * Holds the wakeup only while cloud oneshot is enabled, and drops it after a timeout or once
     * its greeting is used.
     */
    public OneshotTaskHandler taskHandler;

    /**
     * Id of the most recent processor timer; each new schedule overwrites it, so clearOneshotTimer
     * cancels only the last one.
     */
    public long timerId;
    /**
     * Set while a round 1 or round 2 callback is still scheduled after a mid-time delay; cleared
     * by the round 1 step and by clearOneshotTimer.
     */
    public boolean waitingOneshot;
    public boolean quickStarted;

    public OneshotCallback callback;
    public BusClient busClient;

    class EmptyAsrHandler {

        public JSONObject oneshotData;

        private void storeOneshot(JSONObject data) {
            Logger.logDebugObjects(TAG, "OneshotEmptyAsr handleOneShot =", data);
            this.oneshotData = data;
        }

        void clear() {
            this.oneshotData = null;
        }

        /**
         * Only the first "dm.output" task after a stored wakeup is considered, because oneshotData
         * is cleared after it whether or not the greeting was applied. Tasks from other sources
         * leave the stored wakeup in place.
         */
        private void handleDmTask(JSONObject task) {
            Logger.logObjects(Logger.getDefaultLevel(), TAG,
                    "OneshotEmptyAsr handleDmTask = ", task.toString());
            String from = task.optString("from");
            boolean isDmTask = TextUtils.equals(from, "dm.output");
            if (isDmTask && this.oneshotData != null) {
                JSONObject error = task.optJSONObject("error");
                if (error != null && TextUtils.equals(
                        "071304", error.optString("errId"))) {
                    applyGreeting(task);
                }
                clear();
            }
        }

        /**
         * Replaces the spoken and displayed text with the wakeup's greeting. ssml and speakUrl are
         * removed so they cannot take priority over the new nlg. An empty or missing greeting
         * leaves the task unchanged.
         */
        private void applyGreeting(JSONObject task) {
            try {
                Logger.logDebugObjects(TAG, "OneshotEmptyAsr handleAsrEmptyTask = ", task.toString());
                String nlg = "";
                if (this.oneshotData != null) {
                    nlg = this.oneshotData.optString("greeting");
                }
                if (!TextUtils.isEmpty(nlg)) {
                    task.remove("ssml");
                    task.remove("speakUrl");
                    task.put("nlg", nlg);
                    task.put("display", nlg);
                }
                Logger.logDebugObjects(TAG, "OneshotEmptyAsr handleAsrEmptyTask result =", task.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class OneshotTaskHandler {

        public JSONObject pendingOneshot;
        public long timerId;

        /**
         * When cloud oneshot is disabled, nothing is stored, so canHandle stays false and later
         * tasks pass through untouched.
         */
        private void storePending(JSONObject wkupRet) {
            if (!isDmEnabled()) {
                return;
            }
            this.pendingOneshot = wkupRet;
        }

        /**
         * Consumes the pending wakeup: it returns its greeting, clears it and cancels the expiry
         * timer. This means a greeting is applied to at most one task. It returns null when
         * nothing is pending.
         */
        private String takeGreeting() {
            String greeting = null;
            if (isDmEnabled() && this.pendingOneshot != null) {
                greeting = this.pendingOneshot.optString("greeting");
                this.pendingOneshot = null;
                busClient.killTimer(this.timerId);
            }
            return greeting;
        }

        private boolean canHandle() {
            return isDmEnabled() && pendingOneshot != null;
        }

        /**
         * Two cases count as an empty recognition result: an "rt.output" task whose command is
         * discardResponse with param type "asrDiscard" (the command is removed first), and any
         * task whose error has errId "071304". If both match, the second call finds the wakeup
         * already consumed and changes nothing. Exceptions are logged and swallowed, so the task
         * may be left partly rewritten.
         */
        public void handleOneshotTask(JSONObject task) {
            try {
                if (!canHandle()) {
                    return;
                }
                Logger.logObjects(Logger.getDefaultLevel(), TAG,
                        "handleOneshotTask = ", task.toString());
                JSONObject command;
                String from = task.optString("from");
                String rtapi;
                JSONObject param;
                if (TextUtils.equals(from, "rt.output")
                        && (command = task.optJSONObject("command")) != null
                        && TextUtils.equals(rtapi = command.optString("rtapi"), "discardResponse")
                        && TextUtils.equals((param = command.optJSONObject("param")) != null ? param.optString("type") : "", "asrDiscard")) {
                    task.remove("command");
                    applyAsrEmptyTask(task);
                }
                JSONObject error = task.optJSONObject("error");
                if (error != null && TextUtils.equals("071304", error.optString("errId"))) {
                    applyAsrEmptyTask(task);
                }
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }

        /**
         * Arms a 1500 ms timer that drops the pending wakeup, so a late empty result does not
         * reuse an old greeting. The id is kept on this handler, separate from the processor's
         * timerId.
         */
        private void startTimeout() {
            if (!isDmEnabled()) {
                return;
            }
            busClient.killTimer(this.timerId);
            this.timerId = busClient.setTimer(new ClearLastApiTask(this), 1500L);
        }

        private void applyAsrEmptyTask(JSONObject task) {
            try {
                Logger.logDebugObjects(TAG, "handleAsrEmptyTask = ", task.toString());
                String type = LocalKeysConfig.CloudOneshotConfig.getOneshotType();
                // Read before takeGreeting, which sets the field to null, so that keepListening
                // can still attach the full wakeup config.
                JSONObject pendingOneshot = this.pendingOneshot;
                String greeting = takeGreeting();

                // An empty greeting still consumes the pending wakeup. The task is only rewritten
                // when the configured oneshot type is "useGreeting" (replace the text) or
                // "keepListening" (mark the task as a second round and attach the wakeup config).
                if (!TextUtils.isEmpty(greeting)) {
                    if (TextUtils.equals(type, "useGreeting")) {
                        if (!TextUtils.isEmpty(greeting)) {
                            task.remove("ssml");
                            task.remove("speakUrl");
                            task.put("nlg", greeting);
                            task.put("display", greeting);
                        }
                    } else if (TextUtils.equals(type, "keepListening")) {
                        task.put("cloudOneshotSecondRount", true);
                        task.put("oneshotWakeupCfg", pendingOneshot);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private boolean isDmEnabled() {
            return LocalKeysConfig.CloudOneshotConfig.isCloudOneshotEnabled();
        }
    }

    /**
     * Final step: it marks round 2, reports it, then cancels the last timer and clears both
     * waiting flags.
     */
    private class EventDispatchTask implements Runnable {

        private EventDispatchTask(JSONObject data) {
            this.data = data;
        }

        private JSONObject data;

        @Override
        public void run() {
            putRound(this.data, ROUND_FINAL);
            fireCallback(this.data);
            clearOneshotTimer();
        }
    }

    /**
     * Mid-time step: it marks round 1 and clears the waiting flags before reporting, so the
     * callback already sees the processor as not waiting.
     */
    private class DelayedStateReset implements Runnable {

        private DelayedStateReset(JSONObject data) {
            this.data = data;
        }

        private JSONObject data;

        @Override
        public void run() {
            putRound(this.data, ROUND_FOLLOW_UP);
            waitingOneshot = false;
            quickStarted = false;
            fireCallback(this.data);
        }
    }

    // Runs the mid-time step, then schedules the end-time step.
    private class TimerChainTask implements Runnable {
        private TimerChainTask(DelayedStateReset midTask, EventDispatchTask endTask) {
            this.midTask = midTask;
            this.endTask = endTask;
        }

        private DelayedStateReset midTask;
        private EventDispatchTask endTask;

        @Override
        public void run() {
            midTask.run();
            // Stores the end timer's id so that clearOneshotTimer or a new wakeup can still cancel
            // the round 2 step.
            timerId = busClient.setTimer(endTask, ProcessorConfig.oneshotEndTime);
        }
    }

    private class ClearLastApiTask implements Runnable {

        private ClearLastApiTask(OneshotTaskHandler handler) {
            this.mHandler = handler;
        }

        private OneshotTaskHandler mHandler;

        @Override
        public void run() {
            mHandler.pendingOneshot = null;
        }
    }

    /**
     * The task handler runs first; the empty-ASR handler then sees the same, possibly rewritten,
     * task object.
     */
    public void handleOneshotTask(JSONObject task) {
        this.taskHandler.handleOneshotTask(task);
        this.emptyAsrHandler.handleDmTask(task);
    }

    public interface OneshotCallback {
        void onCallback(int mode, JSONObject data);
    }

    /**
     * timerId starts at 0, so an early clearOneshotTimer asks the bus to kill timer 0.
     */
    public OneshotProcessor(BusClient busClient, OneshotCallback callback) {
        this.taskHandler = new OneshotTaskHandler();
        this.emptyAsrHandler = new EmptyAsrHandler();
        this.timerId = 0;
        this.waitingOneshot = false;
        this.quickStarted = false;
        this.busClient = busClient;
        this.callback = callback;
    }

    public void startTaskTimer() {
        this.taskHandler.startTimeout();
    }

    public void handleOneshot(JSONObject wkupRet) {
        Logger.logDebugObjects(TAG,
                "handleOneShot wkupRet = ", wkupRet != null ? wkupRet.toString() : "null");
        // Any schedule from a previous wakeup is cancelled before the new one is set up.
        clearOneshotTimer();
        this.waitingOneshot = false;
        this.quickStarted = false;
        if (wkupRet == null) {
            Logger.logFatalObjects(TAG, "handleOneShot wkupRet is null, return...");
            return;
        }

        this.emptyAsrHandler.storeOneshot(wkupRet);
        String type = wkupRet.optString("type");

        long delay;

        EventDispatchTask fireCallbackTask = new EventDispatchTask(wkupRet);
        DelayedStateReset delayedResetTask = new DelayedStateReset(wkupRet);
        TimerChainTask delayedCallbackTask = new TimerChainTask(delayedResetTask, fireCallbackTask);

        putRound(wkupRet, ROUND_INITIAL);
        this.taskHandler.storePending(wkupRet);
        Logger.logDebugObjects(TAG, "handleOneShot"
                , "ProcessorConfig.ONESHOT_MIDTIME", ProcessorConfig.oneshotMidTime
                , "ProcessorConfig.ONESHOT_ENDTIME", ProcessorConfig.oneshotEndTime);
        // Example with mid 300 and end 2000: round 0 fires now, round 1 at 300 ms, round 2 about
        // 2000 ms later. With mid 0 only the end timer runs, straight to round 2. With end 0 only
        // round 1 fires. When both are at most 0, only round 0 fires. For "quickstart", only round
        // 1 is scheduled, using mid time or 500 ms when mid is not positive.
        if (TextUtils.equals(type, "quickstart")) {
            delay = ProcessorConfig.oneshotMidTime > 0 ? ProcessorConfig.oneshotMidTime : 500;
            this.waitingOneshot = true;
            this.quickStarted = true;
            this.timerId = this.busClient.setTimer(delayedResetTask, delay);
            // The immediate round 0 callback is fired after the timer is set, so the callback may
            // call clearOneshotTimer to cancel it.
            fireCallback(wkupRet);
        } else if ((ProcessorConfig.oneshotMidTime <= 0) && (ProcessorConfig.oneshotEndTime <= 0)) {
            fireCallback(wkupRet);
        } else if (ProcessorConfig.oneshotMidTime == 0) {
            delay = ProcessorConfig.oneshotEndTime;
            this.timerId = this.busClient.setTimer(fireCallbackTask, delay);
            fireCallback(wkupRet);
        } else if (ProcessorConfig.oneshotEndTime == 0) {
            delay = ProcessorConfig.oneshotMidTime;
            this.waitingOneshot = true;
            this.timerId = this.busClient.setTimer(delayedResetTask, delay);
            fireCallback(wkupRet);
        } else {
            delay = ProcessorConfig.oneshotMidTime;
            this.waitingOneshot = true;
            this.timerId = this.busClient.setTimer(delayedCallbackTask, delay);
            fireCallback(wkupRet);
        }
    }

    /**
     * mode is read back from the round key; it is 0 if putRound failed. Nothing is reported when
     * no callback was given.
     */
    void fireCallback(JSONObject data) {
        if (this.callback != null) {
            int mode = data.optInt(ROUND_KEY);
            Logger.logDebugObjects(TAG, "onCallback data = ", data.toString());
            this.callback.onCallback(mode, data);
        }
    }

    public void clearOneshotTimer() {
        Logger.logDebugObjects(TAG, "clearOneshotTimer");
        this.busClient.killTimer(this.timerId);
        this.waitingOneshot = false;
        this.quickStarted = false;
    }

    void putRound(JSONObject data, int round) {
        try {
            data.put(ROUND_KEY, round);
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }
    }
}
