/*
 * Decides what a Bundle's output should be for one dialog turn, once the current intent's slots
 * are known. feed is the entry point. It first handles a partial-match result code and then asks
 * for any missing required slot. After that it either requests data from the intent's source,
 * replays the widget for a page turn, or matches the intent's branch templates against the user
 * goal, the stored dbres and the last intent. Every path ends in bundle.saveOutput, and most paths
 * also record the intent as lastIntent, so the bundle's state carries across turns.
 */
package app.dialog;

import android.util.Log;

import app.dialog.model.Branch;
import app.dialog.model.IntentConfig;
import app.dialog.model.IntentGroup;
import app.dialog.model.IntentTree;
import app.dialog.model.SkillSlotDef;
import app.content.BaseItem;
import app.content.ContentItem;
import app.content.ListPage;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavador.javadm.Bundle;
import com.quavador.javadm.DMInput;
import com.quavador.javadm.DMState;
import com.quavador.javadm.InputSlot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 根据intent配置进行自动填槽
 * 自动填槽是指根据intentConfig中的数据源等信息，确定是否要进行接口调用
 */

public class FeedProcessor {
    /**
     * 填槽完毕后，再检查是否还有必填槽
     */
    private boolean checkRequiredInforms(Bundle bundle) {
        // Without a task name or an intent name there is no config to check, so the turn counts as
        // complete.
        String intentGroupType = bundle.getTaskName();
        String intentName = bundle.getState().getIntent();
        if (intentGroupType == null || intentName == null || intentName.isEmpty()) {
            return true;
        }
        // The group and intent are looked up by task and intent name and used directly, so the
        // intent must exist in the tree for that task.
        IntentConfig intentConfig = IntentTree.current().getSkill(intentGroupType).getIntent(intentName);
        List<SkillSlotDef> slots = intentConfig.getInputs();
        // intentConfig中未配置槽，返回
        if (slots == null) {
            return true;
        }
        // Slots are checked in config order and only the first missing required slot is reported.
        // A slot counts as missing when it has no inform or the inform's value is null.
        for (SkillSlotDef skillSlot : slots) {
            DMState.Inform inform = bundle.getState().getInform(skillSlot.getName());
            // skillSlot必须和inform绑定
            if (skillSlot.isRequired() && (inform == null || inform.getValue() == null)) {
                DialogOutput output = new DialogOutput();
                output.setShouldEndSession(false);
                output.setNlg(skillSlot.getAnswer());
                // The prompt output carries a single "miss" condition naming that slot. Returning
                // false makes feed stop with E_SLOT_FILLING_NOT_END.
                ArrayList<Branch.BranchCondition> conditions = new ArrayList<Branch.BranchCondition>();
                conditions.add(
                        Branch.BranchCondition.of("miss", Arrays.asList(skillSlot.getName())));
                output.setConditions(conditions);
                bundle.saveOutput(output);
                return false;
            }
        }
        return true;
    }

    /**
     * Picks slots by input kind. Input that is neither NLU nor a trigger intent yields an empty
     * list, so the caller's loop runs zero times.
     */
    private List<InputSlot> getInputSlots(Bundle bundle) {
        DMInput input = bundle.getCurInput();
        List<InputSlot> inputSlots;
        if (input.isNlu()) {
            // NLU：处理根据filterName过滤的多轮槽位
            inputSlots = input.getNluSlotsWithFilterName();
        } else if (input.isTriggerIntent()) {
            // TriggerIntent：处理APP传入的参数
            inputSlots = input.getTriggerIntentSlots();
        } else {
            inputSlots = new ArrayList<>();
        }
        return inputSlots;
    }

