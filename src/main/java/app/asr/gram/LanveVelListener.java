/*
 * Adapts the local recognition engine's listener callbacks onto the controller's
 * AsrOutputCallback, and reads the controller's state, thresholds and skill tables on every call.
 * Speech markers, audio buffers, volume, init and errors are forwarded with little change, each
 * wrapped so that a thrown exception is printed instead of reaching the engine. onResult does the
 * real work. It drops results once the controller is cancelled, and passes partial results
 * straight through when streaming is on. For a final result it picks between the ngram and grammar
 * branches by confidence, then emits either one chosen result or one error object.
 */
package app.asr.gram;

import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.CostTimeTracker;
import app.prefs.JsonUtils;
import app.prefs.LogTags;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.abslite.ILanveVelEngine;
import com.quavador.libcomm.business.config.PlayerConfig;

import org.json.JSONObject;

/**
 * Holds no state of its own. Every decision reads the controller passed in, so one listener serves
 * exactly one controller.
 */
public class LanveVelListener implements ILanveVelEngine.OnAsrListener {
    public final LanveVelController controller;

    public LanveVelListener(LanveVelController controller) {
        this.controller = controller;
    }

    @Override
    public void beginningOfSpeech() {
        try {
            controller.getOutputCallback().beginningOfSpeech();
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    @Override
    public void endOfSpeech() {
        try {
            controller.getOutputCallback().endOfSpeech();
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    @Override
    public void bufferReceived(byte[] data) {
        try {
            controller.getOutputCallback().bufferReceived(data);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    @Override
    public void onResult(boolean isFinalResult, String json) {
        JSONObject asrResultJson;
        JSONObject errorMsg = null;
        boolean checkNgram = false;
        String ngram_rec = null;
        JSONObject ngramJson = null;
        JSONObject final_rlt = null;

        try {

            Logger.logInfoObjects(LanveVelController.TAG, "asrResult isLast =", isFinalResult,
                    ", result = ", json);
            // Results that arrive after cancelRecognition are discarded, and start also calls
            // cancelRecognition before switching to the start state. stop does not set this state,
            // so a final result that arrives after stop is still processed.
            if(controller.getState().equals(LanveVelController.STATE_CANCEL)) {
                Logger.logInfoObjects(LanveVelController.TAG, "drop asr callback with other state", controller.getState());
                return;
            }

            // A null or empty payload is reported through onResult as error 070803 instead of
            // reaching the JSON parser.
            if (TextUtils.isEmpty(json)) {
                Logger.logInfoObjects(LanveVelController.TAG, "asr callback error");
                controller.getOutputCallback().onResult(new JSONObject(),
                        JsonUtils.newBuilder()
                                .put("errId", "070803")
                                .put("errInfo", "asr core error").build(), null);
                return;
            }

            // A malformed payload throws here, and the outer catch only prints it, so the callback
            // hears nothing for that utterance.
            asrResultJson = new JSONObject(json);

            /**
             * 非最终识别的处理
             */
            if(!isFinalResult) {
                // Partial results prefer the ngram branch and fall back to the grammar branch.
                JSONObject resultObj = asrResultJson.optJSONObject("ngram");

                if(resultObj == null) {
                    resultObj = asrResultJson.optJSONObject("grammar");
                }
                Logger.logDebugObjects(LanveVelController.TAG, "mIsStarted =", controller.isRunning(), ", mUseFrameSplit =", controller.useFrameSplit,
                        ", mCouldShowInput =", controller.isStarted(), ", resultObj =", resultObj != null ? resultObj.toString() : "null");

                if(controller.useFrameSplit) { // 使用流式识别, 即可中间结果输出
                    if(controller.isStarted() && resultObj != null) { // 启动情况下才输出中间识别结果
                        controller.getOutputCallback().onResult(null, null, resultObj);
                    }
                }

                // 中间识别结果不做任何处理, 直接返回
                return;
            }

            // 最终识别结果已获得, 需要进行拦截处理以保证误识别数据的过滤
            {
                // Only final results are recorded by the cost tracker; the controller's stop
                // resets it.
                CostTimeTracker.getInstance().asrTracker.markAsrResult(json);
                Logger.logDebugObjects(LanveVelController.TAG, LogTags.wrapEquals("asr final callback start"));
            }

            ngramJson = asrResultJson.optJSONObject("ngram");
            Logger.logDebugObjects(LanveVelController.TAG, "asr_callback ngram =", ngramJson == null ? "null" : ngramJson.toString());
            // The ngram test is strict against the ngram threshold, which init defaults to 0.67: a
            // conf of 0.67 is rejected and 0.68 is accepted. A missing conf reads as NaN, which
            // fails the test. On rejection the error is only staged, because a passing grammar
            // result below can still clear it.
            if (ngramJson != null) {
                double ngram_conf = ngramJson.optDouble("conf");

                ngram_rec = ngramJson.optString("rec");
                Logger.logInfoObjects(LanveVelController.TAG, "ngram_rec_confidence, check confidence ="
                        , ngram_conf + "，mNgramConfidence =", controller.getNgramConfidenceThreshold());
                // Ngram 结果可用
                if (ngram_conf > controller.getNgramConfidenceThreshold()) {
                    Logger.logDebugObjects(LanveVelController.TAG, "use ngram result...");
                    // 使用Ngram结果
                    checkNgram = true;
                    final_rlt = ngramJson;
                } else if (TextUtils.isEmpty(ngram_rec)) {
                    errorMsg = JsonUtils.newBuilder()
                                    .put("errId", "070801")
                                    .put("errInfo", "asr result is null").build();
                } else {
                    errorMsg = JsonUtils.newBuilder()
                                    .put("errId", "070802")
                                    .put("errInfo", "Asr Out of Confidence Boundary").build();
                }
            }
            JSONObject grammar = asrResultJson.optJSONObject("grammar");

            String skillId;
            boolean useGramFirst = false;
            // grammar may be null or lack post or sem; the resulting NullPointerException is
            // swallowed and leaves useGramFirst false. The list is one configured string, so
            // contains is a substring test on that whole string.
            try {
                // 取出 grammar 结果所属 skillId 跟技能配置表中技能做匹配，具体结构为 post 中 sem 的 skill_id
                skillId = grammar.optJSONObject("post").optJSONObject("sem").optString("skill_id");
                if(!TextUtils.isEmpty(skillId)) {
                    useGramFirst = controller.getGramFirstSkillList().contains(skillId);
                }
            } catch (Exception e) {
                // 无法取得 skill_id 时不优先使用 grammar 结果
            }
            Logger.logDebugObjects(LanveVelController.TAG, "asr_callback useGramFirst =", useGramFirst,
                    ", grammar =", grammar == null ? "null" : grammar.toString());

            boolean useGrammar = false;
            // realRec is non-null only when a grammar object exists and has a non-empty net_type.
            // An empty rec still counts as a hit and enters the block below as an empty string.
            String realRec = TextUtils.isEmpty(grammar != null ? grammar.optString("net_type") : null) ? null : grammar.optString("rec");
            if(!TextUtils.isEmpty(realRec)) {
                // Spaces are stripped because the text is then used as a key into the per-phrase
                // thresholds.
                realRec = realRec.replace(" ", "");
            }
            if(realRec != null){ // 当命中grammar规则后, 进入
                double grammar_conf = grammar.optDouble("conf");
                Double gramConfidence;

                String specialCase = realRec;

                Logger.logDebugObjects(LanveVelController.TAG, "specialCase", controller.getSkillConfidences().get(specialCase)+ "");
                // The per-phrase map, loaded from ASR_CUSTOM_CONF, is keyed by recognised text and
                // not by skill. Without an entry the general grammar threshold applies (default
                // 0.63). Example: rec "a b" with no entry for "ab" and a conf of 0.63 passes,
                // because the grammar test is inclusive.
                gramConfidence = controller.getSkillConfidences().get(specialCase);
                double realConfidence = gramConfidence == null ? controller.getConfidenceThreshold() : gramConfidence;
                Logger.logInfoObjects(LanveVelController.TAG, "grammar_rec_confidence, check confidence =",
                        grammar_conf + "，realConfidence =", realConfidence);
                // For a grammar-first skill, a passing grammar result wins even over an accepted
                // ngram result, and it clears any staged ngram error. For other skills, grammar is
                // consulted only when ngram was absent or rejected.
                if (useGramFirst) {
                    // grammar 结果可用
                    if (grammar_conf >= realConfidence) {
                        Logger.logDebugObjects(LanveVelController.TAG, "use gram result...");
                        useGrammar = true;
                        errorMsg = null;
                        final_rlt = grammar;
                    } else if (!checkNgram) {
                        // Ngram 结果不可用
                        if (TextUtils.isEmpty(ngram_rec)) {
                            errorMsg = JsonUtils.newBuilder()
                                    .put("errId", "070801")
                                    .put("errInfo", "asr result is null").build();
                        } else {
                            errorMsg = JsonUtils.newBuilder()
                                    .put("errId", "070802")
                                    .put("errInfo", "Asr Out of Confidence Boundary").build();
                        }
                    } else {
                        // 使用Ngram结果
                        final_rlt = ngramJson;
                    }
                } else if (!checkNgram) {
                    // grammar 结果可用
                    if (grammar_conf >= realConfidence) {
                        Logger.logDebugObjects(LanveVelController.TAG, "use gram result...");
                        useGrammar = true;
                        errorMsg = null;
                        final_rlt = grammar;
                    } else {
                        // The error here depends only on ngram_rec. With no ngram object at all,
                        // ngram_rec is null, so a low-confidence grammar hit reports 070801.
                        if (TextUtils.isEmpty(ngram_rec)) {
                            errorMsg = JsonUtils.newBuilder()
                                    .put("errId", "070801")
                                    .put("errInfo", "asr result is null").build();
                        } else {
                            errorMsg = JsonUtils.newBuilder()
                                    .put("errId", "070802")
                                    .put("errInfo", "Asr Out of Confidence Boundary").build();
                        }
                    }
                } else {
                    // Both branches passed. Without this flag, final_rlt stays the ngram result
                    // set earlier. With the flag, the higher confidence wins and a tie goes to
                    // grammar: grammar 0.80 against ngram 0.75 picks grammar.
                    if (PlayerConfig.getInstance().getBooleanConfig("NGRAM_GRAM_CONF_USE_MORE")) {  //当 NGRAM 识别和 GRAM 识别都能输出,以最高置信度的结果为准
                        double ngram_conf = ngramJson.optDouble("conf");
                        if (grammar_conf >= ngram_conf) {
                            Logger.logDebugObjects(LanveVelController.TAG, "use gram result,gram conf more");
                            useGrammar = true;
                            final_rlt = grammar;
                        } else {
                            final_rlt = ngramJson;
                        }
                    }

                }
            }

            Logger.logInfoObjects(LanveVelController.TAG, "asr_callback useGramResult =", useGrammar, ", useNgramResult =", checkNgram);
            Logger.logInfoObjects(LanveVelController.TAG, "asr_callback", "errorMsg =", errorMsg == null ? "null" : errorMsg.toString()
                    , ",final result =", final_rlt == null ? "null" : final_rlt.toString());

            // Any error still standing here wins; no result is sent alongside it.
            if (errorMsg != null) {
                controller.getOutputCallback().onResult(new JSONObject(), errorMsg, null);
                return;
            }
            // final_rlt can still be null here, for example when there is no ngram object and
            // grammar is missing or has no net_type. A chosen result whose recognised texts are
            // both empty is refused the same way.
            boolean resultUseable = !TextUtils.isEmpty(realRec) || !TextUtils.isEmpty(ngram_rec);
            if (final_rlt == null || !resultUseable) {
                errorMsg = JsonUtils.newBuilder()
                        .put("errId", "070801")
                        .put("errInfo", "asr result is null").build();
                 controller.getOutputCallback().onResult(new JSONObject(), errorMsg, null);
                return;
            }

            // Only this path delivers a final result, as the first argument with no error.
            controller.getOutputCallback().onResult(final_rlt, null, null);
            Logger.logDebugObjects(LanveVelController.TAG, LogTags.wrapEquals("asr final callback end"));
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    @Override
    public void onInit() {
        // The ready flag is set before forwarding, so the callback already sees isReady true, and
        // it is set again after the callback returns. Exceptions on this path go to postException
        // rather than being printed.
        controller.setReadyFlag(true);
        try {
            Logger.logDebugObjects(LanveVelController.TAG, "asr init ok");
            if (controller.getOutputCallback() != null) {
                controller.getOutputCallback().onInit();
            }
            controller.setReadyFlag(true);
        } catch (Exception e) {
            AIJavaException.postException(e);
        }
    }

    @Override
    public void rmsChanged(float v) {
        try {
            controller.getOutputCallback().rmsChanged(v);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    @Override
    public void onError(String errId, String error) {
        // errId -1 is treated as an init failure. setReady(false) also stops and destroys the
        // engine, so the controller needs init again before further use.
        if(String.valueOf(-1).equals(errId)) { // 对-1类型错误, 直接添加状态修改
            Logger.logDebugObjects(LanveVelController.TAG, "init failed and set ready as false");
            controller.setReady(false);
        }

        try {
            controller.getOutputCallback().onError(JsonUtils.newBuilder()
                    .put("errId", errId).put("errMsg", error)
                    .build());
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    @Override
    public void onRegisterDecoderCallback(boolean success) throws Exception {
        // Unlike the other forwarders this method has no catch and declares Exception, so it
        // checks for a missing callback itself.
        if (controller.getOutputCallback() != null)
            controller.getOutputCallback().onRegisterDecoderCallback(success);
    }
}
