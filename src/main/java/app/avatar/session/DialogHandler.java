/*
 * Routes a voice session's wakeup results and dialog-manager (DM) output. Each result is either
 * handled at once or published for a client to rewrite, with a bus timer that falls back to the
 * unchanged result. WakeupHandler holds minor wakeups until ASR text, VAD silence or an empty DM
 * input confirms them. TaskHandler walks a DM result through the inspire, task, command and end
 * steps. NativeApiHandler tracks pending native API calls by name, each with its timeout timer.
 * Every watch stamps a fresh UUID watchId, and a client reply is used only if its watchId still
 * matches. LastDmInfo merges skill, intent, widget and slot data across turns so it can be
 * republished.
 */
package app.avatar.session;

import android.text.TextUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.ProcessorTopicUtil;

import app.costtime.CostTimeTracker;
import app.dialog.delay.DelayListeningManager;
import app.dialog2.ProcessorConfig;
import app.dialog2.ProcessorJsonBuilder;
import app.prefs.JsonUtils;
import app.util2.UuidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static app.bus2.Logger.logDebugObjects;
import static app.bus2.Logger.logInfoObjects;
import static app.bus2.Logger.logWarnObjects;

/**
 * 负责处理State Event的交互
 * <br>
 * # 包括如下功能:
 *
 * <ol><li>NativeApi</li>
 * <li>多意图</li>
 * <li>Rt节点</li>
 * </ol>
 */
public class DialogHandler {
    /**
     * Log tag used by every handler here and by the timer tasks through their dialogHandler
     * reference.
     */
    public String tag;
    /**
     * Sets and kills every timer in this class and publishes the callback topics; it must be set
     * before any handler method runs.
     */
    public BusClient busClient;
    /**
     * 当前的会话
     */
    public DuiSession session;
    /**
     * Its state is stamped into wakeup results as dialog_state, and its silence flag decides
     * whether a minor wakeup is held back.
     */
    public AvatarState dialogState = new AvatarState();

    public OneshotProcessor sessionState;
    /**
     * May be null; syncLastDm ends the hotword skill only when it is set.
     */
    public DelayListeningManager hotwordListener;
    public NativeApiHandler nativeApiHandler = new NativeApiHandler();
    public TaskHandler taskHandler = new TaskHandler();
    public WakeupHandler wakeupHandler = new WakeupHandler();
    public LastDmInfo lastDmInfo = new LastDmInfo();

    /**
     * Read by dealWakeupCallback and MinorWakeupTask: a held minor wakeup fires by timer only
     * while this is still false.
     */
    public boolean vadBegin = false;
    /**
     * Timer id killed by releaseStateTimer whenever a task or native API watch begins waiting.
     */
    public long stateTimerId = 0;

    public void setVadBegin(boolean vadBegin) {
        this.vadBegin = vadBegin;
    }

    public void notifyEvent(String event) {
        handleEvent(event, null);
    }

    public void handleEvent(String event, JSONObject data) {
    }

    public void logEvent(String tag, Object... values) {
    }

    public void onStart() {
    }

    public void onOutput(JSONObject dmObj) {
    }

    public void onStop() {
    }

    public void onDmInput(JSONObject dmObj) {
    }

    public void onVadChanged(boolean vadBegin) {
    }

    public void onDmEvent(String dmOutputCause) {
    }

    public boolean isDialogActive() {
        return false;
    }

    /**
     * Kills the timer but leaves stateTimerId as it is.
     */
    public void releaseStateTimer() {
        busClient.killTimer(stateTimerId);
        logDebugObjects(tag, "kill state timer =", stateTimerId);
    }

    public AvatarState getDialogState() {
        return dialogState;
    }