    /**
     * Returns a status code. A null rspResult is treated as code 0 and count 0.
     */
    public ErrorCodes.ErrorCode feed(Bundle bundle, DMState.Result rspResult) {
        String intent = bundle.getState().getIntent();
        Log.d("JAVA-DM-PROCESS", String.format("feed start. task: %s curIntent: %s", bundle.getTaskName(), intent));
        //网络相关回调
        int resultCode = rspResult == null ? 0 : rspResult.code;
        // totalCount is used only by the page-turn reply, to choose the page numeral.
        int totalCount = rspResult == null ? 0 : rspResult.cnt;

        // 检查错误码，呈现部分匹配结果，处理交互间语义丢槽
        if (ErrorCodes.ErrorCode.E_PARTIAL_MATCH.getCode() == resultCode) {
            outputPartialMatch(bundle);
            bundle.getState().setLastIntent(intent);
            return ErrorCodes.ErrorCode.SUCCESS;
        }

        // 检查必填槽
        if (!checkRequiredInforms(bundle)) {
            bundle.getState().setLastIntent(intent);
            return ErrorCodes.ErrorCode.E_SLOT_FILLING_NOT_END;
        }

        // 从intent意图树中，根据意图名称查询intent得到唯一配置
        IntentConfig intentFound = IntentTree.current().getSkill(bundle.getTaskName()).getIntent(intent);

        // 检查是否需要进行槽填充
        boolean needsSlotFilling = intentFound.isWebhookOrNative();
        if (needsSlotFilling) {
            //是否存在数据源
            if (intentFound.getApi().isEmpty()) {
                // An intent that needs filling but has no data source ends here, without updating
                // lastIntent.
                return ErrorCodes.ErrorCode.E_NO_DATASOURCE;
            } else {
                // dm层面判断是否已经填充槽，若填充则不需再填充
                if (bundle.getCurInput().isNlu()) {
                    ArrayList<InputSlot> inputSlots = bundle.getCurInput().getNluSlotsWithFilterName();
                    // If the only NLU slot is the page or serial key, the turn moves within data
                    // already fetched, so no new request is made. Example: one slot named PAGE_KEY
                    // sets needsSlotFilling to false, and the page loop below handles the turn.
                    if (inputSlots.size() == 1 && (inputSlots.get(0).getName().equals(SlotFiller.PAGE_KEY) || inputSlots.get(0).getName().equals(SlotFiller.SERIAL_KEY))) {
                        needsSlotFilling = false;
                    }
                } else if ((bundle.getCurInput().isTriggerIntent())) {
                    List<InputSlot> triggerIntentSlots = bundle.getCurInput().getTriggerIntentSlots();
                    if (triggerIntentSlots != null && triggerIntentSlots.size() == 1 && (triggerIntentSlots.get(0).getName().equals(SlotFiller.PAGE_KEY)|| triggerIntentSlots.get(0).getName().equals(SlotFiller.SERIAL_KEY))) {
                        needsSlotFilling = false;
                    }
                    // Trigger data from the caller also counts as already filled, whatever the
                    // slots are.
                    if (bundle.getCurInput().getTriggerData() != null) {
                        needsSlotFilling = false;
                    }
                } else {
                    // Any other input kind never leads to a fetch.
                    needsSlotFilling = false;
                }
            }
        }

        if (needsSlotFilling) {
            // The output names the source type, data source and params the caller should query.
            // For NLU input, the raw NLU text is added under "rec". The session stays open, and
            // lastIntent is not updated on this path.
            DialogOutput output = new DialogOutput();
            output.setSource(intentFound.getDataFrom(), intentFound.getApi(),
                    intentFound.getParams());
            if (bundle.getCurInput().isNlu()) {
                HashMap<String, String> param = output.getParam();
                param.put("rec", bundle.getCurInput().getNluInput());
                output.setParam(param);
            }
            output.setShouldEndSession(false);
            bundle.saveOutput(output);
            return ErrorCodes.ErrorCode.SUCCESS;
        }
//        特殊处理下翻页和选择，表现在下一步动作和当前状态都是原结果不改变
        for (InputSlot slot : getInputSlots(bundle)) {
            // Only the first PAGE_KEY slot matters, because the method returns inside the loop.
            if (slot.getName().equals(SlotFiller.PAGE_KEY)) {
                DialogOutput output = new DialogOutput();
//                单分页类（约定：只有用户主动选择和手机活动功能在这里）表现为显示图文，nlg报“已翻到第几页”
                if (SlotFiller.USER_SELECT_KEY.equals(intent) || SlotFiller.PHONE_SELECT_KEY.equals(intent)) {
                    output.setWidget(buildDbResult(null, intentFound, bundle));
                    // With totalCount 3, the reply uses chineseNumerals[3]. With 0 or less, the
                    // fixed phrase without a number is used.
                    String nlg = totalCount > 0 ? String.format("已翻到第%s页", ProxyTag.CH_NUM[totalCount]) : "已翻页";
                    output.setNlg(new JSONArray().fluentAdd(new IntentGroup(nlg).toJson()).toString());
                } else {
                    //将actstate的widget和type传给终端，终端进行分页显示
                    output.setWidget(new BaseItem(intentFound.getWidgetName(), intentFound.getDuiWidget()));
                    output.setNlg("");
                }
                // Next intents and conditions are copied from the current output, so the follow-up
                // options stay as they were before the page turn.
                if (bundle.getCurOutput() != null) {
                    output.setNextIntents(bundle.getCurOutput().getNextIntents());
                    output.setConditions(bundle.getCurOutput().getConditions());
                }
                output.setShouldEndSession(false);
                bundle.saveOutput(output);
                return ErrorCodes.ErrorCode.SUCCESS;
            }
        }


        // Reached only when neither a fetch nor a page turn applies. lastIntent is stored only
        // when a template matched.
        Branch.OutputTemplate outputTemplate = matchRule(intentFound, bundle);
        if (outputTemplate == null) {
            return ErrorCodes.ErrorCode.E_NO_MATCHING;
        } else {
            // 将意图名称储存至lastIntent
            bundle.getState().setLastIntent(intent);
        }
        bundle.saveOutput(buildOutput(outputTemplate, intentFound, bundle));
        return ErrorCodes.ErrorCode.SUCCESS;
    }

