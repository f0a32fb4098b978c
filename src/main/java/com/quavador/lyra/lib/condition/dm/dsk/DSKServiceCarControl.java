/*
 * Runs a rule-driven dialogue step for car-control requests: doDskCarControl parses the request
 * and skill config, and doDskCarControlJsob turns NLU slots into slot maps, matches them against
 * expression-based condition configs, and answers with either one response or a multi-intent
 * "inspire" response. buildDMConditionConfigBySlot is the shared matcher: it returns the first
 * RespConditionConfig whose expressions pass, and every builder pairs that result with a slot map
 * and an index in a RespConfigSlots. Results whose matched config has an execute URL count as
 * executable; the others are completed by borrowing "对象" and related slots from executable results
 * or from the previous turn's "dskCarCtlSlots" kept in bundles. Many methods mutate the slot maps
 * and config objects they receive, so order matters: defaults are merged before executability
 * checks, and NLG post-processing runs before a response is built. The final "dskCarCtlSlots" are
 * moved into bundles so the next turn can read them.
 */
package com.quavador.lyra.lib.condition.dm.dsk;

import app.bus.rule.filter.condition.ExpressionParser;
import app.bus.rule.filter.condition.MaybeValue;
import app.bus.rule.filter.condition.ResolvedExpression;
import app.bus.rule.filter.condition.ValueResolver;
import app.bus.rule.engine.core.util.CollectionUtils;
import app.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.serializer.SerializerFeature;

import com.quavador.lyra.lib.condition.dm.DMConditionConfig;
import com.quavador.lyra.lib.condition.dm.RespConditionConfig;
import com.quavador.lyra.lib.condition.dm.RespConfigSlots;
import com.quavador.lyra.lib.condition.dm.SkillDmConfig;
import com.quavador.lyra.lib.condition.input.InputSlot;
import com.quavador.lyra.lib.condition.output.DmResponseSpeak;
import com.quavador.lyra.lib.condition.output.DskResponseExecute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * dsk车控 定制对话管理类
 */
public class DSKServiceCarControl {

    /**
     * Error code handed to DskDmUtils.buildError when the request has no slot list, no intent, or
     * no matching config.
     */
    public static final String PROXY_SERVICE_ERROR_CODE = "080018";

    /**
     * Matches a key whose last character lies in the CJK ideograph range; doDskCarControlJsob uses
     * it to count slot keys, so "操作" counts while "task" or "对象_source" (ending in 'e') does not.
     */
    public static final Pattern CHINESE_PATTERN = Pattern.compile("[\\u4e00-\\u9fa5]$");
    /**
     * Keys that addKeyParamObj carries from a context slot map into the current one; each is
     * skipped when the target already holds the same key with a "_source" suffix.
     */
    public static final List<String> ACTION_CONTINUE_LIST_OBJ = Arrays.asList("对象", "对象_origin",
            "车内灯类型", "车外灯类型");

    /**
     * Keys that addKeyParamOther carries over, under the same "_source" rule as the object keys.
     */
    public static final List<String> ACTION_CONTINUE_LIST_OTHER = Arrays.asList("位置", "应用名", "车机模块");

    static {
        // 关闭循环引用检测
        JSON.DEFAULT_GENERATE_FEATURE |= SerializerFeature.DisableCircularReferenceDetect.getMask();
    }

    /**
     * 添加默认值 slots
     *
     * @param dmConditionConfigs 配置
     * @param slots              意图
     */
    public static void addDefSlots(List<DMConditionConfig> dmConditionConfigs, Map<String, Object> slots) {

        // The first default-value config whose expressions pass for these slots decides which
        // defaults apply; no match leaves the slots untouched.
        MaybeValue<RespConditionConfig> first = buildDMConditionConfigBySlot(dmConditionConfigs, slots);
        if (first.isPresent()) {
            if (first.get().getDefSlots() != null) {
                Set<String> slotKeys = first.get().getDefSlots().keySet();
                // Defaults are skipped as a whole when the slots already name "对象" and the chosen
                // defaults contain both "调节内容" and "对象功能"; in every other case each default key is
                // offered to addSlotsKey.
                if (!slots.containsKey("对象") || !(slotKeys.contains("调节内容") && slotKeys.contains("对象功能"))) {
                    for (String key : slotKeys) {
                        // addSlotsKey only fills keys that are absent, so values already in the
                        // slots always win over defaults.
                        addSlotsKey(slots, first.get().getDefSlots(), key);
                    }
                }
            }
        }
    }

    /**
     * Copies each listed object key present in slot into resultSlot, replacing any value there
     * unless resultSlot marks that key with "_source"; e.g. slot {"对象":"车窗"} and resultSlot
     * {"对象":"天窗"} with no "对象_source" gives resultSlot "对象" = "车窗".
     */
    public static final void addKeyParamObj(Map<String, Object> slot, Map<String, Object> resultSlot) {
        for (String key : ACTION_CONTINUE_LIST_OBJ) {
            if (slot.containsKey(key)) {
                if (!resultSlot.containsKey(key + "_source")) {
                    resultSlot.put(key, slot.get(key));
                }
            }
        }
    }

    /**
     * Same copy rule as addKeyParamObj but for "位置", "应用名" and "车机模块"; used both for context
     * carry-over and to fill filter slots in buildRespConfigSlots.
     */
    public static final void addKeyParamOther(Map<String, Object> slot, Map<String, Object> resultSlot) {
        for (String key : ACTION_CONTINUE_LIST_OTHER) {
            if (slot.containsKey(key)) {
                if (!resultSlot.containsKey(key + "_source")) {
                    resultSlot.put(key, slot.get(key));
                }
            }
        }
    }

    public static void addSlotsKey(Map<String, Object> slots, Map<String, String> defslots, String key) {
        if (!slots.containsKey(key)) {
            if (defslots.get(key).contains(" ")) {
                for (String s : defslots.get(key).split(" ")) {
                    if (s.startsWith("@") && s.endsWith("@")) {
                        slots.put(key, s.replace("@", ""));
                        break;
                    }
                }
            } else {
                slots.put(key, defslots.get(key));
            }
        }
    }

    /**
     * 获取最大匹配条件
     *
     * @param dmConditionConfigs 轮次配置
     * @param slots              槽位
     * @return condition
     */
    public static MaybeValue<RespConditionConfig> buildDMConditionConfigBySlot(List<DMConditionConfig> dmConditionConfigs,
            Map<String, Object> slots) {

        // Slots are wrapped under "slot" so every expression is evaluated against one object whose
        // "slot" property is the live slot map.
        JSONObject temporary = new JSONObject();
        temporary.put("slot", slots);
        // Configs are tried in list order, so list order is priority: the first group whose slot
        // expression passes and that holds a passing condition wins, and later groups are never
        // tested.
        for (DMConditionConfig conditionConfig : dmConditionConfigs) {
            if (ExpressionParser.parse(conditionConfig.getSlotExpression()).test(temporary)) {
                // The "conditionsDebug" list is stored in the caller's own slot map as soon as a
                // group matches, even if none of its conditions then pass; it grows by two entries
                // per successful match and travels with the slots into later expressions and
                // responses.
                if (!slots.containsKey("conditionsDebug")) {
                    slots.put("conditionsDebug", new ArrayList<>());
                }
                List<RespConditionConfig> conditionConfigs = conditionConfig.getConditions();
                for (RespConditionConfig respConditionConfig : conditionConfigs) {
                    if (ExpressionParser.parse(respConditionConfig.getExpression()).test(temporary)) {
                        ((List<String>) slots.get("conditionsDebug"))
                                .add(conditionConfig.getSlotExpression());
                        ((List<String>) slots.get("conditionsDebug"))
                                .add(respConditionConfig.getExpression());
                        return MaybeValue.of(respConditionConfig);
                    }
                }
            }
        }
        // No group produced a passing condition, so the shared empty value is returned and callers
        // fall back on isPresent checks.
        return (MaybeValue<RespConditionConfig>) MaybeValue.EMPTY;
    }