    public class WakeupHandler {
        // 外部 handler，供计时任务使用
        final DialogHandler dialogHandler = DialogHandler.this;
        /**
         * Holds a minor wakeup until it is confirmed. dealWakeupCallback clears it at entry, and
         * onAsrResult, checkWakeupOperation and MinorWakeupTask each consume it at most once.
         */
        public JSONObject minorWakeupObj;
        /**
         * Id of the outstanding wakeup watch. It is set to null once a client reply or the timeout
         * has used the result, and the timeout task then stands down.
         */
        public String mWatchId = "";

        public long watchTimerId;

        /**
         * Only parses and logs the string; no priority rule is applied.
         */
        private JSONObject dealHotwordPriority(String js) {
            JSONObject result = JsonUtils.parseObject(js);
            logDebugObjects(tag, "dealHotwordPriority result =", result.toString());
            return result;
        }

        private JSONObject dealHotwordResult(String result) {
            JSONObject resultObj = dealHotwordPriority(result);
            logDebugObjects(tag, "dealHotwordResult mState =", dialogState.getState(),", wakeupObj =", resultObj.toString());
            String type = resultObj.optString("type");
            logDebugObjects(tag, "dealHotwordResult result =", resultObj.toString());
            return resultObj;
        }

        /**
         * Entry point for a raw wakeup string. Unparseable input is dropped. A minor wakeup
         * outside silence is held rather than acted on. Any other result goes through the wakeup
         * watch, or straight to onDmEvent when the watch is disabled.
         */
        public void dealWakeupCallback(String result) {
            logDebugObjects(tag, "dealWaupCallback =", result);
            // A new wakeup always supersedes an earlier minor wakeup that is still held.
            minorWakeupObj = null;
            JSONObject resultObj = JsonUtils.parseObject(result);
            if (resultObj == null) {
                logInfoObjects(tag, "dealWaupCallback dropWakeupResult By DealHotwordResult, return...");
                return;
            }
            boolean isMinor = resultObj.optBoolean("isminor");
            if (isMinor && !dialogState.isSilence()) {
                // 暂存小唤醒结果
                minorWakeupObj = resultObj;
                // Without VAD begin, MinorWakeupTask fires the held result after 100 ms unless
                // speech starts first. With VAD begin, onAsrResult or checkWakeupOperation
                // decides.
                if (!vadBegin) {
                    logDebugObjects(tag, "isVadBegin is false when minor wakeup");
                    busClient.setTimer(new MinorWakeupTask(this), 100);
                }
                return;
            }
            if (wakeupHandler.watchWkupCallback(resultObj)) {
                return;
            }
            // Passes the original string, so the dialog_state added by watchWkupCallback is not
            // part of what onDmEvent receives.
            onDmEvent(result);
        }

        /**
         * Confirms a held minor wakeup against ASR. For a wakeup word W, text "W" passes, while
         * text "W more" with a sentence that is not "W" drops the wakeup.
         */
        public void onAsrResult(String result) {
            if (this.minorWakeupObj == null) {
                return;
            }
            JSONObject asrJsonObj = JsonUtils.parseObject(result);
            // An unparseable ASR string becomes an empty object, so the comparisons below run on
            // empty strings instead of throwing.
            if (asrJsonObj == null) {
                asrJsonObj = new JSONObject();
            }
            // The held slot is cleared before the checks, so this minor wakeup is used at most
            // once even when it is dropped below.
            JSONObject copyMinorObj = JsonUtils.copyJson(this.minorWakeupObj);
            this.minorWakeupObj = null;
            logDebugObjects(tag, "onAsrResult =", asrJsonObj, ", copyMinorObj =", copyMinorObj);
            String wakeupWord = copyMinorObj.optString("word");
            String text = asrJsonObj.optString("text");
            String sentence = asrJsonObj.optString("sentence");


            if (!TextUtils.equals(text, wakeupWord) && !TextUtils.equals(sentence, wakeupWord)) {
                logDebugObjects(tag, "same asr result, drop minor wakeup...");
                return;
            }

            if (wakeupHandler.watchWkupCallback(copyMinorObj)) {
                return;
            }
            onDmEvent(copyMinorObj.toString());
        }

