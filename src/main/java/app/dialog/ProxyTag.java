/*
 * Runs one dialog turn. It takes a JSON request whose input holds NLU data and whose bundles hold
 * the state serialized by the previous turn, advances the chosen task's dialog state, and returns
 * a JSON reply with nlu, output and usually the updated bundles. processJson is the single path:
 * it rebuilds a WorkTable from the request, validates the input, lets TaskRouter settle taskName,
 * fills slots, updates DMState, lets FeedProcessor and OutputResolver produce the answer, and
 * finally picks one of the build*Response helpers. Those helpers share mutable fields that
 * processJson assigns earlier in the same turn (bundles, bundle, skillId, taskName), so they only
 * make sense after it has set them. Retry and error replies are shaped by the WorkTable's
 * ErrorHandle and by per-intent settings in the IntentTree.
 */
package app.dialog;

import android.util.Log;

import app.dialog.ErrorCodes.ErrorCode;
import app.config.Resolver;
import app.filter.ConditionParser;
import app.dialog.model.IntentConfig;
import app.dialog.model.IntentGroup;
import app.dialog.model.IntentTree;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.quavador.javadm.Bundle;
import com.quavador.javadm.DMInput;
import com.quavador.javadm.DMState;
import com.quavador.javadm.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static app.dialog.ErrorCodes.ErrorCode.*;

/**
 * The Proxy Tag class
 */
public class ProxyTag
{

    /**
     * Maps the integers 0 to 20 to their Chinese numeral words. processJson indexes it with a page
     * or item count, so only counts from 1 to 20 can be looked up.
     */
    public static final String[] CH_NUM =
            { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二", "十三", "十四", "十五", "十六",
                    "十七", "十八", "十九", "二十" };

    /**
     * Session store for the current request. It is rebuilt from the request's bundles object on
     * every processJson call and serialized back into every reply that carries bundles.
     */
    public WorkTable bundles;

    /**
     * Bundle of the task handled this turn, looked up or created by processJson. updateTaskInfo
     * reads this field rather than its parameter for the intent and the user goals.
     */
    public Bundle bundle;

    /**
     * Recreated on each turn whose intent matches the task, using the task tree and the bundle's
     * current input.
     */
    public SlotFiller recorder;

    /**
     * Task configuration tree; getTask(taskName) returning null is what marks a task as
     * unsupported. The Resolver-only constructor leaves it null, so it must be assigned, for
     * example through processRequestWithConfig, before processJson reaches the task check.
     */
    public IntentTree intentsInfo;

    /**
     * Settles the task for the turn and checks intent match and output order. It receives this
     * object, whose fields are public.
     */
    public final TaskRouter staListener;

    public final FeedProcessor evaluator;

    public final OutputResolver postProcessor;

    /**
     * Dialog state of the current bundle, or a fresh DMState when the bundle holds none. Its
     * update() yields the paging and semantic result codes handled in processJson.
     */
    public DMState state;

    /**
     * Skill of the current input. The error and retry builders read this field instead of taking
     * it as a parameter.
     */
    public String skillId;

    /**
     * Task chosen for this turn. Every response builder reads it to name the output and to locate
     * the bundle.
     */
    public String taskName;

    public final Resolver resources;

    /**
     * Instantiates a new Proxy tag.
     *
     * @param intentsInfo intents info
     */
    public ProxyTag(String intentsInfo, Resolver resources)
    {
        // Parses the intent configuration text once. It is reused for every request until
        // processRequestWithConfig replaces it.
        this.intentsInfo = new IntentTree(intentsInfo);
        staListener = new TaskRouter();
        evaluator = new FeedProcessor();
        postProcessor = new OutputResolver(resources);
        this.resources = resources;
    }

    public ProxyTag(Resolver resources)
    {
        staListener = new TaskRouter();
        evaluator = new FeedProcessor();
        postProcessor = new OutputResolver(resources);
        this.resources = resources;
    }


    /**
     * process json to json  , the string format
     *
     * @param s inputstring
     * @return json
     */
    public JSONObject processRequest(String s) throws Exception
    {
        // The reply is logged only when processJson returns normally; an exception skips the
        // second log.
        Log.d("JAVA-DM-PROCESS-IN", s);
        JSONObject ret = processJson(JSON.parseObject(s));
        Log.d("JAVA-DM-PROCESS-OUT", ret.toString());
        return ret;
    }

    public JSONObject processRequestWithConfig(String s, String intentConfig) throws Exception
    {
        // Replaces the tree for this call and for every later call on this object, not just for
        // this request.
        this.intentsInfo = new IntentTree(intentConfig);
        JSONObject ret = processRequest(s);
        return ret;
    }