    /**
     * 构建Execute 对象
     *
     * @param temporary     槽位上下文
     * @param executeString 执行地址
     * @param isNLGFirst    是否先播报
     * @return 执行对象, 地址为空时返回 null
     */
    public static DskResponseExecute buildExecute(JSONObject temporary, String executeString, boolean isNLGFirst) {
        // Stays null when the execute string is empty, which callers treat as "nothing to
        // execute".
        DskResponseExecute dskResponseExecute = null;
        if (!CollectionUtils.isEmpty(executeString)) {
            // 处理参数带槽位情况
            if (executeString.startsWith("$")) {
                // A string starting with "$" is a reference resolved against temporary; only a
                // String result replaces the template, any other result leaves the original text
                // to be evaluated.
                Object object = ValueResolver.resolveValue(temporary, executeString);
                if (object instanceof String) {
                    executeString = object.toString();
                }
            }
            // Placeholders are filled from temporary, whose "slot" property holds the slot map and
            // whose other keys come from the skill's default config.
            String executeUrl = ExpressionParser.evaluate(executeString, temporary);

            String url = executeUrl.substring(0, executeUrl.indexOf("?"));
            Map<String, String> paramIntentTemp = new HashMap<>();
            String paramStr = executeUrl.substring(executeUrl.indexOf("?") + 1);
            String[] split = paramStr.split("&");
            for (String temp : split) {
                paramIntentTemp.put(temp.split("=", -1)[0], temp.split("=", -1)[1]);
            }
            //合并extra_json
            if (paramIntentTemp.containsKey("local_extra_json")) {
                // local_extra_json is merged into extra_json with its keys overriding same-named
                // ones, and only the merged extra_json is sent; e.g. extra {"a":1,"b":2} plus
                // local {"b":3} yields {"a":1,"b":3}.
                try {
                    JSONObject localExtraJson = JSON.parseObject(paramIntentTemp.remove("local_extra_json"));
                    // Each key is removed from the parameter map before it is parsed, so when a
                    // RuntimeException ends the merge early it is swallowed and the keys removed
                    // so far stay removed.
                    JSONObject extraJson = JSON.parseObject(paramIntentTemp.remove("extra_json"));
                    extraJson.putAll(localExtraJson);
                    paramIntentTemp.put("extra_json", extraJson.toJSONString());
                } catch (RuntimeException ignore) {
                }
            }
            // 构建 dsk 需要返回的参数格式
            dskResponseExecute = new DskResponseExecute(url, paramIntentTemp, isNLGFirst);
        }
        return dskResponseExecute;
    }

    /**
     * 构造 RespConditionConfigs
     *
     * @param skillDmConfig 配置
     * @param dskCarCtlSlotsArray 意图
     * @return 结果
     */
    public static List<RespConfigSlots> buildRespConditionConfigsWithDskCarCtlSlots(SkillDmConfig skillDmConfig,
            JSONArray dskCarCtlSlotsArray) {

        // One previous-turn entry is handled as a single intent (and gets "singleIntent"), several
        // go through the multi-intent builder, and an empty array gives an empty list.
        if (dskCarCtlSlotsArray.size() == 1) {

            return buildRespConditionConfigsWithSingleNlu(skillDmConfig, dskCarCtlSlotsArray.getJSONObject(0));
        } else if (dskCarCtlSlotsArray.size() > 1) {
            List<Map<String, Object>> dskCarCtrlSlots = new ArrayList<>(dskCarCtlSlotsArray.size());
            for (Object dskCarCtlSlot : dskCarCtlSlotsArray) {
                // Each element is converted to a JSONObject so the multi-intent builder receives
                // mutable maps it can add defaults to.
                dskCarCtrlSlots.add((JSONObject) JSON.toJSON(dskCarCtlSlot));
            }

            return buildRespConditionConfigsWithMultiNlus(skillDmConfig, dskCarCtrlSlots);
        }
        return Collections.emptyList();
    }

    /**
     * 构造 多意图 RespConfigSlots
     *
     * @param skillDmConfig 配置
     * @param dskCarCtlSlots  意图
     * @return 结果
     */
    public static List<RespConfigSlots> buildRespConditionConfigsWithMultiNlus(SkillDmConfig skillDmConfig,
            List<Map<String, Object>> dskCarCtlSlots) {
        // Kept parallel to dskCarCtlSlots, so position i of the result always pairs config i with
        // slot map i and index i.
        List<MaybeValue<RespConditionConfig>> dmConditionConfigs = new ArrayList<>(dskCarCtlSlots.size());

        for (Map<String, Object> dskCarCtlSlot : dskCarCtlSlots) {
            MaybeValue<RespConditionConfig> dmConditionConfig =
                    buildDMConditionConfigBySlot(skillDmConfig.getResponseConfigs(),
                            dskCarCtlSlot);
            if (dmConditionConfig.isPresent()) {
                if (dmConditionConfig.get().getDefSlots() != null) {
                    // The matched config's defaults are merged raw, overwriting existing values,
                    // unlike addDefSlots which only fills missing keys with '@'-marked choices.
                    dskCarCtlSlot.putAll(dmConditionConfig.get().getDefSlots());
                }
                // Only executable matches also receive default-value defaults; unexecutable ones
                // are left for buildResponseWithInspire to complete from other intents.
                if (isCanExec(dmConditionConfig)) {
                    addDefSlots(skillDmConfig.getDefValuesConfigs(), dskCarCtlSlot);
                }
            }
            // Empty matches are stored too, keeping indexes aligned with the input slot maps.
            dmConditionConfigs.add(dmConditionConfig);
        }

        List<RespConfigSlots> result = new ArrayList<>(dmConditionConfigs.size());
        for (int i = 0; i < dmConditionConfigs.size(); i++) {
            // The index records the intent's original position, which RespConfigSlots sorting
            // later relies on.
            result.add(new RespConfigSlots(dmConditionConfigs.get(i), dskCarCtlSlots.get(i), i));
        }

        return result;
    }

    /**
     * 构造 buildRespConditionConfigsWithNlu
     *
     * @param skillDmConfig 配置
     * @param slots       槽位列表
     * @param task        任务
     * @return 结果
     */
    public static List<RespConfigSlots> buildRespConditionConfigsWithNlu(SkillDmConfig skillDmConfig,
            JSONArray slots, String task) {

        // Every raw slot is wrapped in an InputSlot, and the entries named "intent" are counted to
        // decide between the single- and multi-intent paths.
        List<InputSlot> inputSlots = new ArrayList<>(slots.size());

        long intentCount = 0;
        for (Object slot : slots) {
            InputSlot inputSlot = new InputSlot((JSONObject) slot);
            inputSlots.add(inputSlot);
            if ("intent".equals(inputSlot.getName())) {
                intentCount += 1;
            }
        }

        // With exactly one intent all inputs merge into one map plus "task"; a key appearing twice
        // keeps the later input's value.
        if (intentCount == 1) {
            Map<String, Object> newSlot = new HashMap<>();
            for (InputSlot inputSlot : inputSlots) {
                newSlot.putAll(inputSlot.toSlotJson());
            }
            newSlot.put("task", task);
            return buildRespConditionConfigsWithSingleNlu(skillDmConfig, newSlot);
        } else if (intentCount > 1) {
            // With several intents each "intent" entry starts a new map and following inputs join
            // it until the next intent; inputs before the first intent are dropped because no map
            // exists yet, e.g. [a, intent1, b, intent2, c] gives {task, intent1, b} and {task,
            // intent2, c}.
            List<Map<String, Object>> newSlots = new ArrayList<>(Long.valueOf(intentCount).intValue());

            Map<String, Object> newSlot = null;

            for (InputSlot inputSlot : inputSlots) {
                if ("intent".equals(inputSlot.getName())) {
                    newSlot = new HashMap<>();
                    newSlot.put("task", task);
                    newSlots.add(newSlot);
                }
                if (newSlot != null) {
                    newSlot.putAll(inputSlot.toSlotJson());
                }
            }

            return buildRespConditionConfigsWithMultiNlus(skillDmConfig, newSlots);
        }
        // Without any intent the list is empty, which leads doDskCarControlJsob to its error
        // response.
        return Collections.emptyList();
    }

    /**
     * 构造 buildRespConditionConfigsWithSingleNlu
     *
     * @param skillDmConfig 配置
     * @param newSlot       槽位列表
     * @return 结果
     */
    public static List<RespConfigSlots> buildRespConditionConfigsWithSingleNlu(SkillDmConfig skillDmConfig,
            Map<String, Object> newSlot) {

        // Defaults are merged the same way as in the multi-intent builder, and "singleIntent" is
        // set only when a config matched; the list always holds exactly one entry with index 0,
        // even for no match.
        MaybeValue<RespConditionConfig> dmConditionConfig =
                buildDMConditionConfigBySlot(skillDmConfig.getResponseConfigs(), newSlot);
        if (dmConditionConfig.isPresent()) {
            if (dmConditionConfig.get().getDefSlots() != null) {
                newSlot.putAll(dmConditionConfig.get().getDefSlots());
            }

            if (isCanExec(dmConditionConfig)) {
                addDefSlots(skillDmConfig.getDefValuesConfigs(), newSlot);
            }
            newSlot.put("singleIntent", true);
        }

        List<RespConfigSlots> result = new ArrayList<>(1);
        result.add(new RespConfigSlots(dmConditionConfig, newSlot, 0));

        return result;
    }