        /**
         * Returns false when the wakeup operation is disabled; the caller then handles the result
         * itself. Otherwise it publishes the result under a new watchId and arms
         * WakeupWatchTimeoutTask to fall back to this same object, and it returns true.
         */
        public boolean watchWkupCallback(JSONObject result) {
            try {
                logDebugObjects(tag, "watchWkupCallback = ", result);
                // Added before the enabled check, so the field is present on both paths.
                result.put("dialog_state", dialogState.getState());
                if (!ProcessorConfig.getInstance().isWakeupOperationEnabled()) {
                    return false;
                }
                mWatchId = UuidUtil.generateUuid();
                result.put("watchId", mWatchId);
                ProcessorTopicUtil
                        .publishWkupCallback(busClient, result);

                // 启动 timer 逻辑
                logDebugObjects(tag, "watch wkupret and watchId is ", mWatchId);
                // Only one fallback may be pending. The previous watchId has just been
                // overwritten, so a late reply to it is rejected in handleWakeupOperation.
                killWakeupOperationTimer();
                WakeupWatchTimeoutTask wkupWatchTimer = new WakeupWatchTimeoutTask(this, result);
                watchTimerId = busClient.setTimer(wkupWatchTimer, ProcessorConfig.timeoutWakeupRetOperation);
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
            return true;
        }

        /**
         * Handles the client's reply to a published wakeup. The timer is killed once the reply is
         * known to be for the current watch, so the default result cannot also fire after it.
         */
        public void handleWakeupOperation(JSONObject taskObj) {
            logDebugObjects(tag, "handleWkupOperation task = ", taskObj.toString());

            String resultWatchId = taskObj.optString("watchId");
            logDebugObjects(tag, "mWatchId = ", mWatchId, ", resultWatchId = ", resultWatchId);
            // A mismatch means the reply is for an older watch, or the timeout already used the
            // result and set mWatchId to null.
            if (!TextUtils.equals(resultWatchId, mWatchId)) {
                logWarnObjects(tag, "already parse wkupret, ignore in wakeup.ret.operation, return...");
                return;
            }

            wakeupHandler.killWakeupOperationTimer();

            String shouldWkup = taskObj.optString("should_wkup");
            // A reply with should_wkup "false" cancels the wakeup round entirely.
            if (TextUtils.equals(shouldWkup, "false")) {
                logInfoObjects(tag, "break wkup by force_wkup");
                return;
            }
            logDebugObjects(tag, "use changed wkupret");
            // Marks the watch as consumed, so WakeupWatchTimeoutTask, which checks for an empty
            // id, does nothing.
            mWatchId = null;
            // Forwards the client's object, which may differ from the published one.
            onDmEvent(taskObj.toString());
        }

        /**
         * dm 输入为空时，使用暂存的小唤醒结果启动唤醒回合
         */
        public void checkWakeupOperation(JSONObject dmOutputObj) {
            // Fires the held minor wakeup only when dm.input is empty. A dm object with no input
            // key also yields "" from optString and so also fires.
            if (dmOutputObj != null
                    && this.minorWakeupObj != null
                    && dmOutputObj.optJSONObject("dm") != null) {
                if ("".equals(dmOutputObj.optJSONObject("dm").optString("input"))) {
                    JSONObject resultObj = JsonUtils.copyJson(this.minorWakeupObj);
                    // Nothing is consumed when the copy fails; the held result stays for another
                    // path.
                    if (resultObj == null) {
                        return;
                    }

                    this.minorWakeupObj = null;
                    if (wakeupHandler.watchWkupCallback(resultObj)) {
                        return;
                    }
                    onDmEvent(resultObj.toString());
                }
            }
        }

        public void killWakeupOperationTimer() {
            // Kills whatever id was last stored; the id itself is not reset.
            busClient.killTimer(watchTimerId);
            logDebugObjects(tag, "killWkupOperationTimer...");
        }

    }