    public JSONObject processJson(JSONObject m) throws Exception
    {
        // Each failure below returns early, so the order of checks decides which error a bad
        // request reports: missing input first, then the format code, then the skill id, then task
        // support.
        JSONObject nluInfo = m.getJSONObject("input");
        // 如果 DM_Input 为空，返回异常
        if (nluInfo == null)
        {
            return buildErrorResponseForSkill(E_NOT_VALID_JSON);
        }

        DMInput nluInput = new DMInput(nluInfo);
        skillId = nluInput.getSkillId();

        // Without prior bundles a default WorkTable is used, whose ErrorHandle allows 3 retries
        // with built-in phrases.
        JSONObject sessions = m.getJSONObject("bundles");
        if (sessions != null)
        {
            bundles = new WorkTable(sessions);
        }
        else
        {
            bundles = new WorkTable();
        }

        // 如果 nlu 不为空
        if (nluInput.getNlu() != null)
        {
            // Only a request with NLU replaces currentInput, which the response builders later
            // serialize as the nlu field.
            bundles.currentInput = nluInput;
        }

        int _code = nluInput.checkFormat();
        // 检查 DMInput 格式
        if (_code == E_NO_ASR.getCode())
        {
            // buildRetryResponse locates the bundle by skillId and taskName, so this reuses the
            // previous turn's task, or an empty name when there was none.
            taskName = bundles == null ? null : (bundles.lastTask == null ? "" : bundles.lastTask.getName());
            return buildRetryResponse(E_NO_ASR);
        }
        else if (_code != 0)
        {
            return buildErrorResponseForSkill(fromCode(_code));
        }

        if (skillId == null || skillId.isEmpty())
        {
            return buildErrorResponseForSkill(E_SKILLID_INVALID);
        }

        // 检查 Task
        staListener.applyTask(this, nluInput, bundles.lastTask == null ? "" : bundles.lastTask.getName());

        // The taskName tested here is the field as left by staListener.applyTask, which gets this
        // object and the previous task's name (empty on a first turn). A task missing from the
        // tree gives E_SEM_INVALID when the NLU result is invalid and E_NOT_SUPPORT_TASK
        // otherwise.
        if (intentsInfo.getSkill(taskName) == null)
        {
            boolean nluValid = nluInput.getInputNluValid();
            if (!nluValid)
            {
                // E_SEM_INVALID
                return buildErrorResponseForSkill(E_SEM_INVALID);
            }
            else
            {
                // E_NOT_SUPPORT_TASK
                return buildErrorResponseForSkill(E_NOT_SUPPORT_TASK);
            }
        }

        // 这里就是正常的处理
        bundle = bundles.getBundle(skillId, taskName);

        // First turn for this skill and task: a new Bundle is created and stored, so the saveInput
        // call below and later turns find it.
        if (bundle == null)
        {
            this.bundle = new Bundle(taskName);
            bundles.putBundle(skillId, taskName, this.bundle);
        }
        // 每一次读出 bundle 都要保存
        bundles.getBundle(skillId, taskName).saveInput(nluInput);


        state = bundle.getState();
        if (state == null)
        {
            state = new DMState();
        }

        // 检查 intent 如果 intent 与 taskConfig 对应的intent不一致，跳出，不做slot填充和下面影响正常的流程

        if (staListener.checkIntentMatch(bundle, taskName, intentsInfo))
        {
            // 如果意图能匹配上则走正常流程
            this.recorder = new SlotFiller(intentsInfo, bundle.getCurInput());
            // slots filling
            recorder.processSlots(bundle, bundles.lastTask, bundles.lastQAInfo);
            // lastQAInfo feeds exactly one slot-filling pass. It is then cleared so toJson does
            // not carry it into the next turn.
            bundles.lastQAInfo = null;

            // Checked only after processSlots has run on this input. The reply goes through retry
            // counting, unlike the E_SEM_INVALID returned after the state update.
            if (!nluInput.getInputNluValid())
            {
                return buildRetryResponse(E_SEM_INVALID);
            }
        }
        else
        {
            // 如果意图不能匹配上则直接返回
            return buildOutputResponse(bundle, E_SLOT_FILLING_NOT_END.getCode());
        }

        // Reached only when the intent matched. A mismatch has already returned the current output
        // with E_SLOT_FILLING_NOT_END, a code that makes buildOutputResponse keep the bundle's
        // input.
        if (!staListener.matchesOutput(bundle))
        {
            return buildErrorResponseForSkill(E_SEQENCE);
        }

        // 一切正常则进入答话流程
        bundles.retryTimes = 0;

        // The retry counter has just been reset because the turn passed the intent and order
        // checks. update gets the shared context and the previous task and may return null, in
        // which case FeedProcessor is fed a null result.
        DMState.Result result = state.update(nluInput, bundles.context, taskName, bundles.lastTask, resources, skillId);


        if (result != null)
        {
            // Page-over returns only the work table with a blank, open-session output. It skips
            // feed, the task update and output resolution.
            if (result.code == E_EVENT_PAGEOVER.getCode())
            {
                return buildBundlesResponse(bundle);
            }

            // Worked example: a result.cnt of 5 replaces the X placeholder with CH_NUM[5]. A cnt
            // of 0 or below replaces it with an empty string.
            if (result.code == E_OUT_OF_INDEX.getCode())
            {
                String scale = "";
                if (result.cnt > 0)
                {
                    scale = "" + CH_NUM[result.cnt];
                }
                String errMsg = E_OUT_OF_INDEX.getLocalizedMessage().replace("X", scale);
                return buildNlgResponse(bundle, errMsg);
            }

            if (result.code == E_ALREADY_LAST_PAGE.getCode())
            {
                String errMsg = E_ALREADY_LAST_PAGE.getLocalizedMessage();
                return buildNlgResponse(bundle, errMsg);
            }

            // Same placeholder substitution as E_OUT_OF_INDEX, applied to the page-number message.
            if (result.code == E_PAGENO_INVALID.getCode())
            {
                String scale = "";
                if (result.cnt > 0)
                {
                    scale = "" + CH_NUM[result.cnt];
                }
                String errMsg = E_PAGENO_INVALID.getLocalizedMessage().replace("X", scale);
                return buildNlgResponse(bundle, errMsg);
            }

            if (result.code == E_ALREADY_FIRST_PAGE.getCode())
            {
                String errMsg = E_ALREADY_FIRST_PAGE.getLocalizedMessage();
                return buildNlgResponse(bundle, errMsg);
            }

            // A semantic failure reported by the state update returns a plain error without
            // raising the retry counter.
            if (result.code == E_SEM_INVALID.getCode())
            {
                return buildErrorResponseForSkill(E_SEM_INVALID);
            }
        }

        // feed must return a non-null code, since getCode is called on it at the end. The three
        // listed codes are answered by buildErrorResponse keyed by the NLU's skill rather than by
        // skillId.
        ErrorCode errCode = evaluator.feed(bundle, result);
        if (E_NO_MATCHING.equals(errCode) || E_NO_DATASOURCE.equals(errCode) || E_INTENT_INVALID.equals(errCode))
        {
            // skill error
            return buildErrorResponse(errCode, nluInput.getNluSkill());
        }

        // 更新 last task 信息
        updateTaskInfo(bundle);

        // answer translate
        postProcessor.resolveCurrentOutput(bundle);

        // Order matters: the task info is updated and the output resolved before parameters are
        // filtered, and filtering still reads the full state before the clear below.
        filterOutput(bundle);
        // The state is cleared before buildOutputResponse reads its intent and serializes the work
        // table.
        if (bundle.getState().isClearBundle())
        {
            bundle.getState().clear();
        }
        return buildOutputResponse(bundle, errCode.getCode());
    }