    /**
     * 根据判定槽位构造 RespConfigSlots
     *
     * @param skillDmConfig       配置
     * @param temporary           多意图槽位
     * @param canExecIntentsSlots 可执行意图槽位
     * @param needJudgeSlot       需要判定的槽位
     * @param judgeSlotsConfig    判定槽位配置
     * @param index               序号
     * @return 结果
     */
    public static MaybeValue<List<RespConfigSlots>> buildRespConfigSlots(SkillDmConfig skillDmConfig,
            List<Map<String, Object>> temporary,
            List<Map<String, String>> canExecIntentsSlots, Map<String, Object> needJudgeSlot,
            Map<String, String> judgeSlotsConfig, int index) {
        // Completes the unexecutable slot map needJudgeSlot using executable intents;
        // judgeSlotsConfig is the defaults of the default-value config matched for needJudgeSlot,
        // and with none there is nothing to judge.
        if (!(judgeSlotsConfig != null && !judgeSlotsConfig.isEmpty())) {
            return (MaybeValue<List<RespConfigSlots>>) MaybeValue.EMPTY;
        }

        // When the judge config lists candidate objects, the distinct objects of executable
        // intents are intersected with the candidates after '@' is stripped; e.g. executables 车窗
        // and 天窗 with candidates "@车窗@ 座椅" leave [车窗].
        if (judgeSlotsConfig.containsKey("对象")) {
            Set<String> objectType = new HashSet<>(canExecIntentsSlots.size());
            for (Map<String, String> canExecsSlot : canExecIntentsSlots) {
                objectType.add(canExecsSlot.get("对象"));
            }
            List<String> finalObject = new ArrayList<>(objectType);

            finalObject.retainAll(
                    Arrays.asList(judgeSlotsConfig.get("对象").replace("@", "").split(" ")));

            // Only a unique intersection is used; zero or several shared objects fall through to
            // the empty result.
            if (finalObject.size() == 1) {

                needJudgeSlot.put("对象", finalObject.get(0));
                // Slots of the first executable intent with that object are copied into
                // needJudgeSlot, overwriting the caller's map in place.
                for (Map<String, String> canExecsSlot : canExecIntentsSlots) {
                    //找到意图
                    if (finalObject.get(0).equals(canExecsSlot.get("对象"))) {
                        needJudgeSlot.putAll(canExecsSlot);
                        break;
                    }
                }
                // The completed map is matched again against response configs and kept only if it
                // now has an execute URL.
                MaybeValue<RespConditionConfig> config =
                        buildDMConditionConfigBySlot(skillDmConfig.getResponseConfigs(),
                                needJudgeSlot);
                if (isCanExec(config)) {
                    // Location, app and module slots come from the first context map with the same
                    // object, unless needJudgeSlot marks them with "_source".
                    for (Map<String, Object> map : temporary) {
                        if (finalObject.get(0).equals(map.get("对象"))) {
                            addKeyParamOther(map, needJudgeSlot);
                            break;
                        }
                    }
                    return MaybeValue
                            .of(Collections.singletonList(new RespConfigSlots(config, needJudgeSlot, index)));
                }
            }
        } else {     //找到 判定槽位
            // Without a candidate object list, each executable intent is tried as a donor: its
            // slots are merged into a copy of needJudgeSlot, and the judge keys are compared with
            // that copy's default values.
            List<RespConfigSlots> finalResult = new ArrayList<>(canExecIntentsSlots.size());
            for (Map<String, String> canExecIntentSlots : canExecIntentsSlots) {
                String intentAim = canExecIntentSlots.get("对象");

                // A fresh copy per donor keeps needJudgeSlot itself unchanged on this path.
                Map<String, Object> tempSlots = new HashMap<>(needJudgeSlot);
                tempSlots.putAll(canExecIntentSlots);

                MaybeValue<RespConditionConfig> config =
                        buildDMConditionConfigBySlot(skillDmConfig.getDefValuesConfigs(), tempSlots);

                if (!config.isPresent()) {
                    continue;
                }

                Map<String, String> addSlots = config.get().getDefSlots();
                if (!(addSlots != null && !addSlots.isEmpty())) {
                    continue;
                }

                List<Map<String, Object>> finalAddSlots = new ArrayList<>(addSlots.keySet().size());

                Map<String, Object> tempFilterSlot = new HashMap<>(0);

                for (String addSlotKey : addSlots.keySet()) {

                    //对canExecs 做判定
                    if (judgeSlotsConfig.containsKey(addSlotKey)) {
                        // Space-split default values are intersected with the judge config's
                        // values; '@' is not stripped on this path, so tokens only match with
                        // identical markers.
                        List<String> keyCanExecValue = new ArrayList<>(
                                Arrays.asList(addSlots.get(addSlotKey).split(" ")));
                        keyCanExecValue.retainAll(
                                Arrays.asList(judgeSlotsConfig.get(addSlotKey).split(" ")));

                        // One shared value fixes the filter slot; its other keys come from the
                        // first context map whose object equals the donor's, and that map's
                        // contents are remembered for removal.
                        if (keyCanExecValue.size() == 1) {
                            //找到过滤槽位
                            Map<String, Object> filterSlot = new HashMap<>(2);
                            filterSlot.put(addSlotKey, keyCanExecValue.get(0));

                            for (Map<String, Object> map : temporary) {

                                // intentAim is never null here, since getCanExecIntentSlots always
                                // puts "对象" into the maps callers pass in.
                                if (intentAim.equals(map.get("对象"))) {
                                    tempFilterSlot.putAll(map);
                                    ///获取过滤槽位的值
                                    addKeyParamOther(map, filterSlot);
                                    finalAddSlots.add(filterSlot);
                                    break;
                                }
                            }
                        } else if (keyCanExecValue.size() > 1) {
                            // Several shared values: the first context map of the same object
                            // whose value for this key is among them supplies both the value and
                            // the other keys.
                            for (Map<String, Object> map : temporary) {
                                //只取 keyCanExecValue 中有的值
                                if (intentAim.equals(map.get("对象")) && keyCanExecValue
                                        .contains(map.get(addSlotKey))) {
                                    tempFilterSlot.putAll(map);
                                    //找到过滤槽位
                                    Map<String, Object> filterSlot = new HashMap<>(2);
                                    filterSlot.put(addSlotKey, map.get(addSlotKey));
                                    ///获取过滤槽位的val
                                    addKeyParamOther(map, filterSlot);
                                    finalAddSlots.add(filterSlot);
                                    break;
                                }
                            }
                        }
                    }
                }

                // List.remove uses equals, so a context map is removed only when the accumulated
                // contents equal one element, typically when a single map contributed; the
                // caller's list is shared, so the removal also holds for later calls in the same
                // pass.
                if (!tempFilterSlot.isEmpty()) {
                    //移除过滤槽位
                    temporary.remove(tempFilterSlot);
                }

                // Filter slots overlay the donor-completed copy, which must then match an
                // executable response config to become a result.
                if (!finalAddSlots.isEmpty()) {
                    for (Map<String, Object> finalAddSlot : finalAddSlots) {
                        tempSlots.putAll(finalAddSlot);
                    }
                    MaybeValue<RespConditionConfig> finalConfig =
                            buildDMConditionConfigBySlot(skillDmConfig.getResponseConfigs(), tempSlots);
                    if (isCanExec(finalConfig)) {
                        finalResult.add(new RespConfigSlots(finalConfig, tempSlots, index));
                    }
                }
            }

            // Opening-type objects (车窗, 天窗, 遮阳帘, 天幕) get their "value" sign normalised unless
            // "操作_concrete" is present.
            if (!finalResult.isEmpty()) {
                for (RespConfigSlots respConfigSlots : finalResult) {
                    Map<String, Object> slot = respConfigSlots.getSlot();

                    if (!slot.containsKey("操作_concrete")) {
                        if ("车窗".equals(slot.get("对象")) ||
                                "天窗".equals(slot.get("对象")) ||
                                "遮阳帘".equals(slot.get("对象")) ||
                                "天幕".equals(slot.get("对象"))) {
                            if (slot.containsKey("value")) {
                                String value = slot.get("value").toString();

                                // For 打开 or a "true" nondirection flag the sign is flipped or "-"
                                // is put in front, so "+20" becomes "-20" and "-20" becomes "+20";
                                // for other operations an unsigned value gets "+" and a signed one
                                // is left as is.
                                if ("打开".equals(slot.get("操作")) || "true"
                                        .equals(slot.get("nondirection_value_flag"))) {
                                    if (value.startsWith("+")) {
                                        value = value.replace("+", "-");
                                    } else if (value.startsWith("-")) {
                                        value = value.replace("-", "+");
                                    } else {
                                        value = StringUtils.concat("-", value);
                                    }
                                } else {
                                    if (!value.startsWith("+") && !value.startsWith("-")) {
                                        value = StringUtils.concat("+", value);
                                    }
                                }

                                slot.put("value", value);
                            }
                        }
                    }
                }

                // Every donor that produced an executable result is returned under the same index
                // as the judged intent.
                return MaybeValue.of(finalResult);
            }

            //存在继续标识时 对除最后一个外的槽位构建结果
            if (judgeSlotsConfig.containsKey("操作_continue_flag")) {
                // With a continue flag, every context map except the last is matched against
                // response configs and returned by position whether or not it is executable; with
                // zero or one context map the list is present but empty.
                List<RespConfigSlots> respConfigSlots =
                        new ArrayList<>(temporary.size());
                for (int i = 0; i < temporary.size() - 1; i++) {
                    Map<String, Object> slot = temporary.get(i);
                    MaybeValue<RespConditionConfig> config =
                            buildDMConditionConfigBySlot(skillDmConfig.getResponseConfigs(), slot);
                    respConfigSlots.add(new RespConfigSlots(config, slot, i));
                }
                return MaybeValue.of(respConfigSlots);
            }
        }

        return (MaybeValue<List<RespConfigSlots>>) MaybeValue.EMPTY;
    }

