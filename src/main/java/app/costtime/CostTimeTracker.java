/*
 * Measures the latency of one voice turn by taking wall-clock stamps at each step, from wakeup and
 * voice activity through recognition, dialogue output, speech synthesis and playback, and logging
 * the gaps between them. A single shared instance owns five inner trackers. Because they are inner
 * classes they share that instance: AsrCostTracker and TtsCostTracker forward their marks to
 * SpeakCostRecorder, and the recorder reads the outer debugEnabled flag and resets LdmCostTracker.
 * Each tracker keeps integer stage or state fields and boolean active flags, so a mark only logs
 * when earlier marks came in the expected order. The recorder also appends one CSV row per
 * finished turn to a file under the player cache path.
 */
package app.costtime;

import android.text.TextUtils;

import app.dm.local.DdsEventDispatcher;

import app.bus2.Logger;

import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libbase.file.FileUtils;
import com.quavador.libcomm.bean.tts.TtsReq;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CostTimeTracker {
    /**
     * Tag passed to every log call except those in LdmCostTracker, which uses its own tag.
     */
    public static final String costTag = "CostTime";
    /**
     * All five trackers are built eagerly with the outer instance, and each keeps an implicit
     * reference to it. That reference is how they reach one another's fields and methods.
     */
    public WakeupCostTracker wakeupTracker = new WakeupCostTracker();
    public AsrCostTracker asrTracker = new AsrCostTracker();
    public TtsCostTracker ttsTracker = new TtsCostTracker();
    public SpeakCostRecorder recorder = new SpeakCostRecorder();
    public LdmCostTracker ldmTracker = new LdmCostTracker();
    /**
     * Read once, when the singleton is constructed, with "true" passed as the default argument.
     * Any other configured value, including a different letter case, turns it off. Only
     * SpeakCostRecorder checks this flag; the other trackers log regardless.
     */
    public boolean debugEnabled = PlayerConfig.getInstance().getStringConfig("COST_TIME_DEBUG", "true").equals("true");

    /**
     * Forwards an explicit key array to the varargs variant, so both entry points behave the same.
     */
    public static String extractJsonFields(String input, String[] keys) {
        return extractJsonFieldsWithIds(input, keys);
    }
    /**
     * Returns a JSON string holding only the named keys plus recordId and sessionId. A null input
     * returns null, an empty input returns "", and input that does not parse as a JSON object
     * returns "{}". Example: {"text":"hi","recordId":"r1","x":1} with key "text" gives an object
     * with just text and recordId, because sessionId is absent.
     */
    public static String extractJsonFieldsWithIds(String input, String... keys) {

        if (input == null) {
            return null;
        } else if (input.length() == 0) {
            return "";
        }

        // The array has one slot per key plus two trailing slots reserved for the ids. With null
        // keys it holds only those two slots.
        String[] requiredFields = new String[(keys == null ? 0 : keys.length) + 2];
        // Skips the copy when keys is null or empty; when keys is null, reading keys.length would
        // throw.
        if (requiredFields.length > 2) {
            for (int i = 0; i < keys.length; i++) {
                requiredFields[i] = keys[i];
            }
        }

        // The ids always go in the last two slots, so they are requested even when the caller
        // passes no keys. Passing them again as keys is harmless: the same name is simply copied
        // twice.
        requiredFields[requiredFields.length - 1] = "sessionId";
        requiredFields[requiredFields.length - 2] = "recordId";

        try {
            JSONObject originObj = new JSONObject(input);
            // The org.json copy constructor takes only the listed names that exist in the source.
            // Absent names do not appear in the output, rather than appearing as null.
            JSONObject filteredObj = new JSONObject(originObj, requiredFields);
            return filteredObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * Plain delegate to buildNestedJson, with the same null, empty and failure behaviour.
     */
    public static String extractNestedJson(String input, String[] topLevelKeys,
                                           String[] nestedKeys) {
        return buildNestedJson(input, topLevelKeys, nestedKeys);
    }

    /**
     * Builds a new object from the listed top-level keys. For each key whose value is an object,
     * only nestedKeys inside it are kept; arrays and scalar values are copied as they are.
     * Example: {"dm":{"nlg":"ok","input":"hi","x":1},"recordId":"r"} with top ["dm"] and nested
     * ["nlg","input"] gives dm holding nlg and input, recordId "r" and sessionId "".
     */
    public static String buildNestedJson(String jsonStr, String[] topLevelKeys, String[] nestedKeys) {
        if (jsonStr == null) {
            return null;
        } else if (jsonStr.length() == 0) {
            return "";
        }
        JSONObject resutl = new JSONObject();
        try {
            JSONObject origin = new JSONObject(jsonStr);
            if (topLevelKeys != null) {
                for (int i = 0; i < topLevelKeys.length; i++) {
                    String topKey = topLevelKeys[i];
                    // optJSONObject yields null both for a missing key and for a value that is not
                    // an object, so either case falls through to the array and plain-value
                    // branches.
                    if (origin.optJSONObject(topKey) != null) { //顶层的字段值为JsonObject

                        JSONObject value = new JSONObject();
                        if (nestedKeys != null) {
                            //当前字段(下一层)
                            for (int j = 0; j < nestedKeys.length; j++) {
                                // opt returns null for a missing nested key, and org.json put with
                                // a null value adds no mapping, so missing nested keys are left
                                // out.
                                value.put(nestedKeys[j], origin.optJSONObject(topKey).opt(nestedKeys[j]));
                            }
                        }

                        // If no nested key matched, or nestedKeys was null, the whole nested
                        // object is copied instead, so a matched top-level key never maps to an
                        // empty object.
                        if (value.length() > 0) {
                            resutl.put(topKey, value);
                        } else {
                            resutl.put(topKey, origin.optJSONObject(topKey));
                        }

                    } else if (origin.optJSONArray(topKey) != null) {
                        resutl.put(topKey, origin.optJSONArray(topKey));
                    } else {
                        // A missing top-level key gives null from opt, so it is simply not added.
                        resutl.put(topKey, origin.opt(topKey));
                    }
                }
            }

            //输出recordId和sessionId
            resutl.put("recordId", origin.optString("recordId"));
            // optString turns a missing id into "", so both ids are always present in a successful
            // result.
            resutl.put("sessionId", origin.optString("sessionId"));
        } catch (Exception e) {
            // A parse failure leaves the result empty, giving "{}". A failure partway through
            // keeps the keys already added.
            e.printStackTrace();
        }
        return resutl.toString();
    }

    /**
     * Static accessor that the recorder calls through CostTimeTracker.this to decide whether to do
     * anything.
     */
    public static boolean isDebugEnabled(CostTimeTracker tracker) {
        return tracker.debugEnabled;
    }

    /**
     * Holder idiom: INSTANCE is created the first time InstanceHolder is touched, and JVM class
     * initialisation makes that creation happen exactly once, even across threads.
     */
    private static class InstanceHolder {
        public static final CostTimeTracker INSTANCE = new CostTimeTracker();

        public InstanceHolder() {}

        public static CostTimeTracker getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Every caller shares this one instance, and with it all tracker state.
     */
    public static CostTimeTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Times the wakeup path. markWakeup sets the base time and turns active on, the dialog-start
     * and handle-result logs need active, and reset turns it off.
     */
    public class WakeupCostTracker {
        public boolean active = false;
        public long wakeupTime = 0;
        public long sendWakeupTime = 0;
        public long handleWakeupTime = 0;
        public long dialogStartTime = 0;
        public void logDialogStart(String results) {
            if (!active) {
                return;
            }
            dialogStartTime = System.currentTimeMillis();
            // Measured from the last markWakeup. A later wakeup moves the base before this runs.
            Logger.logCost(costTag, "costTime:wakeupCallback -> dialogStart =", dialogStartTime - wakeupTime, ", result =", results);
        }

        public void markWakeup() {
            wakeupTime = System.currentTimeMillis();
            active = true;
        }

        /**
         * Unlike the other two log methods, this one does not check active, so it logs against
         * whatever wakeupTime currently holds.
         */
        public void logSendWakeupResult(String results) {
            sendWakeupTime = System.currentTimeMillis();
            Logger.logCost(costTag, "costTime:wakeupCallback -> sendWakeupResult =", sendWakeupTime - wakeupTime, ", result =", results);
        }

        public void logHandleWakeupResult(String results) {
            if (!active) {
                return;
            }
            handleWakeupTime = System.currentTimeMillis();
            Logger.logCost(costTag, "costTime:wakeupCallback -> handleWakeupResult =", handleWakeupTime - wakeupTime, ", result =", results);
        }

        /**
         * Clears only the flag; the stamps stay until markWakeup overwrites them.
         */
        public void reset() {
            active = false;
        }

    }

    /**
     * Keeps two independent sequences. asrState follows the streaming path from vad begin to first
     * text to the agent's first send. asrStage follows the final-result path from vad end to asr
     * end, then to result, dm output and agent output. Several marks forward to the recorder.
     */
    public class AsrCostTracker {

        // 0初始状态, 1vad开始, 2收到首个识别文本
        public int asrState = 0;

        // 0初始状态, 1vad结束, 2asr结束, 3识别完成, 4未经asr结束收到识别结果
        public int asrStage = 0;

        public long vadBeginTime = 0;
        public long vadEndTime = 0;
        public long asrEndTime = 0;
        public long asrResultTime = 0;
        public long ldmNluResultTime = 0;
        public long firstAsrTextTime = 0;
        public long dmOutputTime = 0;
        public long agentFirstSendTime = 0;
        public long agentSendInputTime = 0;
        public long agentSendOutputTime = 0;

        /**
         * Always resets the streaming path to state 1, whatever state it was in.
         */
        public void markVadBegin() {
            vadBeginTime = System.currentTimeMillis();
            asrState = 1;
        }

        /**
         * Sets stage 1 whatever the previous stage was, which restarts the final-result chain. It
         * also starts the recorder, which stamps its own vadEndTime only when debug is enabled.
         */
        public void markVadEnd() {
            vadEndTime = System.currentTimeMillis();
            asrStage = 1;
            recorder.startRecord();
        }

        /**
         * From stage 2 (asr end seen), moves to 3, logs two gaps and notifies the dispatcher. From
         * any other stage, moves to 4, meaning the result arrived without an asr end; it then
         * forces the recorder to stage 4 so the recorder's later marks take their stage-4
         * branches.
         */
        public void markAsrResult(String result) {
            if (asrStage == 2) {
                asrStage = 3;
                asrResultTime = System.currentTimeMillis();
                long asrEndToAsrResult = asrResultTime - asrEndTime;
                long vadEndToAsrResult = asrResultTime - vadEndTime;
                // Cuts the result down to its text and ids for the log lines only. The full result
                // is what gets forwarded.
                String asrText = extractJsonFieldsWithIds(result, "text");
                Logger.logCost(costTag, "costTime:asrEnd -> asrResult =", asrEndToAsrResult, " ms," ,  asrText);
                Logger.logCost(costTag, "costTime:vadEnd -> asrResult =", vadEndToAsrResult, " ms," ,  asrText);

                recorder.markAsrResult(result);
                DdsEventDispatcher.notifyMessage(result);
            } else {
                asrStage = 4;
                asrResultTime = System.currentTimeMillis();
                recorder.markAsrResult(result);
                // Set after the recorder's own markAsrResult, which acts only at recorder stage 2,
                // so the forced value wins.
                recorder.stage = 4;
            }
        }

        /**
         * In stage 3, logs gaps from asr result, vad end and ldm nlu result, then forwards to the
         * recorder. In any other stage it still stamps dmOutputTime, but logs only if an asr
         * result was ever stamped; asrResultTime is 0 only before the first result, since no
         * method here clears it.
         */
        public void markDmOutput(String result) {
            if (asrStage == 3) {
                dmOutputTime = System.currentTimeMillis();
                long asrResultToDmOutput = dmOutputTime - asrResultTime;
                long vadEndToDmOutput = dmOutputTime - vadEndTime;
                long ldmNluResultToDmOutput = dmOutputTime - ldmNluResultTime;
                // Keeps dm.nlg and dm.input plus the ids, so log lines stay short.
                String text = buildNestedJson(result, new String[]{"dm"}, new String[]{"nlg", "input"});
                Logger.logCost(costTag, "costTime:asrResult -> dmOutput =", asrResultToDmOutput, " ms,",  text);
                Logger.logCost(costTag, "costTime:vadEnd -> dmOutput =", vadEndToDmOutput, " ms,",  text);
                Logger.logCost(costTag, "costTime:ldmNluResult -> dmOutput = " + ldmNluResultToDmOutput);
                recorder.markDmOutput(result);

            } else {
                dmOutputTime = System.currentTimeMillis();
                if (asrResultTime == 0) {
                    return;
                }
                long asrResultToDmOutput = dmOutputTime - asrResultTime;
                long ldmNluResultToDmOutput = dmOutputTime - ldmNluResultTime;
                String text = buildNestedJson(result, new String[]{"dm"}, new String[]{"nlg", "input"});
                Logger.logCost(costTag, "costTime:asrResult -> dmOutput =", asrResultToDmOutput, " ms,",  text);
                // The ldm gap is logged only once markLdmNluResult has stamped a time.
                if (ldmNluResultTime > 0) {
                    Logger.logCost(costTag, "costTime:ldmNluResult -> dmOutput = " + ldmNluResultToDmOutput);
                }
            }
        }
        /**
         * Closes the final-result chain. Only in stage 3, it returns asrStage to 0, so later
         * stage-3 logs stay silent until the next vad end. Example: dm output at 900 and agent
         * send at 950 with vad end at 0 give gaps of 50 and 950.
         */
        public void markDmOutputResult(String results) {
            if (asrStage == 3) {
                asrStage = 0;
                agentSendOutputTime = System.currentTimeMillis();
                long dmOutputToAgentSendOutput = agentSendOutputTime - dmOutputTime;
                long vadEndToAgentSendOutput = agentSendOutputTime - vadEndTime;
                Logger.logCost(costTag, "costTime:dmOutput -> agentSendOutputResult =", dmOutputToAgentSendOutput, ", result =", results);
                Logger.logCost(costTag, "costTime:vadEnd -> agentSendOutputResult =", vadEndToAgentSendOutput, ", result =", results);

            }
        }

        /**
         * Fires once per utterance. It needs state 2, set by the first text, and resets to 0 so
         * later sends are ignored until the next vad begin.
         */
        public void markAgentFirstSendInput(String inputResult) {
            if (asrState == 2) {
                asrState = 0;
                agentFirstSendTime = System.currentTimeMillis();
                long firstAsrTextToAgentFirstSend = agentFirstSendTime - firstAsrTextTime;
                long vadBeginToAgentFirstSend = agentFirstSendTime - vadBeginTime;
                Logger.logCost(costTag, "costTime:fistAsrText -> agentFirstSendInputText =", firstAsrTextToAgentFirstSend, ", result =", inputResult);
                Logger.logCost(costTag, "costTime:vadBegin -> agentFirstSendInputText =", vadBeginToAgentFirstSend, ", result =", inputResult);

            }
        }

        /**
         * Needs stage 3 but does not change the stage, so each send before markDmOutputResult logs
         * again.
         */
        public void markAgentSendInput(String inputResult) {
            if (asrStage == 3) {
                agentSendInputTime = System.currentTimeMillis();
                long asrResultToAgentSendInput = agentSendInputTime - asrResultTime;
                long vadEndToAgentSendInput = agentSendInputTime - vadEndTime;
                Logger.logCost(costTag, "costTime:asrResult -> agentSendInputResult =", asrResultToAgentSendInput, ", result =", inputResult);
                Logger.logCost(costTag, "costTime:vadEnd -> agentSendInputResult =", vadEndToAgentSendInput, ", result =", inputResult);

            }
        }

        /**
         * Needs a non-null result with a non-empty "var" field and state 1. Moving to state 2
         * means only the first partial text is timed and passed to the dispatcher.
         */
        public void markFirstAsrText(JSONObject result) {
            String var = result.optString("var");
            if (!TextUtils.isEmpty(var)) {
                if (asrState == 1) {
                    asrState = 2;
                    firstAsrTextTime = System.currentTimeMillis();
                    long costTime = firstAsrTextTime - vadBeginTime;
                    Logger.logCost(costTag, "costTime:vadBegin -> firstAsrText =", costTime, ", result =", result.toString());
                    DdsEventDispatcher.notifyJson(result);

                }
            }
        }

        /**
         * Stamps only after a result, whether through asr end (stage 3) or without it (stage 4).
         * The log is the same in both cases.
         */
        public void markLdmNluResult(String result) {
            if (asrStage == 3) {
                ldmNluResultTime = System.currentTimeMillis();
                Logger.logCost(costTag, "costTime:asrResult -> ldmNluResult = " + (ldmNluResultTime - asrResultTime) + ", result = " + result);
            } else if (asrStage == 4)  {
                ldmNluResultTime = System.currentTimeMillis();
                Logger.logCost(costTag, "costTime:asrResult -> ldmNluResult = " + (ldmNluResultTime - asrResultTime) + ", result = " + result);
            }
        }

        /**
         * Only stage 3 forwards, so the recorder's stage-4 nlu branch is never reached through
         * this path.
         */
        public void forwardNluOutput(String result) {
            if (asrStage == 3) {
                recorder.markNluOutput(result);
            }
        }

        /**
         * Acts only from stage 1, so a repeated asr end, or one arriving after the result, is
         * ignored.
         */
        public void markAsrEnd() {
            if (asrStage == 1) {
                asrStage = 2;
                asrEndTime = System.currentTimeMillis();
                Logger.logCost(costTag, "costTime:vadEnd -> asrEnd =", (asrEndTime - vadEndTime));
                recorder.markAsrEnd();
            }
        }

        /**
         * Logs the gap since the asr result in either result stage, without changing state.
         */
        public void logBeforeFeedAidui() {
            if (asrStage == 3 || asrStage == 4) {
                long now = System.currentTimeMillis();

                Logger.logCost(costTag, "costTime:asrResult -> beforeFeedAidui =" + (now - asrResultTime) + " ms");
            }
        }


    }

    /**
     * Times a spoken reply. source records whether the base stamp came from the wakeup callback
     * (1) or the dialogue result (2). markAvatarSpeaking turns active on and logPlayEnd turns it
     * off, and the tts and play logs run only while active is on.
     */
    public class TtsCostTracker {
        public int source = 0; // 1:唤醒回调, 2:对话结果
        public boolean active = false;
        public long avatarSpeakingTime = 0;
        public long dmOutputTime = 0;
        public long ttsStartTime = 0;
        public long ttsFirstPcmTime = 0;
        public long ttsEndTime = 0;
        public long playStartTime = 0;
        public long playEndTime = 0;

        /**
         * The result argument is not read. Only the base stamp and the source change.
         */
        public void markDmOutputSource(String result) {
            dmOutputTime = System.currentTimeMillis();
            source = 2;
        }
        /**
         * Gap from logTtsStart, so it is meaningful only after a tts start in the same active
         * span.
         */
        public void logTtsFirstPcm() {
            if (!active) {
                return;
            }
            ttsFirstPcmTime = System.currentTimeMillis();
            Logger.logCost(costTag, "costTime:ttsStart -> ttsFirstPcm =", ttsFirstPcmTime - ttsStartTime);
        }

        /**
         * Shares the dmOutputTime field with markDmOutputSource, so whichever ran last sets the
         * base.
         */
        public void markWakeupSource() {
            dmOutputTime = System.currentTimeMillis();
            source = 1;
        }

        /**
         * Forwards to the recorder first, then turns active on without any check. Example: source
         * 2, base 1000 and now 1250 logs "dmOutput -> avatarSpeaking =" 250. Nothing resets
         * source, so it keeps the last value set.
         */
        public void markAvatarSpeaking() {
            recorder.markAvatarSpeaking();

            avatarSpeakingTime = System.currentTimeMillis();
            active = true;
            long costTime = avatarSpeakingTime - dmOutputTime;

            String tag = "";
            if (source == 1) {
                tag = "wakeupCallback";
            } else if (source == 2) {
                tag = "dmOutput";
            }
            if (!TextUtils.isEmpty(tag)) {
                Logger.logCost(costTag, "costTime:", tag, " -> avatarSpeaking =", costTime);
            }
        }

        /**
         * The recorder is told only while this tracker is active. The third gap is logged only
         * when a source is known and a base time has been stamped.
         */
        public void logPlayStart(String result) {
            if (!active) {
                return;
            }
            recorder.markPlayStart(result);

            playStartTime = System.currentTimeMillis();
            long ttsStartToPlayStart = playStartTime - ttsStartTime;
            long avatarSpeakingToPlayStart = playStartTime - avatarSpeakingTime;
            long dmOutputToPlayStart = playStartTime - dmOutputTime;
            Logger.logCost(costTag, "costTime:ttsStart -> playStart =", ttsStartToPlayStart, ", result =", result);
            Logger.logCost(costTag, "costTime:avatarSpeaking -> playStart =", avatarSpeakingToPlayStart, ", result =", result);

            String tag = "";
            if (source == 1) { //1:唤醒回调, 2:对话结果
                tag = "wakeupCallback";
            } else if (source == 2) {
                tag = "dmOutput";
            }
            if (!TextUtils.isEmpty(tag) && dmOutputTime > 0) {
                Logger.logCost(costTag, "costTime:", tag, " -> playStart =", dmOutputToPlayStart, ", result =", result);
            }
        }

        /**
         * Gap from avatar speaking. Each tts segment overwrites ttsStartTime.
         */
        public void logTtsStart(String result) {
            if (!active) {
                return;
            }
            ttsStartTime = System.currentTimeMillis();
            long costTime = ttsStartTime - avatarSpeakingTime;
            Logger.logCost(costTag, "costTime:avatarSpeaking -> ttsStart =", costTime, ", result =", result);
        }
        /**
         * Turning active off ends the span, so tts and play logs are ignored until the next
         * markAvatarSpeaking.
         */
        public void logPlayEnd(String result) {
            if (!active) {
                return;
            }
            playEndTime = System.currentTimeMillis();
            long costTime = playEndTime - playStartTime;
            Logger.logCost(costTag, "costTime:playStart -> playEnd =", costTime, ", result =", result);
            active = false;
        }

        /**
         * fileSize is an audio byte count. Example: 64000 bytes gives 2000 ms of audio; a 500 ms
         * synthesis then gives a rate of 0.250, and 10 characters of text give 50.000 ms/word.
         * Fewer than 32 bytes gives 0 ms, and that rate stays 0.
         */
        public void logTtsEnd(TtsReq util, int fileSize) {
            // pcm 32 bytes = 1ms
            if (!active) {
                return;
            }
            ttsEndTime = System.currentTimeMillis();
            long ttsStartToTtsEnd = ttsEndTime - ttsStartTime;
            int audioTimeMS = fileSize / 32; // 音频毫秒数
            double realTimeCostRate = 0; //实时率
            // The guard prevents division by zero when the audio is shorter than 1 ms.
            if (audioTimeMS > 0) {
                realTimeCostRate = ttsStartToTtsEnd * 1.0 / audioTimeMS;
            }

            double wordCostRate = 0; //每字耗时 ms/word
            // Also guards against a null request and empty text. The request is still appended to
            // the log, as "null" when absent.
            if (util != null && !TextUtils.isEmpty(util.text)) {
                wordCostRate = ttsStartToTtsEnd * 1.0 / util.text.length();
            }

            // Locale.ENGLISH makes the decimal separator a dot whatever the device locale is.
            Logger.logCost(costTag, "costTime:ttsStart -> ttsEnd = " + ttsStartToTtsEnd + " audioTimeMS: " + audioTimeMS + " realTimeCostRate: " + String.format(Locale.ENGLISH, "%.3f", realTimeCostRate) + " wordCostRate: " + String.format(Locale.ENGLISH, "%.3f", wordCostRate) + " ms/word, result = " + util);

        }
    }

    /**
     * Times the language-model path: nlu feed start, then nlu result or error, then dm feed start
     * and dm feed end, plus separate timers for the aidui feed, the dui feed and the merge. No
     * method checks order, so each log subtracts whatever its paired field holds; after reset that
     * is 0.
     */
    public class LdmCostTracker {
        public long nluFeedStartTime = 0;
        public long nluFeedEndTime = 0;
        public long duiNluFeedTime = 0;
        public long aiduiNluFeedTime = 0;
        public long mergeNluStartTime = 0;
        public long dmFeedStartTime = 0;
        public long dmCostEndTime = 0;

        /**
         * Set by logNluFeedStart and repeated in every later log line to tie them to one
         * utterance.
         */
        public String asrResultText = "";

        /**
         * Kept apart from costTag so these lines can be filtered separately.
         */
        public static final String LDM_TAG = "CostTime-LdmCost";


        /**
         * Private; reached only through resetAll, which SpeakCostRecorder.beginSession calls for
         * each new session.
         */
        private void reset() {
            nluFeedStartTime = 0;
            nluFeedEndTime = 0;

            duiNluFeedTime = 0;
            aiduiNluFeedTime = 0;
            mergeNluStartTime = 0;

            dmFeedStartTime = 0;
            dmCostEndTime = 0;
            asrResultText = "";
        }

        public static void resetAll(LdmCostTracker tracker) {
            tracker.reset();
        }

        /**
         * Measured from nluFeedEndTime, which either the result or the error path sets.
         */
        public void logDmFeedStart(boolean isCustom) {
            dmFeedStartTime = System.currentTimeMillis();
            Logger.logCost(LDM_TAG, "costTime:nluResult -> startFeedDm = ", dmFeedStartTime - nluFeedEndTime, ", asrResult =", asrResultText,  ", isCustom = " , isCustom);
        }

        /**
         * Must follow logDmFeedStart, whose stamp it subtracts.
         */
        public void logFeedDmCost(boolean isCustom) {
            dmCostEndTime = System.currentTimeMillis();
            Logger.logCost(LDM_TAG, "costTime:feedDmCost = ", dmCostEndTime - dmFeedStartTime, ", asrResult =", asrResultText,  ", isCustom = " , isCustom);
        }

        /**
         * Stores the text before stamping, so the result, error and dm logs carry it.
         */
        public void logNluFeedStart(String asrResult) {
            asrResultText = asrResult;
            nluFeedStartTime = System.currentTimeMillis();
            Logger.logCost(LDM_TAG, "nluFeedAll asrResult =", asrResultText);
        }

        /**
         * Shares nluFeedEndTime with logNluFeedError, so the dm feed gap is measured from
         * whichever outcome came.
         */
        public void markLdmNluFeed(String result) {
            nluFeedEndTime = System.currentTimeMillis();
            Logger.logCost(LDM_TAG, "costTime:nluFeed -> nluFeedEnd-result = ", nluFeedEndTime - nluFeedStartTime, ", asrResult =", asrResultText, ", result =", result);
        }

        public void logNluFeedError(String error) {
            nluFeedEndTime = System.currentTimeMillis();
            Logger.logCost(LDM_TAG, "costTime:nluFeed -> nluFeedEnd-error =", nluFeedEndTime - nluFeedStartTime,", asrResult =", asrResultText,  ", error =", error);
        }

        /**
         * Stamp only; logMergeNlu reads it.
         */
        public void markMergeNluStart() {
            mergeNluStartTime = System.currentTimeMillis();
        }

        public void logMergeNlu() {
            Logger.logCost(LDM_TAG, "costTime:mergeNlu = ", System.currentTimeMillis() - mergeNluStartTime);
        }

        /**
         * The result argument is not read; only the time is kept for logAiduiNluResult.
         */
        public void markAiduiNluFeed(String result) {
            aiduiNluFeedTime = System.currentTimeMillis();
        }

        /**
         * Both the result and the error are logged, so a failed feed still records its duration.
         */
        public void logAiduiNluResult(String nluResult, JSONObject nluError) {
            Logger.logCost(LDM_TAG, "costTime:feedAiduiNlu = ", System.currentTimeMillis() - aiduiNluFeedTime, ", asrResult =", asrResultText, ", aiduiNluResult = ", nluResult, ", aiduiNluError = ", nluError);
        }

        /**
         * The result argument is not read; only the time is kept for logDuiNluResult.
         */
        public void markDuiNluFeed(String result) {
            duiNluFeedTime = System.currentTimeMillis();
        }

        public void logDuiNluResult(String nluResult, JSONObject nluError) {
            Logger.logCost(LDM_TAG, "costTime:feedDuiNlu = ", System.currentTimeMillis() - duiNluFeedTime, ", asrResult =", asrResultText, ", duiNluResult = ", nluResult, ", duiNluError = ", nluError);
        }
    }


    /**
     * Records one turn from vad end to the first audible playback and writes it as a CSV row. Its
     * stage follows AsrCostTracker's asrStage, and active turns on at avatar speaking. ttsStarted
     * and ttsFirstStarted gate playback and the final row. Every mark returns at once when debug
     * is off. Expected order: beginSession, startRecord, asr end, asr result, nlu and dm output,
     * dialog outputs, avatar speaking, tts start, first tts audio, play start, finishRecord.
     */
    public class SpeakCostRecorder {
        /**
         * Resolved once, when the singleton builds this recorder.
         */
        public String csvPath = PlayerConfig.getInstance().getCachePath("COST_TIME.csv");
        public boolean active = false;
        public String recordId = "";
        public String sessionId = "";
        public String asrResultText = "";
        public String skillId = "";
        public String skillName = "";
        public int stage = 0;
        public long vadEndTime = 0;
        public long asrEndTime = 0;
        public long asrResultTime = 0;
        public long dmOutputTime = 0;
        public long nluOutputTime = 0;
        public long dialogDmOutputTime = 0;
        public long dialogTaskOutputTime = 0;
        public boolean ttsStarted = false;
        public boolean ttsFirstStarted = false;
        public long avatarSpeakingTime = 0;

        public long ttsStartTime = 0;
        public long ttsFirstStartTime = 0;

        public long playStartTime = 0;
        public long endTime = 0;

        public long nativeApiStartTime = 0;
        public long dmTaskCallbackStartTime = 0;

        public String costItemCsv = "";


        /**
         * Static setter that returns the stage it set.
         */
        public static int setStage(SpeakCostRecorder recorder, int stage) {
            recorder.stage = stage;
            return stage;
        }

        private String csvField(String value) {
            if (value == null || (value.indexOf(',') < 0 && value.indexOf('"') < 0
                    && value.indexOf('\n') < 0 && value.indexOf('\r') < 0)) {
                return value;
            }
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }

        /**
         * Writes the header only when the file does not exist yet, so the columns appear once per
         * file. The column order must match the row built in finishRecord.
         */
        private void writeCsvHeader() {
            if (FileUtils.isFile(csvPath)) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("\n")
                    .append("input").append(",")
                    .append("skillId").append(",")
                    .append("skillName").append(",")
                    .append("sessionId").append(",")
                    .append("recordId").append(",")
                    .append("asrCost").append(",") //识别发空帧到出最终识别结果耗时 = asrResultTime - asrEndTime;
                    .append("nluCost").append(",") //识别结果到nlu结果耗时 = nluOutputTime - asrResultTime;
                    .append("dmCost").append(",") //nlu结果到dm结果耗时 = dmOutputTime - nluOutputTime;
                    .append("nluDmCost").append(",") //识别结果到dm结果耗时 = dmOutputTime - asrResultTime;
                    .append("cloudTtsCost").append(",") // 云端tts首帧耗时 = ttsFirstStartTime - ttsStartTime;
                    .append("cloudTotalCost").append(",") // 云端总耗时 = asrCost + nluDmCost + cloudTtsCost;
                    .append("localTotalCost").append(",") // 终端总耗时 = totalCost - cloudTotalCost;
                    .append("totalCost") // 人声结束->开始播报总耗时 = playerStartWrite - vadEndTime;
                    .append("\n");
            String text = sb.toString();
            FileUtils.createOrExistsFile(csvPath);
            FileIOUtils.writeFileFromString(csvPath, text, true);
        }

        /**
         * Not gated on debug, so the header file is created even when recording is off. Per-turn
         * text, skill and tts flags are cleared here, but stage and stamps are left for the later
         * marks to set.
         */
        public void beginSession(String recordId, String sessionId) {
            writeCsvHeader();
            this.recordId = recordId;
            this.sessionId = sessionId;
            asrResultText = "";
            skillName = "";
            skillId = "";
            costItemCsv = "";
            ttsStarted = false;
            ttsFirstStarted = false;
            LdmCostTracker.resetAll(ldmTracker);
        }

        /**
         * Sets stage 1 whatever the previous stage was, so a new vad end restarts the chain. The
         * log line has no session guard beyond the debug flag.
         */
        public void startRecord() {
            if (!isDebugEnabled(CostTimeTracker.this)) {
                return;
            }
            vadEndTime = System.currentTimeMillis();

            stage = 1;
            Logger.logCost(costTag, "VadEnd2PlayerSpeak =============================BEGIN recordId =", recordId, ", sessionId =", sessionId, ", sessionId =", sessionId);
        }


        /**
         * Acts only from stage 1, so it needs startRecord first; duplicates are ignored.
         */
        public void markAsrEnd() {
            if (!isDebugEnabled(CostTimeTracker.this)) {
                return;
            }

            if (stage == 1) {
                stage = 2; //asr结束
                asrEndTime = System.currentTimeMillis();
                Logger.logWarnObjects(costTag, "VadEnd2PlayerSpeak costTime_local:vadEnd -> asrEnd =", asrEndTime - vadEndTime,  ", recordId =", recordId, ", sessionId =", sessionId);
            }
        }

        /**
         * Acts only from stage 2. It takes the text from "sentence" for sentence topics and from
         * "text" otherwise, and replaces recordId with the one in the result, which is "" when
         * absent. On a parse failure the previous text stays and the logs still run.
         */
        public void markAsrResult(String result) {
            if (!isDebugEnabled(CostTimeTracker.this)) {
                return;
            }
            if (stage == 2) {
                stage = 3; //识别结果
                asrResultTime = System.currentTimeMillis();
                long asrEndToAsrResult = asrResultTime - asrEndTime;
                long vadEndToAsrResult = asrResultTime - vadEndTime;

                try {
                    JSONObject json = new JSONObject(result);
                    if (TextUtils.equals(json.optString("topic"), "asr.speech.sentence")) {
                        asrResultText = json.optString("sentence");;
                    } else {
                        asrResultText = json.optString("text");;
                    }
                    recordId = json.optString("recordId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.logCost(costTag, "VadEnd2PlayerSpeak costTime:asrEnd -> asrResult =", asrEndToAsrResult, ", recordId =", recordId, ", sessionId =", sessionId, ", asrResult =", asrResultText);
                Logger.logCost(costTag, "VadEnd2PlayerSpeak costTime:vadEnd -> asrResult =", vadEndToAsrResult, ", recordId =", recordId, ", sessionId =", sessionId, ", asrResult =", asrResultText);
            }
        }

        /**
         * Stage 3 logs both the local gap and the total since vad end. Stage 4 has no asr end in
         * this turn, so it logs only the local gap from dmOutputTime.
         */
        public void markDialogDmOutput(String result) {
            if (!isDebugEnabled(CostTimeTracker.this)) {
                return;
            }
            if (stage == 3) {
                dialogDmOutputTime = System.currentTimeMillis();
                long costTimeLocal = dialogDmOutputTime - dmOutputTime;
                long costTime = dialogDmOutputTime - vadEndTime;


                Logger.logWarnObjects(costTag, "VadEnd2PlayerSpeak costTime_local:dmOutput -> dialogDmOutput =", costTimeLocal,  ", recordId =", recordId, ", sessionId =", sessionId, ", asrResult =", asrResultText);
                Logger.logCost(costTag, "VadEnd2PlayerSpeak costTime:vadEnd -> dialogDmOutput =", costTime, ", recordId =", recordId, ", sessionId =", sessionId, ", asrResult =", asrResultText);

            } else if (stage == 4) {
                dialogDmOutputTime = System.currentTimeMillis();
                long costTimeLocal = dialogDmOutputTime - dmOutputTime;
                Logger.logWarnObjects(costTag, "VadEnd2PlayerSpeak costTime_local:dmOutput -> dialogDmOutput =", costTimeLocal,  ", recordId =", recordId, ", sessionId =", sessionId, ", asrResult =", asrResultText);
            }
        }

        /**
         * Chained from markDialogDmOutput: the local gap subtracts dialogDmOutputTime, so that
         * mark should come first.
         */
        public void markDialogTaskOutput(JSONObject result) {
            if (!isDebugEnabled(CostTimeTracker.this)) {
                return;
            }
            if (stage == 3) {
                dialogTaskOutputTime = System.currentTimeMillis();
                long costTimeLocal = dialogTaskOutputTime - dialogDmOutputTime;
                long costTime = dialogTaskOutputTime - vadEndTime;
                Logger.logWarnObjects(costTag, "VadEnd2PlayerSpeak costTime_local:dialogDmOutput -> dialogTaskOutput =", costTimeLocal, ", recordId =", recordId, ", sessionId =", sessionId, ", asrResult =", asrResultText);
                Logger.logCost(costTag, "VadEnd2PlayerSpeak costTime:vadEnd -> dialogTaskOutput =", costTime,  ", recordId =", recordId, ", sessionId =", sessionId, ", asrResult =", asrResultText);
            } else if (stage == 4) {
                dialogTaskOutputTime = System.currentTimeMillis();
                long costTimeLocal = dialogTaskOutputTime - dialogDmOutputTime;
                Logger.logWarnObjects(costTag, "VadEnd2PlayerSpeak costTime_local:dialogDmOutput -> dialogTaskOutput =", costTimeLocal, ", recordId =", recordId, ", sessionId =", sessionId, ", asrResult =", asrResultText);
            }

        }

        /**
         * Stage 3 logs gaps from the asr result and from vad end; stage 4 logs only the asr-result
         * gap.
         */
        public void markNluOutput(String result) {
            if (!isDebugEnabled(CostTimeTracker.this)) {
                return;
            }
            if (stage == 3) {
                nluOutputTime = System.currentTimeMillis();
                long asrResultToNluOutput = nluOutputTime - asrResultTime;
                long vadEndToNluOutput = nluOutputTime - vadEndTime;

                Logger.logCost(costTag, "VadEnd2PlayerSpeak costTime:asrResult -> nluOutput =", asrResultToNluOutput, ", recordId =", recordId, ", sessionId =", sessionId, ", asrResult =", asrResultText);
                Logger.logCost(costTag, "VadEnd2PlayerSpeak costTime:vadEnd -> nluOutput =", vadEndToNluOutput, ", recordId =", recordId, ", sessionId =", sessionId, ", asrResult =", asrResultText);
            } else if (stage == 4) {
                nluOutputTime = System.currentTimeMillis();
                long asrResultToNluOutput = nluOutputTime - asrResultTime;
                Logger.logCost(costTag, "VadEnd2PlayerSpeak costTime:asrResult -> nluOutput =", asrResultToNluOutput, ", recordId =", recordId, ", sessionId =", sessionId, ", asrResult =", asrResultText);
            }
        }

        /**
         * Only stage 3 stamps dmOutputTime and records the skill id and name for the CSV row; the
         * name is read from the "skill" key.
         */
        public void markDmOutput(String result) {
            if (!isDebugEnabled(CostTimeTracker.this)) {
                return;
            }
            if (stage == 3) {
                dmOutputTime = System.currentTimeMillis();
                long asrResultToDmOutput = dmOutputTime - asrResultTime;
                long vadEndToDmOutput = dmOutputTime - vadEndTime;

                Logger.logCost(costTag, "VadEnd2PlayerSpeak costTime:asrResult -> dmOutput =", asrResultToDmOutput, ", recordId =", recordId, ", sessionId =", sessionId, ", asrResult =", asrResultText);
                Logger.logCost(costTag, "VadEnd2PlayerSpeak costTime:vadEnd -> dmOutput =", vadEndToDmOutput, ", recordId =", recordId, ", sessionId =", sessionId, ", asrResult =", asrResultText);
                try {
                    JSONObject dm = new JSONObject(result);
                    skillId = dm.optString("skillId");
                    skillName = dm.optString("skill");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }

        /**
         * Only a stage-3 turn turns active on here, and the tts, play and finish steps all need
         * active.
         */
        public void markAvatarSpeaking() {
            if (!isDebugEnabled(CostTimeTracker.this)) {
                return;
            }
            if (stage == 3) {
                avatarSpeakingTime = System.currentTimeMillis();
                active = true;

                long costTimeLocal = avatarSpeakingTime - dialogTaskOutputTime;
                long costTime = avatarSpeakingTime - vadEndTime;
                Logger.logWarnObjects(costTag, "VadEnd2PlayerSpeak costTime_local:dialogTaskOutput -> avatarSpeaking =", costTimeLocal, ", recordId =", recordId, ", sessionId =", sessionId);
                Logger.logCost(costTag, "VadEnd2PlayerSpeak costTime:vadEnd -> avatarSpeaking =", costTime, ", recordId =", recordId, ", sessionId =", sessionId);

            }
        }

        /**
         * Each call overwrites ttsStartTime, so the CSV uses the last tts start before the first
         * audio.
         */
        public void markTtsStart(String result) {
            if (!isDebugEnabled(CostTimeTracker.this)) {
                return;
            }
            if (!active) {
                return;
            }

            ttsStartTime = System.currentTimeMillis();

            long costTimeLocal = ttsStartTime - avatarSpeakingTime;
            long costTime = ttsStartTime - vadEndTime;
            Logger.logWarnObjects(costTag, "VadEnd2PlayerSpeak costTime_local:avatarSpeaking -> ttsStart =", costTimeLocal,  ", recordId =", recordId, ", sessionId =", sessionId);
            Logger.logCost(costTag, "VadEnd2PlayerSpeak costTime:vadEnd -> ttsStart =", costTime,  ", recordId =", recordId, ", sessionId =", sessionId);

        }

        /**
         * Setting ttsStarted is what lets markPlayStart and finishRecord go ahead.
         */
        public void markTtsFirstStart() {
            if (!isDebugEnabled(CostTimeTracker.this)) {
                return;
            }
            if (!active) {
                return;
            }
            ttsStarted = true;
            ttsFirstStartTime = System.currentTimeMillis();

            long ttsStartToTtsFirstStart = ttsFirstStartTime - ttsStartTime;
            long vadEndToTtsFirstStart = ttsFirstStartTime - vadEndTime;
            Logger.logCost(costTag, "VadEnd2PlayerSpeak costTime:ttsStart -> ttsFirstStart =", ttsStartToTtsFirstStart,  ", recordId =", recordId, ", sessionId =", sessionId);
            Logger.logCost(costTag, "VadEnd2PlayerSpeak costTime:vadEnd -> ttsFirstStart =", vadEndToTtsFirstStart,  ", recordId =", recordId, ", sessionId =", sessionId);
        }

        /**
         * Needs active and a first tts audio. ttsFirstStarted lets only the first play start of
         * the session be timed, until beginSession clears it.
         */
        public void markPlayStart(String result) {
            if (!isDebugEnabled(CostTimeTracker.this)) {
                return;
            }
            if (!active) {
                return;
            }
            if (!ttsStarted) {
                return;
            }

            if (ttsFirstStarted) {
                // tts第二、三句话开始播放
                return;
            }
            ttsFirstStarted = true;
            playStartTime = System.currentTimeMillis();

            long costTimeLocal = playStartTime - ttsFirstStartTime;
            long costTime = playStartTime - vadEndTime;
            Logger.logWarnObjects(costTag, "VadEnd2PlayerSpeak costTime_local:ttsFirstStart -> playStart =", costTimeLocal, ", recordId =", recordId, ", sessionId =", sessionId, ", result =", result);
            Logger.logCost(costTag, "VadEnd2PlayerSpeak costTime:vadEnd -> playStart =", costTime,  ", recordId =", recordId, ", sessionId =", sessionId, ", result =", result);

        }

        /**
         * Needs active and ttsStarted, and clears both, so a second call does nothing. Example
         * with vad end 0, asr end 300, result 500, nlu 600, dm 900, tts start 1000, first audio
         * 1200 and end 1500: asrCost 200, nluDmCost 600, cloud 800, local 700, total 1500.
         */
        public void finishRecord() {
            if (!isDebugEnabled(CostTimeTracker.this)) {
                return;
            }
            if (!active) {
                return;
            }
            if (!ttsStarted) {
                return;
            }
            ttsStarted = false;
            active = false;

            endTime = System.currentTimeMillis();
            long totalCost = endTime - vadEndTime; //人声结束->开始播报总耗时
            long costTimeLocal = endTime - playStartTime;
            long asrCost = asrResultTime - asrEndTime;
            // Adds the asr cost to the result-to-dm gap, so this value counts from the asr end.
            long nluDmCost = dmOutputTime - asrResultTime + asrCost;
            // Adds the first-frame tts gap on top, giving the cloud total for the turn.
            long ttsCloudCost = ttsFirstStartTime - ttsStartTime + nluDmCost;
            long ttsLocalCost = totalCost - ttsCloudCost;

            StringBuilder sb = new StringBuilder();
            // Columns follow the header order. An empty skill id or name is written as "0" so the
            // column is never blank.
            sb.append(csvField(asrResultText)).append(",")
                    .append(TextUtils.isEmpty(skillId) ? "0" : skillId).append(",")
                    .append(!TextUtils.isEmpty(skillName) ? csvField(skillName) : "0").append(",")
                    .append(sessionId).append(",")
                    .append(recordId).append(",")
                    .append(asrResultTime - asrEndTime).append(",") //识别发空帧到出最终识别结果耗时
                    .append(nluOutputTime - asrResultTime).append(",") //识别结果到nlu结果耗时
                    .append(dmOutputTime - nluOutputTime).append(",") //nlu结果到dm结果耗时
                    .append(dmOutputTime - asrResultTime).append(",") //识别结果到dm结果耗时
                    .append(ttsFirstStartTime - ttsStartTime).append(",") // 云端tts首帧耗时
                    .append(ttsCloudCost).append(",") // 云端总耗时
                    .append(ttsLocalCost).append(",") // 终端总耗时
                    .append(totalCost) // 人声结束->开始播报总耗时
                    .append("\n");

            costItemCsv = sb.toString();
            // Appends the row to the file whose header beginSession wrote.
            FileIOUtils.writeFileFromString(csvPath, costItemCsv, true);

            Logger.logWarnObjects(costTag, "VadEnd2PlayerSpeak costTime:playStart -> playerStartWrite =", costTimeLocal,  ", recordId =", recordId, ", sessionId =", sessionId);

            Logger.logCost(costTag, "VadEnd2PlayerSpeak 发空帧->最终识别结果耗时 =", asrResultTime - asrEndTime, ", recordId =", recordId, ", sessionId =", sessionId);
            Logger.logCost(costTag, "VadEnd2PlayerSpeak 最终识别结果->对话结果耗时 =", dmOutputTime - asrResultTime, ", recordId =", recordId, ", sessionId =", sessionId);
            Logger.logCost(costTag, "VadEnd2PlayerSpeak 云端tts首帧耗时 =", ttsFirstStartTime - ttsStartTime, ", recordId =", recordId, ", sessionId =", sessionId);
            Logger.logCost(costTag, "VadEnd2PlayerSpeak 云端总耗时 =", ttsCloudCost, ", recordId =", recordId, ", sessionId =", sessionId);
            Logger.logWarnObjects(costTag, "VadEnd2PlayerSpeak 终端总耗时 =", ttsLocalCost, ", recordId =", recordId, ", sessionId =", sessionId);
            Logger.logCost(costTag, "VadEnd2PlayerSpeak 从人声结束->开始播报总耗时 =", totalCost, ", recordId =", recordId, ", sessionId =", sessionId);

            Logger.logCost(costTag, "VadEnd2PlayerSpeak costItemResult =", sb.toString());
            Logger.logCost(costTag, "VadEnd2PlayerSpeak =============================END recordId =", recordId, ", sessionId =", sessionId);

        }

        /**
         * Stamp paired with logNativeApiEnd; nothing checks the order.
         */
        public void markNativeApiStart() {
            if (!isDebugEnabled(CostTimeTracker.this)) {
                return;
            }
            nativeApiStartTime = System.currentTimeMillis();
        }

        /**
         * Stamp paired with logDmTaskCallbackEnd.
         */
        public void markDmTaskCallbackStart() {
            if (!isDebugEnabled(CostTimeTracker.this)) {
                return;
            }
            dmTaskCallbackStartTime = System.currentTimeMillis();
        }

        /**
         * Gap since markNativeApiStart. If that mark never ran, the field is still 0.
         */
        public void logNativeApiEnd() {
            if (!isDebugEnabled(CostTimeTracker.this)) {
                return;
            }
            long costTimeLocal = System.currentTimeMillis() - nativeApiStartTime;
            Logger.logCost(costTag, "VadEnd2PlayerSpeak costTime_local:nativeApiStart -> nativeApiEnd =", costTimeLocal,  ", recordId =", recordId, ", sessionId =", sessionId, ", asrResult =", asrResultText);
        }

        /**
         * Gap since markDmTaskCallbackStart, logged at warn level like the other local gaps.
         */
        public void logDmTaskCallbackEnd() {
            if (!isDebugEnabled(CostTimeTracker.this)) {
                return;
            }
            long costTimeLocal = System.currentTimeMillis() - dmTaskCallbackStartTime;
            Logger.logWarnObjects(costTag, "VadEnd2PlayerSpeak costTime_local:dmTaskCallbackStart -> dmTaskCallbackEnd =", costTimeLocal,  ", recordId =", recordId, ", sessionId =", sessionId, ", asrResult =", asrResultText);
        }


    }
}