    /**
     * Only one parameter map is filtered: the output's own param when present, otherwise the
     * command's param. The filtered map replaces the original.
     */
    private void filterOutput(Bundle theBundle)
    {
        if (theBundle != null)
        {

            DialogOutput output = theBundle.getCurOutput();
            if (output == null)
            {
                return;
            }
            HashMap<String, String> param = output.getParam();
            if (param != null)
            {
                output.setParam(filterSensitive(theBundle.getState(), param));
            }
            else
            {
                DialogOutput.ApiCall apiCall = output.getCommand();
                if (apiCall != null && apiCall.getParam() != null)
                {
                    apiCall.setParam(filterSensitive(theBundle.getState(), apiCall.getParam()));
                }
            }
        }
    }


    /**
     * Returns the serialized table with an empty nlg, shouldEndSession false and status 0. It
     * neither increments the id nor touches the bundle.
     */
    private JSONObject buildBundlesResponse(Bundle bundle)
    {
        return new JSONObject()
                .fluentPut("bundles", bundles.toJson())
                .fluentPut("output",
                        new JSONObject().fluentPut("nlg", "")
                                .fluentPut("shouldEndSession", false)
                                .fluentPut("status", 0));
    }


    private JSONObject buildNlgResponse(Bundle bundle, String msg)
    {

        // Builds a normal output reply with code 0, so the id is incremented and an ending output
        // still removes the task's bundle.
        JSONObject retJson = buildOutputResponse(bundle, 0);

        if (null == retJson)
        {
            retJson = new JSONObject();
        }
        JSONObject outputJson = retJson.getJSONObject("output");

        // Strips these keys so the reply carries only the given message, plus the database result
        // as widget when the state has one.
        outputJson.remove("ssml");
        outputJson.remove("command");
        outputJson.remove("dataFrom");
        outputJson.remove("api");
        outputJson.remove("param");

        if (bundle.getState().getDbres() != null)
        {
            outputJson.put("widget", bundle.getState().getDbresJSON());
        }

        outputJson.put("nlg", msg);

        return retJson;
    }