    private BaseItem buildDbResult(Branch.OutputTemplate outputTemplate, IntentConfig intentFound, Bundle bundle) {

        // Starts from a bare widget built from the intent's name and type. It is replaced by a
        // clone of the stored dbres when the intent uses dbres or slot filling and a dbres exists.
        BaseItem widget = new BaseItem(intentFound.getWidgetName(), intentFound.getDuiWidget());
//        判断是否给表现层
        if (intentFound.isLast() || intentFound.isWebhookOrNative()) {
            BaseItem baseItem = bundle.getState().getDbres();
            if (baseItem != null) {
                //        有效解决多个回合下实体指针混乱的问题。
                //        从返回结果中复制下一步动作配置到dbres中
                BaseItem newWidget = baseItem.clone();
                // Buttons are set on the clone rather than on the dbres held in state. When
                // outputTemplate is null, as on the page-turn path, the clone keeps whatever
                // buttons it already had.
                if (baseItem instanceof ContentItem && outputTemplate != null) {
                    List<String> nextIntents = outputTemplate.getNextIntents();
                    // Each next intent becomes an object with a single "name" key. For example,
                    // [a, b] becomes [{"name":"a"}, {"name":"b"}]. An empty or null list leaves
                    // the buttons unchanged.
                    if (nextIntents != null && nextIntents.size() > 0) {
                        JSONArray nextIntentArr = new JSONArray();
                        for (String nextIntent : nextIntents) {
                            nextIntentArr.add(new JSONObject().fluentPut("name", nextIntent));
                        }
                        ((ContentItem) newWidget).setButtons(nextIntentArr);
                    }

                }
                widget = newWidget;
            }
        }
        return widget;
    }