    /**
     * 构造 buildResponse 单轮单指令
     *
     * @param respConfigSlots 配置
     * @param temporary       上下文
     * @param skillDmConfig   技能配置
     * @param needDialogue    为 true 时不返回槽位
     * @return 结果
     */
    public static JSONObject buildResponseByDMConditionConfig(RespConfigSlots respConfigSlots,
            JSONObject temporary, SkillDmConfig skillDmConfig, boolean needDialogue) {
        // The config must be present; its object is shared, so the fallback URL below is kept in
        // a local variable.
        RespConditionConfig respConditionConfig =
                (RespConditionConfig) respConfigSlots.getConfig().get();
        String executeUrl = respConditionConfig.getExecuteUrl();
        Map<String, Object> nluSlotInfo = respConfigSlots.getSlot();

        // The speech is rendered from the def-merge map, and buildSpeak also merges the config's
        // defaults into that map.
        DmResponseSpeak speak = buildSpeak(respConditionConfig, respConfigSlots.getDefSlotMerge());
        JSONObject nlgConfig = skillDmConfig.getDefConfig();

        // A config without an execute URL borrows the skill's "nlgWithCmd" URL, and the reported
        // slots switch to the def-merge map enriched with config defaults and default-value
        // defaults.
        if (CollectionUtils.isEmpty(respConditionConfig.getExecuteUrl())
                && nlgConfig.containsKey("nlgWithCmd")) {
            nluSlotInfo = respConfigSlots.getDefSlotMerge();
            executeUrl = nlgConfig.getString("nlgWithCmd");
            if (respConditionConfig.getDefSlots() != null) {
                nluSlotInfo.putAll(respConditionConfig.getDefSlots());
            }
            addDefSlots(skillDmConfig.getDefValuesConfigs(), nluSlotInfo);
        }
        // slot
        JSONObject slotMap = new JSONObject();
        // The whole skill default config plus the slot map forms the context used to fill the
        // execute URL template.
        slotMap.putAll(skillDmConfig.getDefConfig());
        slotMap.put("slot", nluSlotInfo);

        DskResponseExecute dskResponseExecute = buildExecute(slotMap,
                executeUrl, respConditionConfig.isNlgFirst());

        // 构造返回对象
        JSONObject response = new JSONObject();
        response.put("task", nluSlotInfo.get("task"));
        response.put("intentName", nluSlotInfo.get("intent"));
        response.put("speak", speak);

        if (dskResponseExecute != null) {
            // API or command fields from the execute object are merged into the response's top
            // level.
            response.putAll(dskResponseExecute.toApiOrCmd());
        }
        // 返回槽位信息
        if (!needDialogue) {
            Map<String, Object> dskCarCtlSlots;
            // URLs containing "vague_type_cmd" report the original slot map, even when nluSlotInfo
            // was switched to the def-merge map above.
            if (!CollectionUtils.isEmpty(executeUrl)
                    && executeUrl.contains("vague_type_cmd")) {

                dskCarCtlSlots = respConfigSlots.getSlot();
            } else {
                dskCarCtlSlots = nluSlotInfo;
            }
            // Slots are wrapped in a one-element list; doDskCarControl later moves this entry into
            // bundles.
            response.put("dskCarCtlSlots", Arrays.asList(new JSONObject(dskCarCtlSlots)));
        }
        // 结束会话
        response.put("shouldEndSession", true);
        return response;
    }