    /**
     * @param bundle bundle
     * @param code   code
     * @return json
     */
    private JSONObject buildOutputResponse(Bundle bundle, int code)
    {
        DialogOutput output;
        if (bundle.getCurOutput() != null)
        {
            output = new DialogOutput(bundle.getCurOutput());
        }
        else
        {
            output = new DialogOutput();
        }

        // Each reply built here gets the next id. For example, a table read with id 4 answers with
        // id 5 and serializes 5 for the next turn.
        bundles.id++;

        // nextIntents and conditions are nulled on the reply's output, so they are never sent.
        output.setNextIntents((List) null);
        output.setConditions((List) null);
        output.setIntentName(bundle.getState().getIntent());
        output.setTask(taskName);
        output.setId(bundles.id);

        // An ending output removes the task's bundle before the table is serialized below, so the
        // next turn finds no bundle for this task.
        if (output.isShouldEndSession())
        {
            removeBundle(skillId, taskName);
        }

        // 重置 bundle
        if (code != E_SLOT_FILLING_NOT_END.getCode())
        {
            // Input is kept only for E_SLOT_FILLING_NOT_END, the code used when the intent did not
            // match, so the next turn still sees it.
            bundle.resetInput();
        }

        // NLU
        DMInput nluInput = bundles.getInput();

        // nlu falls back to an empty object when no input has been stored in the table.
        JSONObject bundle_ret = bundles.toJson();
        // 4. build retJson

        return new JSONObject().fluentPut("nlu", nluInput == null ? new JSONObject(0) : nluInput.toJSON())
                .fluentPut("output", output.toJson())
                .fluentPut("bundles", bundle_ret);
    }

    private void removeBundle(String skillId, String taskName)
    {
        // Removes only when both names are non-empty and a bundle is stored under them.
        Bundle result = skillId.isEmpty() || taskName.isEmpty() ? null : bundles == null ? null : bundles.getBundle(skillId, taskName);
        if (null != result)
        {
            bundles.removeBundle(skillId, taskName);
        }
    }

    /**
     * build json
     *
     * @param code  code
     * @param skill skill
     * @return json
     */
    private JSONObject buildErrorResponse(ErrorCode code, String skill)
    {

        // The bundle is looked up with the given skill, which for feed errors is the NLU skill.
        // Its output is used only for ordinal 7.
        Bundle bundle = bundles == null ? null : bundles.getBundle(skill, taskName);
        int ret = code.getCode();
        String errMsg = code.getMessage();
        String nlgText = code.getLocalizedMessage();
        DialogOutput output = bundle == null ? null : bundle.getCurOutput();

        DMInput input = bundles == null ? null : bundles.getInput();
        // status starts at 1, but only the end-session ordinals keep it. Ordinal 7 swaps the
        // localized text for the current output's nlg (empty without one), and every other ordinal
        // sets status 0 and keeps the session open.
        int status = 1;
        boolean shouldEndSession = false;
        // cases are ErrorCode ordinals
        switch (code.ordinal())
        {
            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                shouldEndSession = true;
                break;
            case 7:
                if (output == null)
                {
                    nlgText = "";
                }
                else
                {
                    nlgText = output.getNlg();
                }
                status = 0;
                break;
            default:
                status = 0;
                break;
        }
        // 3. build error
        JSONObject error = new JSONObject().fluentPut("errId", ret).fluentPut("errMsg", errMsg);

        JSONObject out = new JSONObject().fluentPut("nlg", nlgText).fluentPut("shouldEndSession", shouldEndSession).fluentPut("status", status);

        JSONObject retJson = new JSONObject();

        // Unlike the output builders, this reply carries no bundles, and it includes nlu only when
        // an input has been stored.
        if (input != null)
        {
            retJson.fluentPut("nlu", input.toJSON());
        }

        retJson.fluentPut("error", error).fluentPut("output", out);
        return retJson;
    }