    /**
     * Snapshot of the latest skill turn (task, intent, widget, skill, skillId, slots), used to
     * republish the dialog context through syncLastDm.
     */
    public class LastDmInfo {
        /**
         * Reset by replacing the object rather than emptying it.
         */
        public JSONObject lastDmInfoObj = new JSONObject();

        /**
         * @param dmObj dm 格式对象
         * @return 是否需要抛弃此 dm 结果
         */
        public boolean mergeDmInfo(JSONObject dmObj) {
            String from = dmObj.optString("from");
            // A dropped DM republishes the last snapshot and tells the caller to discard the
            // current one. The snapshot itself is not changed.
            if (dmObj.optBoolean("dropCurrentDm")) {
                logInfoObjects(tag, "dropCurrentDm = true, drop current dmOutput...");
                syncLastDm();
                return true;
            }
            // rt.output is kept by the caller but never changes the snapshot.
            if (TextUtils.equals("rt.output", from)) {
                logDebugObjects(tag, "onDmOutput current is rtOutput, return...");
                return false;
            }
            // 如果是 endSkillDm，则直接清除
            if (dmObj.optBoolean("endSkillDm")) {
                logDebugObjects(tag, "current is endSkillDm, clear and return...");
                clearLastDmInfo();
                return false;
            }

            logDebugObjects(tag, "mLastDmInfoObj start =", lastDmInfoObj);
            // Read before the reset check below, so they describe the previous turn.
            String lastTask = lastDmInfoObj.optString("task");
            String lastSkillId = lastDmInfoObj.optString("skillId");
            try {
                String currentTask = dmObj.optString("task");
                String currentSkillId = dmObj.optString("skillId");
                String currentIntent = dmObj.optString("intentName");
                String currentSkillName = dmObj.optString("skillName");
                JSONObject currentWidget = dmObj.optJSONObject("widget");

                // "&&" binds tighter than "||": a new non-empty skillId or a new non-empty task
                // starts a fresh snapshot. For example, last skillId "a" and current "b" clears
                // it, while a current "" keeps and merges.
                if (!TextUtils.isEmpty(currentSkillId) && !TextUtils.equals(currentSkillId, lastSkillId)
                        || !TextUtils.isEmpty(currentTask) && !TextUtils.equals(currentTask, lastTask)) {
                    clearLastDmInfo();
                }
                if (!TextUtils.isEmpty(currentTask)) {
                    lastDmInfoObj.put("task", currentTask);
                }
                if (!TextUtils.isEmpty(currentIntent)) {
                    lastDmInfoObj.put("intent", currentIntent);
                }
                if (currentWidget != null) {
                    // The widget is copied, so later edits to dmObj do not reach the snapshot.
                    lastDmInfoObj.put("widget", JsonUtils.copyJson(dmObj.optJSONObject("widget")));
                }
                if (!TextUtils.isEmpty(currentSkillName)) {
                    lastDmInfoObj.put("skill", dmObj.optString("skillName"));
                }
                if (!TextUtils.isEmpty(currentSkillId)) {
                    lastDmInfoObj.put("skillId", dmObj.optString("skillId"));
                }
            } catch (Exception ignore) {
            }

            // Read after any reset above, so a skill or task change carries no old slots into the
            // merge.
            JSONArray lastSlots = lastDmInfoObj.optJSONArray("slots");
            JSONArray slotList = new JSONArray();

            // If nlu, semantics, request or slots is missing, the exception is swallowed and
            // slotList stays empty, which selects the fallback below.
            try {
                JSONObject nluObj = dmObj.optJSONObject("nlu");
                JSONArray newSlots = nluObj.optJSONObject("semantics")
                        .optJSONObject("request").optJSONArray("slots");
                // Old slots survive only if no new slot has the same name, and survivors come
                // first. For example, old [city, date] and new [date, time] give [city, date(new),
                // time].
                if (lastSlots != null) {
                    // 新结果与旧结果追加合并
                    for (int i = 0; i < lastSlots.length(); i++) {
                        JSONObject slotObj = lastSlots.optJSONObject(i);
                        String slotName = slotObj.optString("name");
                        boolean available = true;
                        for (int j = 0; j < newSlots.length(); j++) {
                            String newSlotName = newSlots.optJSONObject(j).optString("name");
                            if (TextUtils.equals(newSlotName, slotName)) {
                                available = false;
                                break;
                            }
                        }
                        if (!available) {
                            continue;
                        }
                        slotList.put(slotObj);
                    }
                }

                for (int i = 0; i < newSlots.length(); i++) {
                    JSONObject slotObj = newSlots.optJSONObject(i);
                    // 排除序列 id 的情况
                    String name = slotObj.optString("name");
                    // Slots with this name are never stored.
                    if (!TextUtils.equals("sys.序列号", name)) {
                        slotList.put(slotObj);
                    }
                }

            } catch (Exception ignore) {
            }
            // An empty merge keeps the previous slots. If those were null, put with null removes
            // the "slots" key.
            if (slotList.length() == 0) {
                slotList = lastSlots;
            }
            try {
                lastDmInfoObj.put("slots", slotList);
            } catch (Exception ignore) {
            }
            logDebugObjects(tag, "mLastDmInfoObj end =", lastDmInfoObj);
            return false;
        }