    /**
     * 构造多结果返回对象
     *
     * @param skillDmConfig 配置
     * @param outList       结果
     * @param temporary     上下文
     * @return 返回对象
     */
    public static JSONObject buildResponseWithInspire(SkillDmConfig skillDmConfig,
            List<RespConfigSlots> outList, JSONObject temporary) {
        // Sorting uses RespConfigSlots' own ordering; entries with no matched config join neither
        // bucket, yet their slots are still recorded in multiDialogueSlots.
        Collections.sort(outList);

        List<RespConfigSlots> canExecResults = new ArrayList<>(outList.size());
        List<RespConfigSlots> noCanExecResults = new ArrayList<>(outList.size());
        List<Map<String, Object>> multiDialogueSlots = new ArrayList<>(outList.size());

        for (RespConfigSlots out : outList) {
            if (isCanExec(out.getConfig())) {
                canExecResults.add(out);
            } else if (isNotCanExec(out.getConfig())) {
                noCanExecResults.add(out);
            }
            multiDialogueSlots.add(out.getSlot());
        }
        if (!canExecResults.isEmpty()) {
            // fixCanExecIntentsStatus may rewrite executable slots or move entries to the
            // unexecutable list, so it runs before the lists are read for completion.
            fixCanExecIntentsStatus(skillDmConfig, canExecResults, noCanExecResults);
        }

        // The completion pass needs both executable and unexecutable results plus default-value
        // configs to judge against.
        if (!noCanExecResults.isEmpty() && !canExecResults.isEmpty() && !CollectionUtils
                .isEmpty(skillDmConfig.getDefValuesConfigs())) {
            List<Map<String, String>> canExecIntentsSlots = new ArrayList<>(canExecResults.size());
            for (RespConfigSlots canExecResult : canExecResults) {
                if (canExecResult.getSlot().containsKey("对象")) {
                    canExecIntentsSlots.add(getCanExecIntentSlots(canExecResult));
                }
            }

            // With previous-turn slots present, executable results are cleared and come back only
            // through completions added below.
            if (temporary.getJSONObject("bundles").containsKey("dskCarCtlSlots")) {
                //上下文存在槽位时 清空可执行结果
                canExecResults.clear();
            }

            if (!canExecIntentsSlots.isEmpty()) {
                List<RespConfigSlots> noCanExecResultsChanged =
                        new ArrayList<>(noCanExecResults.size());
                List<RespConfigSlots> canExecResultsChanged =
                        new ArrayList<>(canExecIntentsSlots.size());
                // A copy of all slot maps serves as context; buildRespConfigSlots may remove maps
                // from it, and those removals carry over to later unexecutable entries.
                List<Map<String, Object>> temporaryTemp = new ArrayList<>(multiDialogueSlots);

                for (RespConfigSlots noCanExecResult : noCanExecResults) {

                    // Entries marked "object_not_unique" by fixCanExecIntentsStatus are not
                    // completed again.
                    if (noCanExecResult.getSlot().containsKey("object_not_unique")) {
                        continue;
                    }

                    MaybeValue<RespConditionConfig> dmConditionConfig = buildDMConditionConfigBySlot(
                            skillDmConfig.getDefValuesConfigs(), noCanExecResult.getSlot());
                    if (!dmConditionConfig.isPresent()) {
                        continue;
                    }
                    MaybeValue<List<RespConfigSlots>> configs = buildRespConfigSlots(skillDmConfig,
                            temporaryTemp,
                            canExecIntentsSlots, noCanExecResult.getSlot(),
                            dmConditionConfig.get().getDefSlots(), noCanExecResult.getIndex());
                    if (configs.isPresent()) {
                        canExecResultsChanged.addAll(configs.get());
                        noCanExecResultsChanged.add(noCanExecResult);
                    }
                }

                // With previous-turn slots, completions are added but the unexecutable entries are
                // removed only when there was exactly one; without them every completed entry
                // moves across.
                if (temporary.getJSONObject("bundles")
                        .containsKey("dskCarCtlSlots")) {
                    if (!canExecResultsChanged.isEmpty()) {
                        canExecResults.addAll(canExecResultsChanged);
                        if (noCanExecResults.size() == 1) {
                            noCanExecResults.removeAll(noCanExecResultsChanged);
                        }
                    }
                } else {
                    canExecResults.addAll(canExecResultsChanged);
                    noCanExecResults.removeAll(noCanExecResultsChanged);
                }
            }
        }

        // Among several unexecutable results, those that have (or gain through defaults) an object
        // act as donors for those that lack one.
        if (noCanExecResults.size() > 1) {
            List<RespConfigSlots> canExecIntentsSlotsChanged = new ArrayList<>(noCanExecResults.size());
            List<RespConfigSlots> noCanExecIntentsSlotsChanged = new ArrayList<>(noCanExecResults.size());

            for (RespConfigSlots out : noCanExecResults) {
                if (out.getSlot().containsKey("对象")) {
                    canExecIntentsSlotsChanged.add(out);
                } else {
                    // Defaults are written into the entry's def-merge map, and that map decides
                    // whether the entry becomes a donor.
                    addDefSlots(skillDmConfig.getDefValuesConfigs(), out.getDefSlotMerge());

                    if (out.getDefSlotMerge().containsKey("对象")) {
                        canExecIntentsSlotsChanged.add(out);
                    } else {
                        noCanExecIntentsSlotsChanged.add(out);
                    }
                }
            }
            if (!noCanExecIntentsSlotsChanged.isEmpty() && !canExecIntentsSlotsChanged.isEmpty()
                    && !CollectionUtils.isEmpty(skillDmConfig.getDefValuesConfigs())) {
                List<Map<String, Object>> multiDialogueSlotsChanged = new ArrayList<>(
                        canExecIntentsSlotsChanged.size());
                for (RespConfigSlots out : canExecIntentsSlotsChanged) {
                    multiDialogueSlotsChanged.add(out.getDefSlotMerge());
                }

                List<RespConfigSlots> noCanExecIntentsSlotsNeedRemove = new ArrayList<>(
                        canExecIntentsSlotsChanged.size() * noCanExecIntentsSlotsChanged.size());

                // Every donor is tried against every recipient; a success removes both, so one
                // donor's slots may complete several recipients before removal.
                for (RespConfigSlots canExecIntentsSlotChanged : canExecIntentsSlotsChanged) {
                    for (RespConfigSlots noCanExecIntentsSlotChanged : noCanExecIntentsSlotsChanged) {
                        MaybeValue<RespConditionConfig> dmConditionConfig = buildDMConditionConfigBySlot(
                                skillDmConfig.getDefValuesConfigs(),
                                noCanExecIntentsSlotChanged.getDefSlotMerge());
                        if (dmConditionConfig.isPresent()) {

                            MaybeValue<List<RespConfigSlots>> configs = buildRespConfigSlots(
                                    skillDmConfig,
                                    multiDialogueSlotsChanged,
                                    Collections.singletonList(
                                            getCanExecIntentSlots(canExecIntentsSlotChanged)),
                                    noCanExecIntentsSlotChanged.getDefSlotMerge(),
                                    dmConditionConfig.get().getDefSlots(),
                                    noCanExecIntentsSlotChanged.getIndex());
                            if (configs.isPresent()) {
                                canExecResults.addAll(configs.get());
                                noCanExecIntentsSlotsNeedRemove.add(noCanExecIntentsSlotChanged);
                                noCanExecIntentsSlotsNeedRemove.add(canExecIntentsSlotChanged);
                            }
                        }
                    }
                }

                noCanExecResults.removeAll(noCanExecIntentsSlotsNeedRemove);
            }
        }

        // The set drops duplicates by RespConfigSlots equality and loses order; the multi-intent
        // path restores it by sorting below.
        Set<RespConfigSlots> finalOutList = new HashSet<>(canExecResults);

        List<RespConfigSlots> result = new ArrayList<>(finalOutList);
        // Unexecutable results are reported when there is no previous-turn context or nothing
        // executable; if the request carries top-level "dskCarCtlSlots" and nothing is executable,
        // only the last one is kept, as a new RespConfigSlots.
        if (!noCanExecResults.isEmpty()) {
            if (!temporary.getJSONObject("bundles").containsKey("dskCarCtlSlots") || canExecResults
                    .isEmpty()) {
                if (temporary.containsKey("dskCarCtlSlots") && canExecResults.isEmpty()) {
                    RespConfigSlots respConfigSlots = noCanExecResults.get(noCanExecResults.size() - 1);
                    MaybeValue<RespConditionConfig> maybeValue = respConfigSlots.getConfig();
                    Map<String, Object> slot = respConfigSlots.getSlot();
                    int index = respConfigSlots.getIndex();
                    result.add(new RespConfigSlots(maybeValue, slot, index));
                } else {
                    result.addAll(noCanExecResults);
                }
            }
        }

        if (result.isEmpty()) {
            return skillConfigMismatch(temporary);
        }

        // A single result answers as a normal single-command response after NLG post-processing of
        // its def-merge map.
        if (result.size() == 1) {

            RespConfigSlots respConfigSlots = result.get(0);
            doNlgAfterProcess(skillDmConfig, respConfigSlots.getConfig(),
                    respConfigSlots.getDefSlotMerge());
            return buildResponseByDMConditionConfig(respConfigSlots, temporary, skillDmConfig, false);
        }

        // The list is reused to hold the slots of the final, sorted results for the next turn.
        multiDialogueSlots.clear();

        Collections.sort(result);

        for (RespConfigSlots respConfigSlots : result) {
            multiDialogueSlots.add(respConfigSlots.getSlot());
        }

        JSONObject multiResult = new JSONObject();

        multiResult.put("dskCarCtlSlots", multiDialogueSlots);
        multiResult.put("inspireType", "multiIntent");
        // The top-level prompt is built only from the unexecutable results.
        multiResult.put("speak", getNlgFromNlgOutList(skillDmConfig, noCanExecResults));

        List<JSONObject> inspire = new ArrayList<>(result.size());
        for (RespConfigSlots respConfigSlots : result) {
            JSONObject json = buildResponseByDMConditionConfig(respConfigSlots, temporary,
                    skillDmConfig,
                    true);
            inspire.add(json);
        }
        multiResult.put("inspire", inspire);
        // Task and intent name come from the last inspire entry, which is the highest in sort
        // order.
        multiResult.put("task", inspire.get(inspire.size() - 1).get("task"));
        multiResult.put("intentName", inspire.get(inspire.size() - 1).get("intentName"));

        multiResult.put("shouldEndSession", true);

        return multiResult;
    }

    /**
     * 构造 buildSpeak
     *
     * @param conditionConfig 配置
     * @param slot            槽位
     * @return 结果
     */
    public static DmResponseSpeak buildSpeak(RespConditionConfig conditionConfig,
            Map<String, Object> slot) {
        // The wrapper holds the caller's map itself, so defaults merged below are visible when
        // placeholders resolve, and the caller's map keeps them afterwards.
        JSONObject map = new JSONObject();
        map.put("slot", slot);
        // 判定槽位作为槽位补充
        if (conditionConfig.getDefSlots() != null) {
            slot.putAll(conditionConfig.getDefSlots());
        }
        DmResponseSpeak speak;
        if (!CollectionUtils.isEmpty(conditionConfig.getNlg())) {
            List<ResolvedExpression> speaks = new ArrayList<>(conditionConfig.getNlg().size());
            for (String nlg : conditionConfig.getNlg()) {
                speaks.add(ExpressionParser.resolvePlaceholders(nlg, map));
            }

            // Resolved texts are sorted by ResolvedExpression ordering and the first one is
            // spoken, with every "整车" turned into "车".
            Collections.sort(speaks);

            // 将整车替换为车
            speak = new DmResponseSpeak("text",
                    speaks.get(0).getText().replace("整车", "车"));
        } else {
            // Configs without NLG text answer with the shared empty speech.
            speak = DskDmUtils.EMP_SPEAK;
        }
        return speak;
    }