    //仅提供给内部调用
    private JSONObject buildErrorResponseForSkill(ErrorCode code)
    {
        // Reports against the skillId field as set by processJson.
        return buildErrorResponse(code, skillId);
    }

    private HashMap<String, String> filterSensitive(DMState state, HashMap<String, String> param)
    {
        // Each value is resolved as a template against the state and kept only when
        // ConditionParser.PLACEHOLDER_PATTERN finds no match in the resolved text. Keys of dropped
        // values are absent from the result, and an empty map gives an empty map.
        HashMap<String, String> newParam = new HashMap<>(param.size());
        if (!param.isEmpty())
        {
            for (String key : param.keySet())
            {

                String tmp = TemplateResolver.resolveAuthTemplate(state, param.get(key), resources).text;
                if (!ConditionParser.PLACEHOLDER_PATTERN.matcher(tmp).find())
                {
                    newParam.put(key, tmp);
                }
            }
        }
        return newParam;
    }

    private JSONObject buildIntentErrorResponse(Bundle bundle, ErrorCode errCode)
    {
        String intentName = null;
        if (bundle != null)
        {
            intentName = bundle.getIntent();
        }
        // Uses the intent config of the bundle's intent: E_SEM_INVALID and E_NO_ASR take their
        // configured type and groups. Any other code, or a missing task or intent config, falls to
        // the "default" type.
        if (intentsInfo.getSkill(taskName) != null)
        {
            IntentConfig intentConfig = intentsInfo.getSkill(taskName).getIntent(intentName);
            if (intentConfig != null)
            {
                if (errCode.equals(E_SEM_INVALID))
                {
                    return buildErrorResult(bundle, errCode, intentConfig.getNluEmptyType(), intentConfig.getNluEmptyMessages());
                }
                else if (errCode.equals(E_NO_ASR))
                {
                    return buildErrorResult(bundle, errCode, intentConfig.getAsrEmptyType(), intentConfig.getAsrEmptyMessages());
                }
            }
        }

        return buildErrorResult(bundle, errCode, "default", null);
    }

    private JSONObject buildErrorResult(Bundle bundle, ErrorCode errCode, String type, List<IntentGroup> intentGroups)
    {
        JSONObject error = new JSONObject().fluentPut("errId", errCode.getCode()).fluentPut("errMsg", errCode.getMessage());
        // The "custom" type builds a reply from the intent groups. The id is incremented and an
        // ending output removes the bundle, then the output is forced open with status 0 whatever
        // it held.
        if ("custom".equals(type))
        {
            DialogOutput output;

            if (bundle.getCurOutput() != null)
            {
                output = new DialogOutput(bundle.getCurOutput());
            }
            else
            {
                output = new DialogOutput();

            }

            bundles.id++;
            output.setIntentName(bundle.getState().getIntent());
            output.setTask(taskName);
            output.setId(bundles.id);

            if (output.isShouldEndSession())
            {
                removeBundle(skillId, taskName);
            }

            bundle.resetInput();
            output.setShouldEndSession(false);
            output.setStatus(0);
            // 候选项可能为 null
            IntentGroup.Candidate candidate = postProcessor.resolve(bundle, intentGroups);
            // nlg becomes an empty string when the candidate has none. ssml is set only when
            // non-empty; otherwise the output keeps whatever ssml it already had.
            if (candidate != null)
            {
                if (candidate.getText() != null)
                {
                    output.setNlg(candidate.getText());
                }
                else
                {
                    output.setNlg("");
                }
                if (candidate.getSsml() != null && !candidate.getSsml().isEmpty())
                {
                    output.setSsml(candidate.getSsml());
                }
            }

            // NLU
            DMInput nluInput = bundles == null ? null : bundles.getInput();

            // Here the error object goes inside the serialized bundles, whereas the other branch
            // attaches it at the top level of the reply.
            return new JSONObject()
                    .fluentPut("nlu", nluInput == null ? "{}" : nluInput.toJSON())
                    .fluentPut("output", output.toJson())
                    .fluentPut("bundles", bundles == null ? null : bundles.toJson().fluentPut("error", error));

        }
        else
        {
            // Without a current output the plain error reply is used. Otherwise the output reply
            // is rebuilt with the error code, which resets input unless that code is
            // E_SLOT_FILLING_NOT_END.
            DialogOutput output = bundle == null ? null : bundle.getCurOutput();
            if (output == null)
            {
                return buildErrorResponse(errCode, skillId);
            }
            else
            {
                return buildOutputResponse(bundle, errCode.getCode()).fluentPut("error", error);
            }
        }
    }