        /**
         * 同步最后一次 dm 信息
         */
        public void syncLastDm() {
            logDebugObjects(tag, "syncLastDm =", lastDmInfoObj);
            if (JsonUtils.isEmptyJson(lastDmInfoObj)) {
                if (isDialogActive()) {
                    ProcessorTopicUtil.publishUpdateDispatchEvent(busClient,
                            ProcessorJsonBuilder.buildPlayerState("off"));
                    if (hotwordListener != null) {
                        hotwordListener.endSkill("hotword");
                    }
                }
            } else {
                JSONArray slots = lastDmInfoObj.optJSONArray("slots");
                String intent = lastDmInfoObj.optString("intent");
                if ((slots == null || slots.length() == 0) && TextUtils.isEmpty(intent)) {
                    logInfoObjects(tag, "slots and intent is null, drop InputDmSync...");
                    return;
                }
                ProcessorTopicUtil.publishInputDmSync(busClient,
                        ProcessorJsonBuilder.buildSkillRequest(lastDmInfoObj));
            }
        }

        public void clearLastDmInfo() {
            // A fresh object, so nothing keeps a reference to the old snapshot's contents.
            lastDmInfoObj = new JSONObject();
        }
    }


    /**
     * 触发顺序如下,若产生数据，按照顺序往下执行，若无数据，会跳过当前步骤
     * <ul>
     * <li>{@link #doInspireTask(JSONObject, String)}</li>
     * <li>{@link #doCommTask(JSONObject, String)}</li>
     * <li>{@link #doCommandTask(JSONObject, String)}</li>
     * <li>{@link #dispatchTask(JSONObject, String)}</li>
     * </ul>
     */
    public class TaskHandler {
        // 外部 handler，供计时任务使用
        final DialogHandler dialogHandler = DialogHandler.this;
        /**
         * Id of the outstanding task watch; a client reply carrying any other id is ignored.
         */
        public String watchId = "";
        /**
         * The order of steps that dispatchTask walks. Each step name is also the watchType used to
         * resume after it.
         */
        public ArrayList<String> taskOrder = new ArrayList<>();
        public long watchTimerId;

        public TaskHandler() {
            taskOrder.add("inspire");
            taskOrder.add("task");
            taskOrder.add("command");
            taskOrder.add("end");
        }