    /**
     * 当服务器返回的是部分匹配时，处理对话以及显示
     */
    private void outputPartialMatch(Bundle bundle) {
        DialogOutput output = new DialogOutput();
        // Next intents, conditions and run sequence are carried over from the current output when
        // one exists.
        DialogOutput lastOutput = bundle.getCurOutput();
        // The cast means the stored dbres must be a ListPage or null here.
        ListPage dbres = (ListPage) bundle.getState().getDbres();

        //部分匹配的下一步动作，功能性动作需要继承。
        if (lastOutput != null) {
            output.setNextIntents(lastOutput.getNextIntents());
            output.setConditions(lastOutput.getConditions());
            output.setRunSequence(lastOutput.getRunSequence());
        }
        //显示结果特殊处理，
        if (dbres != null) {
            // 标记为部分匹配结果
            dbres.setDataSource("partialMatch");
            // The partialMatch marker is set on the dbres held in state before cloning, so the
            // state keeps the marker as well.
            output.setWidget(dbres.clone());
            output.setShouldEndSession(false);
            output.setStatus(0);
        }
        String nlg = "已为您找到如下结果";
        output.setNlg(new JSONArray().fluentAdd(new IntentGroup(nlg).toJson()).toString());
        // Clears the bundle's partial-match value before the reply is saved.
        bundle.setPartialMatchVal(null);
        bundle.saveOutput(output);
    }


    /**
     * Builds one match object with three parts: "slot" maps user-goal slot keys to their string
     * values, the dbres JSON keys are merged at the top level, and "lastIntent" holds the previous
     * intent. Templates are tried in config order and the first match wins; null means none
     * matched.
     */
    private Branch.OutputTemplate matchRule(IntentConfig intentConfig, Bundle bundle) {
        Map<String, String> slotMap = new HashMap<>();
        HashMap<String, DMState.Inform> userGoal;
        DMState dmState = bundle.getState();
        if (dmState != null && dmState.getUserGoal() != null) {
            userGoal = dmState.getUserGoal();
            Iterator<String> iterator = userGoal.keySet().iterator();
            while (iterator.hasNext()) {
                DMState.Inform inform = userGoal.get(iterator.next());
                Map<String, Object> slotJsonObject = inform.toSlotJson();
                for (Map.Entry<String, Object> entry : slotJsonObject.entrySet()) {
                    // Null values are skipped. Informs that emit the same key overwrite each
                    // other, and the last one in HashMap iteration order wins.
                    if (entry.getValue() != null) {
                        slotMap.put(entry.getKey(), entry.getValue().toString());
                    }
                }
            }
        }
        JSONObject matchObject = new JSONObject();
        matchObject.put("slot", slotMap);
        // dbres keys are merged after "slot" and before "lastIntent", so a dbres key with either
        // of those names would be replaced or would replace the entry.
        matchObject.putAll(bundle.getState().getDbresJSON());
        matchObject.put("lastIntent", bundle.getState().getLastIntent());

        for (Branch.OutputTemplate outputTemplate : intentConfig.getOutput().getResponses()) {
            if (outputTemplate.evaluate(matchObject)) {
                return outputTemplate;
            }
        }
        return null;
    }

    /**
     * Turns the matched template into the final output. The widget comes from buildDbResult, and
     * nlg, next intents and session end come from the template.
     */
    private DialogOutput buildOutput(Branch.OutputTemplate outputTemplate, IntentConfig intentFound, Bundle bundle) {
        DialogOutput output = new DialogOutput();
        output.setWidget(buildDbResult(outputTemplate, intentFound, bundle));
        output.setNextIntents(outputTemplate.getNextIntents());
        // 1：结束会话，0：继续会话
        int status = outputTemplate.isNoNext() ? 1 : 0;
        output.setShouldEndSession(status != 0);
        output.setNlg(outputTemplate.getNlg());
        // Command and run sequence are set only for a non-empty command. isCommandFirst picks
        // "commandFirst"; otherwise "nlgFirst" is used.
        if (!CheckUtil.anyEmpty(outputTemplate.getCommand())) {
            output.setCommand(DialogOutput.ApiCall.parse(outputTemplate.getCommand()));
            output.setRunSequence(outputTemplate.isCommandFirst() ? "commandFirst" : "nlgFirst");
        }
        output.setStatus(status);
        // The template's clear-bundle setting is copied into the dialog state alongside the
        // output.
        bundle.getState().setClearBundle(outputTemplate.isClearBundle());

        Log.d("JAVA-DM-PROCESS", "buildOutput: " + output.toJson());
        return output;
    }
}