    public String getTaskName()
    {
        return taskName;
    }

    private void updateTaskInfo(Bundle bundle)
    {
        // Empty strings stand for "no previous task". The branch below runs only when a previous
        // task exists and either its name differs or both skill ids are set and differ.
        String lastTaskName = bundles.lastTask == null ? "" : bundles.lastTask.getName();
        String lastDomain = bundles.lastTask == null ? "" : bundles.lastTask.getSkillId();
        DialogOutput output = bundle == null ? null : bundle.getCurOutput();

        if (!lastTaskName.isEmpty() &&
                (!lastTaskName.equals(taskName) || (!lastDomain.isEmpty() && !lastDomain.equals(skillId)))
                && output != null)
        {
            // The new task ends its session, so its bundle is dropped. When the state asks for
            // skill recovery, the output is reopened with status 0 and its slots are replaced by
            // the previous task's name and skill.
            if (output.isShouldEndSession())
            {
                removeBundle(skillId, taskName);
                if (bundle.getState().getDbresSkillRecovery())
                {
                    output.setShouldEndSession(false);
                    output.setStatus(0);
                    output.clearSlots();
                    output.putSlot("taskName", lastTaskName);
                    output.putSlot("skillId", lastDomain);
                }
            }
            else if (output.getDataFrom() != null && !output.getDataFrom().isEmpty())
            {
                // An open output with a dataFrom value keeps the previous task's bundle and calls
                // setRecovery with the existing last task. An open output without one discards the
                // previous task's bundle.
                if (bundles.lastTask == null)
                {
                    bundles.lastTask = new Task();
                }
                else
                {
                    bundles.lastTask.setRecovery(bundles.lastTask);
                }
            }
            else
            {
                removeBundle(lastDomain, lastTaskName);
            }
        }


        // lastTask is then overwritten in place with this turn's task name, the input's skill id
        // when an input exists, and the intent and user goal of the bundle field.
        if (bundles.lastTask == null)
        {
            bundles.lastTask = new Task();
        }
        DMInput input = bundle == null ? null : bundle.getCurInput();
        bundles.lastTask.setName(taskName);
        if (input != null)
        {
            bundles.lastTask.setSkillId(input.getSkillId());
        }

        bundles.lastTask.setIntent(this.bundle == null ? null : this.bundle.getIntent());
        bundles.lastTask.setUserGoals(this.bundle == null ? null : this.bundle.getState().getUserGoal());
    }

    public void setTaskName(String taskName)
    {
        this.taskName = taskName;
    }

    private JSONObject buildRetryResponse(ErrorCode errCode)
    {
        Bundle bundle = bundles == null ? null : bundles.getBundle(skillId, taskName);

        if (bundles == null || bundles.errorHandle == null)
        {
            return buildIntentErrorResponse(bundle, errCode);
        }

        // A limit of -1, which the JSON constructor sets when errorHandle is present without
        // retryTimes, turns off retry limiting and always gives the per-intent error reply.
        if (bundles.errorHandle.retryTimes == -1)
        {
            return buildIntentErrorResponse(bundle, errCode);
        }
        else if (bundles.errorHandle.retryTimes == 0 || bundles.retryTimes >= bundles.errorHandle.retryTimes)
        {
            // Limit reached, or a limit of 0: the task's session ends with status 1 and an
            // E_RETRY_MAX error. Worked example with the default limit 3: each of the first three
            // consecutive failures raises the counter by one in the last branch, from 0 to 3. A
            // fourth finds it at 3 and lands here.
            DialogOutput output = new DialogOutput();

            bundles.id++;

            String[] wdarray = null;

            if (bundle != null)
            {
                bundle.resetInput();
            }

            removeBundle(skillId, taskName);

            output.setShouldEndSession(true);
            output.setStatus(1);
            if (bundles.retryTimes >= bundles.errorHandle.retryTimes)
            {
                wdarray = bundles.errorHandle.exitWords;
            }
            else if (E_SEM_INVALID.equals(errCode))
            {
                bundles.retryTimes = 0;
                wdarray = bundles.errorHandle.nluEmptyWords;
            }
            else if (E_NO_ASR.equals(errCode))
            {
                wdarray = bundles.errorHandle.asrEmptyWords;
            }

            String nlgText = "";
            if (wdarray != null)
            {
                Random rand = new Random();
                // Picks one phrase at random. A configured list needs at least one entry, since
                // nextInt throws for a bound of 0.
                nlgText = wdarray[rand.nextInt(wdarray.length)];
            }

            output.setNlg(nlgText);

            // NLU
            DMInput nluInput = bundles.getInput();
            // The error sits at the top level, and the serialized table no longer holds a bundle
            // for this task.
            JSONObject ret = new JSONObject().fluentPut("nlu", nluInput == null ? new JSONObject(0) : nluInput.toJSON())
                    .fluentPut("output", output.toJson())
                    .fluentPut("bundles", bundles.toJson())
                    .fluentPut("error", new JSONObject().fluentPut("errId", E_RETRY_MAX.getCode()).fluentPut("errMsg", E_RETRY_MAX.getMessage()));
            return ret;
        }
        else if (bundles.retryTimes < bundles.errorHandle.retryTimes)
        {
            bundles.retryTimes++;
        }

        return buildIntentErrorResponse(bundle, errCode);
    }