    /**
     * 构造 buildResponse
     *
     * @param skillDmConfig skill 配置
     * @param temporary     上下文
     * @return json
     */
    public static JSONObject doDskCarControlJsob(JSONObject temporary, JSONObject skillDmConfig) {
        // The request is read from $.input.nlu.semantics.request and converted to a JSONObject for
        // typed access.
        JSONObject request = (JSONObject) JSON
                .toJSON(JSONPath.eval(temporary, "$.input.nlu.semantics.request"));

        //全双工时过滤低置信度结果
        if ("fullduplex".equals(request.getString("communicateType"))) {
            // In full-duplex mode the first input's confidence must reach the request's discard
            // threshold, e.g. 0.4 against 0.6 is discarded; a non-list inputs value is discarded
            // outright.
            float nluDiscardThreshold = request.getFloatValue("nluDiscardThreshold");
            Object inputsObj = request.get("inputs");
            if (inputsObj instanceof List) {
                JSONArray inputs = (JSONArray) JSON.toJSON(inputsObj);
                JSONObject input = inputs.getJSONObject(0);
                float confidence = input.getFloatValue("confidence");
                if (confidence < nluDiscardThreshold) {
                    return DskDmUtils.buildNluDiscard(temporary);
                }
            } else {
                return DskDmUtils.buildNluDiscard(temporary);
            }
        }

        // Requests without a slot list go straight to the error response.
        Object slotsObj = request.get("slots");
        if (slotsObj instanceof List) {
            JSONArray asrSlots = (JSONArray) JSON.toJSON(slotsObj);

            SkillDmConfig skillConfig = JSON.toJavaObject(skillDmConfig, SkillDmConfig.class);

            List<RespConfigSlots> outConfigs = buildRespConditionConfigsWithNlu(skillConfig, asrSlots,
                    request.getString("task"));

            // A single result is answered directly unless previous-turn slots change it; an
            // unmatched single result ends in the error response.
            if (outConfigs.size() == 1) {

                RespConfigSlots outConfig = outConfigs.get(0);

                MaybeValue<RespConditionConfig> maybeValue = outConfig.getConfig();

                if (maybeValue.isPresent()) {

                    if (temporary.getJSONObject("bundles").containsKey("dskCarCtlSlots")) {
                        // An unexecutable intent with previous-turn context is treated as one more
                        // intent: its index is set to the number of distinct context results, e.g.
                        // 2 for two context entries, so it sorts after them.
                        if (isNotCanExec(maybeValue)) {
                            //不可执行 与上下文槽位合并后按多意图处理

                            JSONArray dskCarCtlSlotsArray = temporary.getJSONObject("bundles")
                                    .getJSONArray("dskCarCtlSlots");
                            List<RespConfigSlots> results = buildRespConditionConfigsWithDskCarCtlSlots(
                                    skillConfig, dskCarCtlSlotsArray);

                            Set<RespConfigSlots> configSlots = new HashSet<>(results);

                            outConfig.setIndex(configSlots.size());
                            configSlots.addAll(outConfigs);
                            return buildResponseWithInspire(skillConfig, new ArrayList<>(configSlots), temporary);

                        } else if (isCanExec(maybeValue)) {

                            // An executable intent whose object is not explicit and whose
                            // 位置_origin is not 整车 is rebuilt against each previous-turn entry; the
                            // original is replaced only if some rebuilt entry is kept.
                            if (!outConfig.getSlot().containsKey("对象_source") && !"整车"
                                    .equals(outConfig.getSlot().get("位置_origin"))) {
                                outConfigs.clear();
                                //可执行指令 结合上下文槽位补充
                                JSONArray dskCarCtlSlotsArray = temporary.getJSONObject("bundles")
                                        .getJSONArray("dskCarCtlSlots");
                                int i = 0;
                                for (Object dskCarCtlSlot : dskCarCtlSlotsArray) {
                                    JSONObject dskCarCtlSlotTemp = (JSONObject) JSON.toJSON(dskCarCtlSlot);

                                    // Each context entry starts from a fresh copy of the current
                                    // slots.
                                    Map<String, Object> slotCTLSCheck = new HashMap<>(outConfig.getSlot());

                                    //判断是否需要补充槽位
                                    boolean isDskCarCtl = false;

                                    //判断是否需要补充操作
                                    boolean isAddOtherKey = false;

                                    if (canAddKeyParamOther(outConfig.getSlot(),
                                            dskCarCtlSlotTemp,
                                            skillConfig)) {
                                        addKeyParamOther(dskCarCtlSlotTemp, slotCTLSCheck);
                                        isDskCarCtl = true;
                                    }

                                    // An implicit current object is replaced by the context's
                                    // object when the default candidates computed without it
                                    // contain that object, e.g. candidates "@车窗@ 天窗" and context
                                    // 天窗 bring 天窗 in.
                                    if (!slotCTLSCheck.containsKey("对象_source") && slotCTLSCheck
                                            .containsKey("对象")) {
                                        Map<String, Object> copy = new HashMap<>(slotCTLSCheck);
                                        copy.remove("对象");
                                        MaybeValue<RespConditionConfig> copyCondition =
                                                buildDMConditionConfigBySlot(
                                                        skillConfig.getDefValuesConfigs(), copy);
                                        if (copyCondition.isPresent()) {
                                            Map<String, String> defSlots = copyCondition.get()
                                                    .getDefSlots();
                                            if (defSlots.containsKey("对象")) {
                                                String[] objects = defSlots.get("对象")
                                                        .replace("@", "")
                                                        .split(" ");
                                                List<String> finals = Arrays.asList(objects);
                                                if (finals.contains(dskCarCtlSlotTemp.get("对象"))) {
                                                    addKeyParamObj(dskCarCtlSlotTemp, slotCTLSCheck);
                                                    isDskCarCtl = true;
                                                }
                                            }
                                        }
                                    }
                                    //是否需要多轮兼容操作
                                    int continueCount = 0;
                                    // Counts keys ending in a CJK character, e.g.
                                    // {"操作":"打开","intent":…,"task":…} gives 1.
                                    for (String key : slotCTLSCheck.keySet()) {
                                        Matcher matchWCTemporary = CHINESE_PATTERN.matcher(key);
                                        if (matchWCTemporary.find()) {
                                            continueCount++;
                                        }
                                    }

                                    if (!isDskCarCtl) {
                                        // When nothing else was borrowed and the only such key is
                                        // 操作 with 打开 or 关闭, missing context keys are copied,
                                        // skipping "_source", "value", 方向偏移量 and 调节内容 keys.
                                        if (continueCount == 1
                                                && slotCTLSCheck.containsKey("操作")) {

                                            if ("打开".equals(slotCTLSCheck.get("操作"))
                                                    || "关闭".equals(slotCTLSCheck.get("操作"))) {
                                                for (Entry<String, Object> entry : dskCarCtlSlotTemp
                                                        .entrySet()) {
                                                    String key = entry.getKey();
                                                    if (!slotCTLSCheck.containsKey(key)
                                                            && !key.contains("_source")
                                                            && !key.contains("value")) {

                                                        if (key.contains("方向偏移量")
                                                                || key.contains("调节内容")) {
                                                            continue;
                                                        }
                                                        slotCTLSCheck.put(entry.getKey(),
                                                                entry.getValue());
                                                    }
                                                }
                                                isAddOtherKey = true;
                                            }
                                        }
                                    }
                                    // Indexes count only the kept entries, so they stay contiguous
                                    // from 0.
                                    if (isDskCarCtl || isAddOtherKey) {
                                        outConfigs.add(new RespConfigSlots(maybeValue,
                                                slotCTLSCheck, i++));
                                    }
                                }

                                // One rebuilt entry replaces the original, several become a
                                // multi-intent response, and none keeps the original result.
                                if (outConfigs.size() == 1) {
                                    outConfig = outConfigs.get(0);
                                } else if (outConfigs.size() > 1) {
                                    return buildResponseWithInspire(skillConfig, outConfigs, temporary);
                                }
                            }
                        }
                    }

                    // NLG post-processing must run before the response so a missing prompt can be
                    // filled from the after-process configs.
                    doNlgAfterProcess(skillConfig, maybeValue, outConfig.getDefSlotMerge());

                    return buildResponseByDMConditionConfig(outConfig, temporary, skillConfig, false);
                }
            } else if (outConfigs.size() > 1) {
                // Several fresh intents start a new multi-intent turn, so previous-turn slots are
                // dropped from the request bundles first.
                temporary.getJSONObject("bundles").remove("dskCarCtlSlots");
                return buildResponseWithInspire(skillConfig, outConfigs, temporary);
            }
        }

        // Every path that could not produce a response ends here with the configured error code
        // and the request's skill id.
        return skillConfigMismatch(temporary);
    }

    private static JSONObject skillConfigMismatch(JSONObject temporary) {
        return DskDmUtils.buildError(temporary, PROXY_SERVICE_ERROR_CODE,
                "技能配置不匹配  技能Id: " + JSONPath.eval(temporary, "$.input.nlu.skillId")
                        .toString());
    }