        /**
         * 监听任务回调
         */
        private void watchTaskCallback(JSONObject task, String watchType) {
            logDebugObjects(tag, "watchTaskCallback watchType = ", watchType, ", task =", task.toString());
            try {
                watchId = UuidUtil.generateUuid();
                task.put("watchId", watchId);
                task.put("watchType", watchType);
                ProcessorTopicUtil.publishTaskCallback(busClient, task);

                // 启动定时器逻辑
                logDebugObjects(tag, "watchTaskCallback watchId =", watchId);
                releaseStateTimer();
                killTaskOperationTimer();
                TaskWatchTimeoutTask taskWatchTimerTask = new TaskWatchTimeoutTask(this, task, watchType);
                watchTimerId = busClient.setTimer(taskWatchTimerTask, ProcessorConfig.timeoutDmsTaskOperation);
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
        }

        /**
         * 执行 dm 结果的多意图
         *
         * @param taskObj dm 结果
         * @param type    已执行的步骤类型，inspire, task, command, end，为空时从第一步开始
         */
        void dispatchTask(JSONObject taskObj, String type) {
            // The type is the step just finished, so the chain resumes at the next step. For
            // example, "task" has index 1, so start is 2 and "command" runs next. An empty or
            // unknown type starts at "inspire" (index -1 + 1 = 0).
            int start = 0;
            if (!TextUtils.isEmpty(type)) {
                start = taskOrder.indexOf(type) + 1;
            }
            String currentOperation = taskOrder.get(start);

            // Each step either pauses on a client watch or calls back here with its own name. The
            // chain therefore advances one step per call until "end" stops the cost timer and
            // outputs.
            if (TextUtils.equals(currentOperation, "inspire")) {
                doInspireTask(taskObj, currentOperation);

            } else if (TextUtils.equals(currentOperation, "task")) {
                doCommTask(taskObj, currentOperation);

            } else if (TextUtils.equals(currentOperation, "command")) {
                doCommandTask(taskObj, currentOperation);

            } else if (TextUtils.equals(currentOperation, "end")) {
                CostTimeTracker.getInstance().recorder.logDmTaskCallbackEnd();
                onOutput(taskObj);
            }
        }

        private void doInspireTask(JSONObject taskObj, String watchType) {
            String inspireType = taskObj.optString("inspireType");
            JSONArray inspireArr = taskObj.optJSONArray("inspire");
            // Waits only for a multi-intent result that carries an inspire array.
            if (TextUtils.equals("multiIntent", inspireType)
                    && inspireArr != null) {
                logDebugObjects(tag, "doInspireTask wait...");
                taskHandler.watchTaskCallback(taskObj, watchType);
                return;
            }
            dispatchTask(taskObj, watchType);

        }

        private void doCommTask(JSONObject taskObj, String watchType) {
            String from = taskObj.optString("from");
            String dmInput = taskObj.optString("dmInput");
            boolean rtOutputFlag = TextUtils.equals(from, "rt.output")
                    && !TextUtils.isEmpty(dmInput);
            // Requires the task operation to be enabled and the result to come from dm.output,
            // cdm.error, or rt.output with a non-empty dmInput.
            if (ProcessorConfig.getInstance().isTaskOperationEnabled()
                    && (TextUtils.equals(from, "dm.output")
                    || TextUtils.equals(from, "cdm.error")
                    || rtOutputFlag)) {
                logDebugObjects(tag, "doCommTask wait...");
                taskHandler.watchTaskCallback(taskObj, watchType);
                return;
            }
            dispatchTask(taskObj, watchType);

        }

        private void doCommandTask(JSONObject taskObj, String watchType) {
            JSONObject comObj = taskObj.optJSONObject("command");
            String runSequence = taskObj.optString("runSequence");
            // Waits only for a native command that has to run before the rest of the result.
            if (comObj != null && TextUtils.equals(comObj.optString("customInnerType"), "nativeCommand")
                    && TextUtils.equals(runSequence, "commandFirst")) {
                logDebugObjects(tag, "doCommandTask wait...");
                taskHandler.watchTaskCallback(taskObj, watchType);
                return;
            }
            dispatchTask(taskObj, watchType);

        }

        /**
         * 处理 dm 输出任务
         * <ul>
         * <li>dm.output，按多意图顺序执行</li>
         * <li>开启任务操作时，cdm.error 或带 dmInput 的 rt.output 等待 client 的任务操作</li>
         * <li>其余情况直接输出</li>
         * </ul>
         *
         * @param taskObj dm 返回结果
         */
        public void handleTaskOutput(JSONObject taskObj) {
            String from = taskObj.optString("from");
            // A dm.output result starts the cost timer and runs the full chain from "inspire".
            if (TextUtils.equals(from, "dm.output")) {
                // 若 dm multiIntent 开始走多意图逻辑
                logDebugObjects(tag, "dmTaskObj =", taskObj);
                CostTimeTracker.getInstance().recorder.markDmTaskCallbackStart();
                dispatchTask(taskObj, null);
                return;
            }
            String dmInput = taskObj.optString("dmInput");
            boolean rtOutputFlag = TextUtils.equals(from, "rt.output")
                    && !TextUtils.isEmpty(dmInput);
            // These results wait as the "task" step, so their reply or timeout resumes at
            // "command". Every other source skips the steps and the cost timer.
            if (ProcessorConfig.getInstance().isTaskOperationEnabled()
                    && (TextUtils.equals(from, "cdm.error")
                    || rtOutputFlag)) {
                CostTimeTracker.getInstance().recorder.markDmTaskCallbackStart();
                taskHandler.watchTaskCallback(taskObj, "task");
                return;
            }
            onOutput(taskObj);
        }

        /**
         * 接收 client 返回的多意图操作
         * <ul>
         * <li>检测是否已经处理，是否是 watch 的多意图</li>
         * <li>检测是否是当前会话</li>
         * <li>重新执行多意图</li>
         * </ul>
         */
        public void handleTaskOperation(JSONObject taskObj) {
            logDebugObjects(tag, "handleTaskOperation task = ", taskObj.toString());

            String flagWatchId = taskObj.optString("watchId");
            String watchType = taskObj.optString("watchType");

            logDebugObjects(tag, "handleTaskOperation mWatchId =", watchId, ", resultWatchId =", flagWatchId);
            if (!TextUtils.equals(flagWatchId, watchId)) {
                logWarnObjects(tag, "handleTaskOperation already parse task, ignore in dms.task.operation, return...");
                return;
            }
            // The timer is killed once the reply is known to be for the current watch, so the
            // timeout fallback cannot also run once this reply arrives.
            taskHandler.killTaskOperationTimer();
            String returnSessionId = taskObj.optString("sessionId");
            logDebugObjects(tag, "handleTaskOperation returnSessionId = ", returnSessionId,
                    ", currentSessionId = ", session.sessionId);
            if (!TextUtils.equals(returnSessionId, session.sessionId)) {
                logWarnObjects(tag, "handleTaskOperation sessionId is changed, ignore in dms.task.operation, return...");
                return;
            }
            logDebugObjects(tag, "handleTaskOperation use changed task");
            // A reply to an inspire watch carries the user's choice; it is rebuilt into a new DM
            // event before the chain continues at "task".
            if (TextUtils.equals(watchType, "inspire")) {
                taskObj = inspireTaskOf(DialogHandler.this, taskObj);
                dispatchTask(taskObj, watchType);
            } else {
                dispatchTask(taskObj, watchType);
            }
        }

        public void killTaskOperationTimer() {
            busClient.killTimer(watchTimerId);
            logDebugObjects(tag, "killTaskOperationTimer...");
        }

    }