    /**
     * Per-request session store nested in ProxyTag. It holds a bundle per skill and task, the
     * previous task, pending QA info, the retry counter, the reply id, a shared context and the
     * retry policy, and converts to and from the JSON carried in bundles.
     */
    public class WorkTable
    {
        /**
         * 这个字段在Json中不需要了，专门用来存 DM_Input
         */
        public DMInput currentInput;

        /**
         * 记录上一轮的 Task
         */
        public Task lastTask;

        /**
         * Read from the previous turn's JSON and consumed once by slot filling. It is written back
         * only when non-null.
         */
        public JSONObject lastQAInfo;

        /**
         * Counts consecutive failed turns. buildRetryResponse raises it, and processJson resets it
         * to 0 once a turn passes the intent and order checks.
         */
        public int retryTimes;

        /**
         * Reply counter carried across turns through JSON. Each built output reply increments it.
         */
        public int id;

        /**
         * Passed to DMState.update and serialized back on each turn.
         */
        public JSONObject context;

        /**
         * Skill消息回复规则
         */
        public ErrorHandle errorHandle = new ErrorHandle();

        /**
         * Retry policy: retryTimes -1 disables limiting, 0 ends the session on the first failure,
         * and a positive value is the counter level at which the session ends. The word arrays
         * hold candidate phrases picked at random.
         */
        class ErrorHandle
        {
            public int retryTimes;
            public String[] exitWords;
            public String[] asrEmptyWords;
            public String[] nluEmptyWords;

            public ErrorHandle()
            {
            }

            public JSONObject toJson()
            {
                return new JSONObject().fluentPut("retryTimes", retryTimes)
                        .fluentPut("exitWords", exitWords)
                        .fluentPut("asrEmptyWords", asrEmptyWords)
                        .fluentPut("nluEmptyWords", nluEmptyWords);
            }
        }

        {
            // The instance initializer runs before either constructor body. So a table built
            // without JSON has these defaults, and a parsed errorHandle object overwrites them
            // field by field.
            errorHandle.retryTimes = 3;
            errorHandle.exitWords = new String[] { "抱歉，我帮不了你，有需要再叫我" };
            errorHandle.asrEmptyWords = new String[] { "你好像没有说话哦，有什么可以帮你" };
            errorHandle.nluEmptyWords = new String[] { "我听不懂你说什么，可以换个说法吗" };
        }

        /**
         * skillId : bundlemap
         */
        public HashMap<String, HashMap<String, Bundle>> sessions = new HashMap<String, HashMap<String, Bundle>>();

        public WorkTable()
        {
        }