    /**
     * 判断 是否可以补充上下文槽位
     *
     * @param slot            槽位
     * @param temporary       上下文
     * @param skillDmConfig   技能配置
     * @return 是否
     */
    public static boolean canAddKeyParamOther(Map<String, Object> slot, JSONObject temporary,
            SkillDmConfig skillDmConfig) {

        // Decides whether location, app and module slots from a previous-turn entry may join the
        // current slots; open or close commands on a 功能, app or module never borrow.
        if ((slot.containsKey("功能") || slot.containsKey("应用名")
                || slot.containsKey("车机模块")) && ("关闭".equals(slot.get("操作")) || "打开"
                .equals(slot.get("操作")))) {
            return false;
        }

        // Both sides naming 调节内容 must agree, and a 模式 adjustment never borrows on this check.
        if (slot.containsKey("调节内容") && temporary.containsKey("调节内容")) {
            if (!temporary.getString("调节内容").equals(slot.get("调节内容"))
                    || "模式".equals(slot.get("调节内容"))) {
                return false;
            }
        }

        if (slot.containsKey("对象功能") && temporary.containsKey("对象功能")) {
            if (!temporary.getString("对象功能").equals(slot.get("对象功能"))) {
                return false;
            }
        }

        // A current intent with both 调节内容 and 对象功能 borrows only from a context that has both.
        if (slot.containsKey("调节内容") && slot.containsKey("对象功能")) {
            if (!(temporary.containsKey("调节内容") && temporary.containsKey("对象功能"))) {
                return false;
            }
        }

        // contentSame is true for an equal non-模式 调节内容; an equal 模式 passes only if the objects
        // match or either side lacks one, and then falls to the default check below.
        boolean contentSame = false;
        if (temporary.containsKey("调节内容") && temporary.getString("调节内容")
                .equals(slot.get("调节内容"))) {

            if ("模式".equals(slot.get("调节内容"))) {
                //判断对象
                if (slot.containsKey("对象") && temporary.containsKey("对象")) {
                    if (slot.get("对象").equals(temporary.get("对象"))) {

                    } else {
                        return false;
                    }
                }
            } else {
                contentSame = true;
            }
        }
        //这里针对可执行但是不能补充槽位 构建的config 取相应的def_slots 判定

        if (!contentSame && temporary.containsKey("对象")) {
            MaybeValue<RespConditionConfig> config = buildDMConditionConfigBySlot(
                    skillDmConfig.getDefValuesConfigs(), temporary);
            if (config.isPresent()) {
                Map<String, String> defSlots = config.get().getDefSlots();
                if (defSlots.containsKey("调节内容") && slot.containsKey("调节内容")) {
                    String[] tempDefSlots = defSlots.get("调节内容").split(" ");
                    List<String> defSlotsList = Arrays.asList(tempDefSlots);
                    if (defSlotsList.contains(slot.get("调节内容").toString())) {
                        return !"模式".equals(slot.get("调节内容"));
                    }
                }
                if (defSlots.containsKey("对象功能") && slot.containsKey("对象功能")) {
                    String[] tempDefSlots = defSlots.get("对象功能").split(" ");
                    List<String> defSlotsList = Arrays.asList(tempDefSlots);
                    if (defSlotsList.contains(slot.get("对象功能").toString())) {
                        return true;
                    }
                }
            }
        }
        return contentSame;
    }

    /**
     * 执行当前指令
     *
     * @param input  输入
     * @param dmConfigs 技能配置
     * @return 结果 json 字符串
     */
    public static String doDskCarControl(String input, String dmConfigs) {
        // Both arguments are JSON strings; the result holds the response under "output", the
        // input's NLU under nlu.nlu, and the updated bundles.
        JSONObject userInput = JSON.parseObject(input);
        JSONObject dmDmConfigJsonObject = JSON.parseObject(dmConfigs);
        JSONObject result = new JSONObject();

        JSONObject resultData = doDskCarControlJsob(userInput, dmDmConfigJsonObject);
        result.put("output", resultData);
        JSONPath.set(result, "$.nlu.nlu", (JSONObject) JSON
                .toJSON(JSONPath.eval(userInput, "$.input.nlu")));

        // The input's bundles object is reused and must exist; the response's "dskCarCtlSlots" is
        // moved there, so the output never carries it and the next turn reads it as context.
        JSONObject responseBundles = userInput.getJSONObject("bundles");

        responseBundles.put("dskCarCtlSlots", resultData.remove("dskCarCtlSlots"));

        result.put("bundles", responseBundles);
        return result.toJSONString();
    }

    /**
     * 是否可执行
     *
     * @param conditionConfig 配置
     * @return 是否可执行
     */
    public static boolean isCanExec(MaybeValue<RespConditionConfig> conditionConfig) {

        // Executable means a config matched and its execute URL is not empty; an unmatched result
        // is neither executable nor unexecutable.
        return conditionConfig.isPresent() && !(CollectionUtils
                .isEmpty(conditionConfig.get().getExecuteUrl()));
    }

    /**
     * 是否是不可执行
     *
     * @param conditionConfig 配置
     * @return 是否不可执行
     */
    public static boolean isNotCanExec(MaybeValue<RespConditionConfig> conditionConfig) {
        // Unexecutable needs a matched config with an empty URL, so empty matches are excluded
        // from both lists in buildResponseWithInspire.
        return conditionConfig.isPresent() && (CollectionUtils
                .isEmpty(conditionConfig.get().getExecuteUrl()));
    }

    /**
     * 获取可执行意图槽位集合
     *
     * @param conditionConfigSlots 配置
     * @return 槽位字典
     */
    public static Map<String, String> getCanExecIntentSlots(
            RespConfigSlots conditionConfigSlots) {
        // "对象" is read from the def-merge map and must be present there; the origin follows it,
        // while lamp types come from the plain slot map.
        Map<String, String> slots = new HashMap<>();

        slots.put("对象", conditionConfigSlots.getDefSlotMerge().get("对象").toString());
        if (conditionConfigSlots.getDefSlotMerge().containsKey("对象_origin")) {
            slots.put("对象_origin",
                    conditionConfigSlots.getDefSlotMerge().get("对象_origin").toString());
        }

        if (conditionConfigSlots.getSlot().containsKey("车内灯类型")) {
            slots.put("车内灯类型", conditionConfigSlots.getSlot().get("车内灯类型").toString());
        }

        if (conditionConfigSlots.getSlot().containsKey("车外灯类型")) {
            slots.put("车外灯类型", conditionConfigSlots.getSlot().get("车外灯类型").toString());
        }
        return slots;
    }

    /**
     * 构造 NlgList 构建返回的NLG提示
     *
     * @param skillDmConfig 配置
     * @param nlgOutList    nlg输出列表
     * @return speak
     */
    public static DmResponseSpeak getNlgFromNlgOutList(SkillDmConfig skillDmConfig,
            List<RespConfigSlots> nlgOutList) {
        // Only entries needing NLG post-processing (no URL and no NLG) shape the prompt; objects
        // take priority over modes, and modes over the rest, e.g. objects 车窗 and 天窗 give "车窗或者天窗"
        // in set order.
        if (!nlgOutList.isEmpty()) {
            //可执行去重
            Set<String> canExecAims = new HashSet<>(nlgOutList.size());
            Set<String> canModes = new HashSet<>(nlgOutList.size());
            Set<String> notCanType = new HashSet<>(nlgOutList.size());

            for (RespConfigSlots out : nlgOutList) {
                if (!isNeedNlgAfterProcess(out.getConfig())) {
                    continue;
                }

                if (out.getSlot().containsKey("对象")) {
                    canExecAims.add(out.getSlot().get("对象").toString());
                } else if (out.getSlot().containsKey("模式")) {
                    canModes.add(out.getSlot().get("模式").toString());
                } else {
                    // The empty string only flags that some entry had neither object nor mode.
                    notCanType.add("");
                }
            }

            if (!canExecAims.isEmpty()) {
                // A fresh config receives its NLG from doNlgAfterProcess, and buildSpeak then
                // renders it with the synthetic slots.
                MaybeValue<RespConditionConfig> conditionConfig = MaybeValue
                        .of(new RespConditionConfig());
                Map<String, Object> tempSlots = new HashMap<>(2);
                tempSlots.put("对象", String.join("或者", canExecAims));
                tempSlots.put("multiIntent", true);

                doNlgAfterProcess(skillDmConfig, conditionConfig, tempSlots);
                return buildSpeak(conditionConfig.get(), tempSlots);
            } else if (!canModes.isEmpty()) {
                MaybeValue<RespConditionConfig> conditionConfig = MaybeValue.of(new RespConditionConfig());
                Map<String, Object> tempSlots = new HashMap<>(2);
                // One mode is spoken as a 模式 adjustment; several are joined under 模式集合.
                if (canModes.size() == 1) {
                    tempSlots.put("调节内容", "模式");
                    tempSlots.put("模式", canModes.iterator().next());
                } else {
                    tempSlots.put("模式集合", String.join("或者", canModes));
                }
                tempSlots.put("multiIntent", true);
                doNlgAfterProcess(skillDmConfig, conditionConfig, tempSlots);
                return buildSpeak(conditionConfig.get(), tempSlots);
            } else if (!notCanType.isEmpty()) {
                MaybeValue<RespConditionConfig> conditionConfig = MaybeValue.of(new RespConditionConfig());
                Map<String, Object> tempSlots = new HashMap<>(0);
                tempSlots.put("multiIntent", true);
                doNlgAfterProcess(skillDmConfig, conditionConfig, tempSlots);
                return buildSpeak(conditionConfig.get(), tempSlots);
            }
        }
        return DskDmUtils.EMP_SPEAK;
    }