    /**
     * If selectInspireItem is present, it is written into originalDm as "dm" along with its
     * skillId and skill, and wrapped as an "event.dm" event. originalDm is changed in place. On
     * any exception, such as a missing originalDm, the input task is returned.
     */
    private static JSONObject inspireTaskOf(DialogHandler handler, JSONObject taskObj) {
        try {
            logDebugObjects(handler.tag, "handleInspireTask task =", taskObj);
            JSONObject inspireObj = taskObj.optJSONObject("selectInspireItem");
            if (inspireObj != null) {
                JSONObject originalDm = taskObj.optJSONObject("originalDm");
                originalDm.put("dm", inspireObj);
                originalDm.put("skillId", inspireObj.optString("skillId"));
                originalDm.put("skill", inspireObj.optString("skill"));
                taskObj = handler.session.handleMessage("event.dm", originalDm);
                logDebugObjects(handler.tag, "handleInspireTask newTaskObj =", taskObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskObj;
    }

    /**
     * 在此处处理 nativeApi 的逻辑
     */
    public class NativeApiHandler {
        // 外部 handler，供计时任务使用
        final DialogHandler dialogHandler = DialogHandler.this;
        /**
         * Maps an API name to its core data. putNativeApi adds the id of its timeout timer under
         * "timerAddress".
         */
        public Map<String, JSONObject> pendingApis = new HashMap<>();

        public boolean hasNativeApi(String apiName) {
            return pendingApis.containsKey(apiName);
        }

        public String getSkillIdByApi(String apiName) {
            // Stays empty when the API is not pending or its data has no skillId.
            String skillId = "";
            if (hasNativeApi(apiName)) {
                JSONObject apiObj = pendingApis.get(apiName);
                skillId = apiObj.optString("skillId");
            }
            logDebugObjects(tag, "getSkillIdByApi apiName =", apiName, ", skillId =", skillId);
            return skillId;
        }

        /**
         * 停止 nativeApi 的计时器
         */
        public void clearNativeApi(String key) {
            if (!hasNativeApi(key)) {
                return;
            }
            JSONObject core = pendingApis.get(key);

            // A missing entry or missing timerAddress gives 0 as the timer id to kill.
            long addressMethod = 0;
            if (core != null) {
                addressMethod = core.optLong("timerAddress");
            }
            logDebugObjects(tag, "clear nativeapi for ", key, addressMethod);
            // Only the timer is killed; the entry stays until removeNativeApi or
            // clearNativeApiTimers removes it.
            busClient.killTimer(addressMethod);
        }

        public void removeNativeApi(String apiName) {
            pendingApis.remove(apiName);
        }

        /**
         * 添加 nativeApi
         */
        public void putNativeApi(String apiName, long timerAddress, JSONObject core) {
            // The given core is changed in place. A second put for the same name replaces the
            // entry.
            if (core == null) {
                core = new JSONObject();
            }
            try {
                core.put("timerAddress", timerAddress);
                pendingApis.put(apiName, core);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 清空全部 nativeApi 及其计时器
         */
        public void clearNativeApiTimers() {
            logDebugObjects(tag, "clearNativeApiTimer");
            // clearNativeApi does not remove entries, so the key set is not changed while it is
            // being iterated; the map is cleared only after the loop.
            if (!pendingApis.isEmpty()) {
                Set<String> keySet = pendingApis.keySet();
                for (String api : keySet) {
                    clearNativeApi(api);
                }
                pendingApis.clear();
            }
        }

        /**
         * 设置nativeApi回头的监听。
         *
         * @param api    key
         * @param core 回头所带数据
         */
        public void watchNativeApiResult(String api, JSONObject core) {
            // 此时进入等待回复阶段，清空当前的 stateTimer
            releaseStateTimer();
            // NativeApiTimeoutTask fires after timeoutNativeApi unless clearNativeApi kills it by
            // the id stored below.
            long addressMethod =
                    busClient.setTimer(new NativeApiTimeoutTask(this, api), ProcessorConfig.timeoutNativeApi);
            logDebugObjects(tag, "watchNativeApiResult", api, addressMethod);
            nativeApiHandler.putNativeApi(api, addressMethod, core);
        }
    }

}