        /**
         * Every key is optional. Missing objects leave their fields null, except errorHandle,
         * which keeps the defaults when absent.
         */
        public WorkTable(JSONObject json)
        {
            id = json.getIntValue("id");
            JSONObject input = json.getJSONObject("currentInput");
            if (input != null)
            {
                currentInput = new DMInput(input);
            }

            JSONObject lastSkill = json.getJSONObject("lastTask");
            if (lastSkill != null)
            {
                lastTask = new Task(lastSkill);
            }
            lastQAInfo = json.getJSONObject("lastQAInfo");
            retryTimes = json.getIntValue("retryTimes");
            context = json.getJSONObject("context");

            JSONObject errHd = json.getJSONObject("errorHandle");
            if (errHd != null)
            {
                // With an errorHandle object present, retryTimes defaults to -1 rather than 3.
                // Each word list keeps its built-in default unless the object supplies that list.
                errorHandle.retryTimes = -1;
                if (errHd.containsKey("retryTimes"))
                    errorHandle.retryTimes = errHd.getIntValue("retryTimes");

                {
                    JSONArray words = errHd.getJSONArray("exitWords");
                    if (words != null)
                    {
                        int sz = words.size();
                        errorHandle.exitWords = new String[sz];
                        for (int i = 0; i < sz; i++)
                            errorHandle.exitWords[i] = words.getString(i);
                    }
                }
                {
                    JSONArray words = errHd.getJSONArray("asrEmptyWords");
                    if (words != null)
                    {
                        int sz = words.size();
                        errorHandle.asrEmptyWords = new String[sz];
                        for (int i = 0; i < sz; i++)
                            errorHandle.asrEmptyWords[i] = words.getString(i);
                    }
                }
                {
                    JSONArray words = errHd.getJSONArray("nluEmptyWords");
                    if (words != null)
                    {
                        int sz = words.size();
                        errorHandle.nluEmptyWords = new String[sz];
                        for (int i = 0; i < sz; i++)
                            errorHandle.nluEmptyWords[i] = words.getString(i);
                    }
                }
            }

            // A skill entry that fails to load, for example one that is not an object, is printed
            // and skipped. The remaining skills still load.
            JSONObject bundle_map = json.getJSONObject("sessions");
            if (bundle_map != null)
            {
                sessions = new HashMap<String, HashMap<String, Bundle>>();
                Set<String> domain = bundle_map.keySet();

                for (String dmName : domain)
                {
                    try
                    {
                        JSONObject skillInfo = (JSONObject) bundle_map.get(dmName);
                        HashMap<String, Bundle> bundle_map1 = new HashMap<String, Bundle>();
                        if (skillInfo != null)
                        {
                            Set<String> skills = skillInfo.keySet();
                            for (String skill : skills)
                            {
                                // Each task entry is read as a Map and wrapped in a JSONObject
                                // before becoming a Bundle.
                                JSONObject bundle = new JSONObject(((Map) skillInfo.get(skill)));

                                bundle_map1.put(skill, new Bundle(bundle));
                            }

                            sessions.put(dmName, bundle_map1);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        public DMInput getInput()
        {
            return currentInput;
        }

        /**
         * Also drops the skill's map once its last task is removed, so this path leaves no empty
         * skill maps behind.
         */
        public void removeBundle(String skillId, String taskName)
        {
            if (sessions != null)
            {
                HashMap<String, Bundle> tmpBundles = sessions.get(skillId);
                if (tmpBundles != null)
                {
                    tmpBundles.remove(taskName);
                }

                if (tmpBundles != null && tmpBundles.isEmpty())
                {
                    sessions.remove(skillId);
                }
            }
        }


        /**
         * Returns null when either the skill or the task is unknown.
         */
        public Bundle getBundle(String dmName, String bundleName)
        {
            if (sessions != null)
            {
                HashMap<String, Bundle> tmp = sessions.get(dmName);
                if (tmp != null)
                {
                    return tmp.get(bundleName);
                }
            }
            return null;
        }

        /**
         * Creates the skill's map on first use. A bundle already stored for the same task is
         * replaced.
         */
        public void putBundle(String dmName, String bundleName, Bundle bundle)
        {
            if (sessions == null)
            {
                sessions = new HashMap<String, HashMap<String, Bundle>>();
            }
            HashMap<String, Bundle> tmp = sessions.get(dmName);
            if (tmp == null)
            {
                tmp = new HashMap<String, Bundle>();
                sessions.put(dmName, tmp);
            }
            tmp.put(bundleName, bundle);
        }

        public JSONObject toJson()
        {
            JSONObject map = new JSONObject();

            map.put("id", id);
            map.put("lastTask", lastTask == null ? null : lastTask.toJSON());
            if (lastQAInfo != null)
            {
                map.put("lastQAInfo", lastQAInfo);
            }
            map.put("retryTimes", retryTimes);
            map.put("context", context);

            // errorHandle is always written. After one round trip the table is therefore parsed
            // through the errorHandle branch and keeps the policy it had, including the default
            // limit of 3.
            map.put("errorHandle", errorHandle.toJson());

            if (sessions != null)
            {
                JSONObject session = new JSONObject();
                for (Map.Entry<String, HashMap<String, Bundle>> bundle_map : sessions.entrySet())
                {
                    JSONObject bundles = new JSONObject();
                    for (Map.Entry<String, Bundle> bundle : bundle_map.getValue().entrySet())
                    {
                        bundles.put(bundle.getKey(), bundle.getValue().toJSON());
                    }
                    session.put(bundle_map.getKey(), bundles);
                }

                map.put("sessions", session);
            }

            if (this.lastTask != null)
            {
                map.fluentPut("lastTask", lastTask.toJSON());
            }

            return map;
        }

    }

}