    /**
     * 是否需要槽位补充 NLG
     *
     * @param conditionConfig 配置
     * @return 是否需要
     */
    public static boolean isNeedNlgAfterProcess(MaybeValue<RespConditionConfig> conditionConfig) {

        // True only for a matched config that has neither an execute URL nor NLG text.
        return conditionConfig.isPresent() && CollectionUtils
                .isEmpty(conditionConfig.get().getExecuteUrl()) &&
                (CollectionUtils.isEmpty(conditionConfig.get().getNlg()));
    }

    /**
     * 是否需要补充NLG 需要找到并获取对应的NLG后便于对应执行
     *
     * @param skillDmConfig 配置
     * @param outList       条件
     * @param slot          槽位
     */
    public static void doNlgAfterProcess(SkillDmConfig skillDmConfig,
            MaybeValue<RespConditionConfig> outList, Map<String, Object> slot) {
        // Runs only when the skill defines after-process configs and the result needs a prompt.
        if (!CollectionUtils.isEmpty(skillDmConfig.getNlgAfterProcess())) {
            if (isNeedNlgAfterProcess(outList)) {
                // A mode without an object gets the default candidate objects except 整车 joined by
                // "或者", e.g. "车窗 整车 天窗" gives 车窗 and 天窗 in set order; '@' markers are kept here.
                if (!(slot.containsKey("对象")) && slot.containsKey("模式")) {
                    MaybeValue<RespConditionConfig> tempConditions = buildDMConditionConfigBySlot(
                            skillDmConfig.getDefValuesConfigs(), slot);
                    if (tempConditions.isPresent()) {
                        Map<String, String> tempDefSlots = tempConditions.get().getDefSlots();
                        if (tempDefSlots != null) {
                            if (tempDefSlots.containsKey("对象")) {
                                Set<String> list = new HashSet<>();

                                for (String s : tempDefSlots.get("对象").split(" ")) {
                                    if (!"整车".equals(s)) {
                                        list.add(s);
                                    }
                                }
                                slot.put("对象", String.join("或者", list));
                            }
                        }
                    }
                }
                MaybeValue<RespConditionConfig> affterProcess = buildDMConditionConfigBySlot(
                        skillDmConfig.getNlgAfterProcess(), slot);
                if (affterProcess.isPresent()) {
                    // The matched NLG is written into the result's own config object, which
                    // buildSpeak reads later.
                    outList.get().setNlg(affterProcess.get().getNlg());
                }
            }
        }
    }


    /**
     * 修复不可执行 固定可执行状态
     *
     * @param skillDmConfig     配置
     * @param canExecResults    可执行指令
     * @param noCanExecResults  不可执行指令
     */
    public static void fixCanExecIntentsStatus(SkillDmConfig skillDmConfig,
            List<RespConfigSlots> canExecResults, List<RespConfigSlots> noCanExecResults) {
        // Collects object slots of executable results whose object came from the source, as
        // opposed to being filled in.
        List<Map<String, String>> canExecAddSlots = new ArrayList<>(canExecResults.size());
        for (RespConfigSlots canExecResult : canExecResults) {
            if (canExecResult.getSlot().containsKey("对象_source")) {
                if (canExecResult.getSlot().containsKey("对象")) {
                    canExecAddSlots.add(getCanExecIntentSlots(canExecResult));
                }
            }
        }

        // Collects the same for unexecutable results with an explicit object.
        List<Map<String, String>> canExecIntentsSlots = new ArrayList<>(noCanExecResults.size());
        for (RespConfigSlots canExecResult : noCanExecResults) {
            if (canExecResult.getSlot().containsKey("对象_source")) {
                if (canExecResult.getSlot().containsKey("对象")) {
                    canExecIntentsSlots.add(getCanExecIntentSlots(canExecResult));
                }
            }
        }

        // Without any explicit object there is nothing to resolve implicit objects against.
        if (canExecAddSlots.isEmpty() && canExecIntentsSlots.isEmpty()) {
            return;
        }

        List<RespConfigSlots> canExecResultsRemove = new ArrayList<>();

        List<RespConfigSlots> noCanExecResultsRemove = new ArrayList<>();

        // Each executable result with an implicit object recomputes its candidate objects from
        // defaults with its own object removed.
        for (RespConfigSlots canExecResult : canExecResults) {
            if (!canExecResult.getSlot().containsKey("对象_source")) {
                if (canExecResult.getSlot().containsKey("对象")) {
                    Map<String, Object> temp = new HashMap<>(canExecResult.getSlot());

                    //判定对象
                    Object temporaryAim = temp.remove("对象");
                    MaybeValue<RespConditionConfig> config = buildDMConditionConfigBySlot(
                            skillDmConfig.getDefValuesConfigs(), temp);
                    if (config.isPresent()) {
                        Map<String, String> defSlots = config.get().getDefSlots();
                        if (defSlots.containsKey("对象")) {

                            String[] candidate = defSlots.get("对象").replace("@", "")
                                    .split(" ");

                            if (!canExecAddSlots.isEmpty()) {
                                List<String> finalObject = new ArrayList<>(canExecAddSlots.size());
                                for (Map<String, String> temporary : canExecAddSlots) {
                                    finalObject.add(temporary.get("对象"));
                                }

                                // Explicit executable objects are intersected with the candidates;
                                // a unique one different from the current object replaces the
                                // intent's slots with that intent's.
                                finalObject.retainAll(Arrays.asList(candidate));

                                if (finalObject.size() == 1) {
                                    if (!temporaryAim.equals(finalObject.get(0))) {
                                        for (Map<String, String> canExecAddSlot : canExecAddSlots) {
                                            //找到意图
                                            if (finalObject.get(0).equals(canExecAddSlot.get("对象"))) {
                                                canExecResult.getSlot().putAll(canExecAddSlot);
                                                break;
                                            }
                                        }
                                    }
                                } else if (finalObject.size() > 1) {
                                    // Several explicit candidates make the object ambiguous: the
                                    // entry gets its own copy of the config with the URL cleared
                                    // (the matched config is shared with other intents), the
                                    // object removed, "object_not_unique" set, and the entry moved
                                    // to the unexecutable list at the end.
                                    RespConditionConfig notUniqueConfig = JSON.parseObject(
                                            JSON.toJSONString(canExecResult.getConfig().get()),
                                            RespConditionConfig.class);
                                    notUniqueConfig.setExecuteUrl(null);
                                    canExecResult.setConfig(MaybeValue.of(notUniqueConfig));

                                    canExecResultsRemove.add(canExecResult);

                                    canExecResult.getSlot().remove("对象");
                                    canExecResult.getDefSlotMerge().remove("对象");

                                    canExecResult.getSlot().put("object_not_unique", "true");
                                }
                            } else if (!canExecIntentsSlots.isEmpty()) {
                                List<RespConfigSlots> tmp = new ArrayList<>();
                                for (RespConfigSlots respConfigSlots : noCanExecResults) {
                                    if (respConfigSlots.getSlot().containsKey("对象_source")) {
                                        if (respConfigSlots.getSlot().containsKey("对象")) {
                                            List<String> finalObject = new ArrayList<>(
                                                    canExecIntentsSlots.size());
                                            for (Map<String, String> temporary : canExecIntentsSlots) {
                                                finalObject.add(temporary.get("对象"));
                                            }
                                            // 求 可执行 对象 与 不可执行 对象 的交集
                                            finalObject.retainAll(Arrays.asList(candidate));
                                            if (finalObject.size() == 1) {
                                                if (!temporaryAim.equals(finalObject.get(0))) {
                                                    for (Map<String, String> canExecIntentsSlot : canExecIntentsSlots) {
                                                        //找到意图
                                                        if (finalObject.get(0).equals(canExecIntentsSlot.get("对象"))) {
                                                            canExecResult.getSlot().putAll(canExecIntentsSlot);
                                                            tmp.add(respConfigSlots);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                if (!tmp.isEmpty()) {
                                    noCanExecResultsRemove.addAll(tmp);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Removals are applied after the loops so the lists are not changed while being iterated.
        if (!canExecResultsRemove.isEmpty()) {
            canExecResults.removeAll(canExecResultsRemove);
            noCanExecResults.addAll(canExecResultsRemove);
        }

        if (!noCanExecResultsRemove.isEmpty()) {
            noCanExecResults.removeAll(noCanExecResultsRemove);
        }
    }

}
