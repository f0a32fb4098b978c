/*
 * Post-processes the NLU result of one dialog turn before dialog management uses it. processSlots
 * runs four stages in a fixed order on the shared DMInput. First it resolves the agent slot from
 * task goals. Next it drops temporary and span-overlapping slots that do not fit the current
 * intent. Last it tries to resolve a choice from the list on the current page, first generically
 * and then for phone entries. The selection stages grade page items into a MatchResult, write the
 * 1-based indexes of matched items into SERIAL_KEY and may redirect the intent, while
 * lastMatchedInput carries the text behind the latest match across stages.
 */
package app.dialog;

import app.content.ContentItem;
import app.content.ListPage;
import app.dialog.model.Branch;
import app.dialog.model.IntentTree;
import app.dialog.model.SkillConfig;
import app.dialog.model.SkillSlotDef;
import com.quavador.javadm.Bundle;
import com.quavador.javadm.DMInput;
import com.quavador.javadm.DMState;
import com.quavador.javadm.InputSlot;
import com.quavador.javadm.Task;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SlotFiller {
    /**
     * Per-item and overall match grades; when an item matches in more than one field,
     * MATCH_COMPLETE outranks MATCH_PATIAL, which outranks NO_MATCH.
     */
    enum MatchState {
        NO_MATCH,
        MATCH_PATIAL,
        MATCH_COMPLETE
    }

    /**
     * Outcome of matching against a page of items. status summarises the best grade found, the
     * counts tally items by grade, and matchFlags holds one grade per item in page order, so index
     * i maps to serial number i+1.
     */
    class MatchResult {
        public MatchState status = MatchState.NO_MATCH;
        public int completeCount = 0;
        public int partialCount = 0;
        public ArrayList<MatchState> matchFlags = new ArrayList<>();
    }

    /**
     * Exclusive upper bound on both the item text and the input text; a field or an input of 120
     * or more characters produces no candidates and so cannot match.
     */
    public static final int MAX_CANDIDATE_LENGTH = 120;
    public static String SERIAL_KEY = "sys.序列号";
    public static String PAGE_KEY = "sys.页码";
    public static String INTENT_KEY = "intent";
    public static String MISS_VALUE = "miss";
    public static String TEMP_PREFIX = "sys.temp.";
    public static String USER_SELECT_KEY = "sys.用户选择";
    public static String PHONE_SELECT_KEY = "sys.电话选择";
    public static String OPERATOR_KEY = "运营商";
    public static String PHONE_TYPE_KEY = "电话类型";
    public static String PHONE_FLAG_KEY = "电话标记";
    public static String LOCATION_KEY = "归属地";
    public static String PHONE_NUMBER_KEY = "号码";
    public static String PHONE_SEGMENT_KEY = "号码段位置";
    public static String CONTACT_KEY = "联系人";
    public static String AGENT_KEY = "sys.指代";
    public static String NAME_ATTR = "name";
    public static String VALUE_ATTR = "value";
    /**
     * Joins slot names in the value of the AGENT_KEY slot, e.g. a value "A&B" refers to slots A
     * and B.
     */
    public static String SLOT_VALUE_SEPARATOR = "&";
    /**
     * The unit for a digit depends on how many digits follow it: with k digits after,
     * chineseNumeralVariants appends CHINESE_UNITS[k-1], so the leading digit of a 3-digit number
     * gets index 1 (百), and the 9-digit maximum reaches index 7.
     */
    public static String[] CHINESE_UNITS = { "十", "百", "千", "万", "十万", "百万", "千万", "亿" };
    public static List<String> CHINESE_UNIT_LIST = Arrays.asList(CHINESE_UNITS);
    /**
     * Covers only the ASCII digits 0-9; a lookup for any other character returns null.
     */
    public static HashMap<Character, Character> DIGIT_TO_CHINESE = new HashMap<Character, Character>();
    // 该临时变量用于记录最近一次slot匹配成功时是收到的什么输入
    public String lastMatchedInput = "";
    static {
        DIGIT_TO_CHINESE.put('0', '零');
        DIGIT_TO_CHINESE.put('1', '一');
        DIGIT_TO_CHINESE.put('2', '二');
        DIGIT_TO_CHINESE.put('3', '三');
        DIGIT_TO_CHINESE.put('4', '四');
        DIGIT_TO_CHINESE.put('5', '五');
        DIGIT_TO_CHINESE.put('6', '六');
        DIGIT_TO_CHINESE.put('7', '七');
        DIGIT_TO_CHINESE.put('8', '八');
        DIGIT_TO_CHINESE.put('9', '九');
    }

    public IntentTree skillRegistry;
    public DMInput dmInput;

    /**
     * Both references are kept for the object's lifetime; applyUserGoals and filterSlotsByIntent
     * edit this dmInput, while the selection stages edit bundle.getCurInput().
     */
    public SlotFiller(IntentTree skillRegistry, DMInput dmInput) {
        this.skillRegistry = skillRegistry;
        this.dmInput = dmInput;
    }

    /**
     * Resolves the AGENT_KEY slot, whose value lists referenced slot names. The agent slot itself
     * is always removed. If a task with user goals exists, the first referenced name whose entity
     * (looked up for the bundle's task) equals a goal's entity with a non-empty value is set to
     * that value, and the method returns. Example: agent value "A&B", goal with entity E and value
     * "v", A's entity E: slot A is set to "v" and B is never looked at.
     */
    private void applyUserGoals(Bundle bundle, Task task, JSONObject qnaResult) {
        ArrayList<InputSlot> slots = dmInput.getNluSlotsWithFilterName();
        String[] filterSlots = null;

        // 指代slot的值是以&分隔的slot名，若其中任一slot已出现在输入中，则清除指代slot
        if (slots != null) {
            for (InputSlot slot : slots) {
                if (AGENT_KEY.equals(slot.getName())) {
                    // If several AGENT_KEY slots appear, the last one's list is used below; the
                    // list stays set even when the agent slot is cleared in this loop, so goal
                    // filling still runs for it.
                    filterSlots = slot.getValue().split(SLOT_VALUE_SEPARATOR);
                    if (filterSlots != null) {
                        boolean passed = false;
                        // Clears the agent slot as soon as any input slot name equals one of the
                        // listed names, e.g. list [A, B] with a slot B in the input.
                        for (InputSlot s : slots) {
                            String name = s.getName();

                            for (String filterStr : filterSlots) {
                                if (filterStr.equals(name)) {
                                    dmInput.setNluSlot(AGENT_KEY, null);
                                    passed = true;
                                    break;
                                }
                            }
                            if (passed)
                                break;
                        }

                    }

                }
            }
        }

        // Runs unconditionally, so the agent slot never survives this method, whether or not the
        // scan above found a listed name.
        dmInput.setNluSlot(AGENT_KEY, null);
        if (task == null)
            return;

        HashMap<String, DMState.Inform> goals = task.getUserGoals();
        // Without goals, or without an agent slot in the input, there is nothing to fill.
        if (goals == null || filterSlots == null)
            return;

        // 用Task目标中实体一致且有值的goal填充指代的slot
        for (String slotName : filterSlots) {
            String entityName = skillRegistry.findFirstInput(bundle.getTaskName(), slotName);

            for (Map.Entry<String, DMState.Inform> entry : goals.entrySet()) {
                // Goals are compared by entity only, so the iteration order of the goal map
                // decides which goal wins when several share the entity.
                if (entityName.equals(entry.getValue().getEntity())) {
                    String value = entry.getValue().getValue();

                    if (value != null && !value.isEmpty()) {
                        // Returning here means at most one referenced slot is filled per turn.
                        dmInput.setNluSlot(slotName, value, true);
                        return;
                    }
                }
            }
        }

        // 未能填充时，按goal的原始值查找
        for (Map.Entry<String, DMState.Inform> entry : goals.entrySet()) {
            entry.getValue().getValue();
            String rawValue = entry.getValue().getRawValue();
            // Reached only when no listed slot was filled; goals with a null or empty raw value
            // are skipped.
            if (rawValue == null || rawValue.isEmpty())
                continue;

            lookupSlotValue(bundle, rawValue, filterSlots);
        }
    }

    /**
     * Resolves which phone entry of the current page the user meant. It runs only when all of
     * these hold: the previous output offered PHONE_SELECT_KEY as a next intent, the NLU passed
     * validation, task and intent are set with a valid branch, the page has at least two items,
     * and the NLU intent is PHONE_SELECT_KEY. Each attribute slot narrows the per-item flags by
     * exact field match, and the number slot, with its optional segment position, narrows them
     * last.
     */
    private void matchPhoneSelection(Bundle bundle) {
        String taskName = bundle.getTaskName();

        DialogOutput prev = bundle.getCurOutput();
        if (prev == null || !prev.hasNextIntents() || !prev.containsNextIntent(PHONE_SELECT_KEY)) {
            return;
        }

        DMInput input = bundle.getCurInput();
        if (!input.getInputNluValid()) { // 语义校验不通过
            return;
        }

        String intent = bundle.getIntent();
        if (taskName == null || taskName.isEmpty()) {
            return;
        }

        if (intent == null || intent.isEmpty()) {
            return;
        }

        if (!skillRegistry.getSkill(taskName).getIntent(intent).isNotClosePartialMatch()) {
            return;
        }

        List<ContentItem> pageItems = getPageItems(bundle);
        if (pageItems == null || pageItems.size() < 2) {
            return;
        }

        if (!PHONE_SELECT_KEY.equals(input.getNluIntentName())) {
            return;
        }
        String phone = "";
        String phone_segLocationDescribe = "";
        ArrayList<InputSlot> slots = input.getNluSlotsWithFilterName();
        MatchResult phoneResult = new MatchResult();
        // Flags are intersected slot by slot. The first attribute slot starts from an empty result
        // and sets the flags, and each later one keeps an item COMPLETE only if it was COMPLETE
        // before. The number and segment slots are held back so the position check runs after all
        // attributes.
        for (InputSlot s : slots) {
            if (s.getName().equals(PHONE_NUMBER_KEY))
                phone = s.getValue();
            else if (s.getName().equals(PHONE_SEGMENT_KEY))
                phone_segLocationDescribe = s.getValue();
            else
                phoneResult = matchFieldValue(s.getName(), s.getValue(), pageItems, phoneResult);
        }
        // An empty number skips the position check, leaving only the attribute matches.
        if (!phone.isEmpty()) {
            phoneResult = matchPosition(phone, phone_segLocationDescribe, pageItems, phoneResult);
        }
        // Field and position matching only ever grade items COMPLETE, so partialCount stays 0 here
        // and completeCount decides the branch below.
        if (phoneResult.status == MatchState.NO_MATCH)
            return;
        // 重设序列号为匹配项的序号
        String serialVal = formatMatchIndexes(phoneResult);
        if (!serialVal.isEmpty()) {
            // The partial match value is the current input of this phone stage.
            lastMatchedInput = input.getNluInput();
            bundle.setPartialMatchVal(lastMatchedInput);
            input.setNluSlot(SERIAL_KEY, serialVal);
        }
        // Exactly one matched item switches the dialog state and the INTENT_KEY slot to
        // PHONE_SELECT_KEY. Several matches keep the bundle's intent in INTENT_KEY and leave the
        // choice to the serial list, e.g. "1|3|".
        if (phoneResult.completeCount == 1 || phoneResult.partialCount == 1) {
            bundle.getState().setIntent(PHONE_SELECT_KEY);
            input.setNluSlot(INTENT_KEY, PHONE_SELECT_KEY);
            return;
        } else if (phoneResult.completeCount > 1 || phoneResult.partialCount > 1) {
            // keep original intent
            input.setNluSlot(INTENT_KEY, bundle.getIntent());
        }
    }

    /**
     * 更新SLOT值
     * 
     * @param bundle
     */
    private void filterSlotsByIntent(Bundle bundle) {
        // Edits the NLU slots of dmInput in place in two passes. First, temporary slots, whose
        // names contain TEMP_PREFIX, are kept only when they fit the bundle's intent. Then slots
        // sharing one word span are dropped unless they are bound to the intent. The method does
        // nothing when the NLU is absent or invalid.
        String taskName = bundle.getTaskName();

        if (dmInput == null || dmInput.getNlu() == null || !dmInput.getInputNluValid()) {
            return;
        }

        String evsIntent = bundle.getIntent();
        String bundleIntent = dmInput.getNluIntentName();
        ArrayList<InputSlot> slots = dmInput.getNluSlotsWithFilterName();
        // 存在意图时，临时槽只有与该意图的槽定义一致时才保留
        List<SkillSlotDef> descSlots = null;
        // The bundle's intent decides the temp-slot rule; the NLU intent name read above is used
        // only for the binding check at the end.
        if (null != evsIntent && !evsIntent.isEmpty()) {
            SkillConfig skill = skillRegistry.getSkill(bundle.getTaskName());

            if (skill != null) {
                descSlots = skill.getIntent(evsIntent).getInputs();
                if (slots != null && slots.size() > 0) {
                    // 一旦有临时槽匹配成功，后续不匹配的临时槽不再清除
                    boolean matched = false;
                    for (InputSlot s : slots) {
                        String slotName = s.getName();
                        // Example: slot "sys.temp.X", the current output's first condition has
                        // kind MISS_VALUE and first value "E", and the branch defines a slot named
                        // X with entity E. Then INTENT_KEY becomes the bundle's intent and the
                        // slot is passed to setNluSlotName with "E". Any other outcome clears the
                        // slot and INTENT_KEY.
                        if (slotName.contains(TEMP_PREFIX)) {
                            String defName = slotName.replaceAll(TEMP_PREFIX, "");
                            DialogOutput output = bundle.getCurOutput();
                            // With no current output there is no condition to check, so the temp
                            // slot is left as it is.
                            if (output == null)
                                continue;

                            Branch.BranchCondition cond = output.getCondition(0);
                            String intentValue = null;
                            if (cond != null && MISS_VALUE.equals(cond.getType())) {
                                intentValue = (String) cond.getParams().get(0);
                            }

                            if (intentValue == null || intentValue.isEmpty()) {
                                dmInput.setNluSlot(slotName, null);
                                dmInput.setNluSlot(INTENT_KEY, null);
                                continue;
                            }

                            // descSlots comes from the branch of the bundle's intent; both the
                            // entity and the stripped name must agree for a match.
                            for (SkillSlotDef def : descSlots) {
                                if (def.getEntity().equals(intentValue) && def.getName().equals(defName)) {
                                    dmInput.setNluSlot(INTENT_KEY, evsIntent);
                                    dmInput.setNluSlotName(slotName, intentValue);
                                    matched = true;
                                    break;
                                }
                            }

                            if (!matched) { // slotName与intent不匹配
                                dmInput.setNluSlot(slotName, null);
                                dmInput.setNluSlot(INTENT_KEY, null);
                            }
                        }
                    }
                }
            }

        } else if (slots != null && slots.size() > 0) { // 不存在意图时，清除所有临时槽
            for (InputSlot s : slots) {
                String slotName = s.getName();
                if (slotName.contains(TEMP_PREFIX)) {
                    dmInput.setNluSlot(slotName, null);
                    dmInput.setNluSlot(INTENT_KEY, null);
                }
            }
        }

        // Re-read so the span check sees the slot list as edited by the pass above.
        ArrayList<InputSlot> posSlots = this.dmInput.getNluSlotsWithFilterName();
        // 过滤具备相同词组位置（起始和结束位置）的相邻槽
        InputSlot preSlot = null;
        ArrayList<String> forReserve = new ArrayList<String>();
        if (posSlots != null && posSlots.size() > 0) {
            for (InputSlot slot : posSlots) {
                if (slot != null && preSlot != null) {
                    int[] pos = slot.getPos();
                    int[] prePos = preSlot.getPos();
                    // Only neighbours in list order are compared, and the current slot must have a
                    // known span, where -1 marks none. For three consecutive slots on one span the
                    // middle one is recorded twice, which only repeats its check below.
                    if (pos[0] != -1 && pos[1] != -1 && pos[0] == prePos[0] && pos[1] == prePos[1]) {
                        forReserve.contains(slot.getName());
                        forReserve.add(slot.getName());
                        forReserve.contains(preSlot.getName());
                        forReserve.add(preSlot.getName());
                    }
                }

                preSlot = slot;
            }

            // isSlotBound is asked with the task and the NLU intent name captured before any
            // edits.
            for (String s : forReserve) {
                // 未绑定到当前意图的槽被清除
                if (false == skillRegistry.hasInput(taskName, bundleIntent, s))
                    dmInput.setNluSlot(s, null);
            }
        }

    }

    /**
     * Entry point for one turn, and the order matters. The agent slot is resolved and unfitting
     * slots removed before the selection stages read the slot list. matchUserSelection runs before
     * matchPhoneSelection, so the phone stage can overwrite SERIAL_KEY and INTENT_KEY and reuses
     * lastMatchedInput. qnaResult is passed only to applyUserGoals.
     */
    public void processSlots(Bundle bundle, Task task, JSONObject qnaResult) {
        applyUserGoals(bundle, task, qnaResult);
        filterSlotsByIntent(bundle);
        matchUserSelection(bundle);
        matchPhoneSelection(bundle);
    }

    private String lookupSlotValue(Bundle bundle, String value, String[] filledSlots) {
        for (String intentStr : filledSlots) {
            String entity = skillRegistry.getSkill(bundle.getTaskName()).findFirstInput(intentStr);
            if (entity != null) {
                entity.isEmpty();
            }
        }

        return null;
    };

    /**
     * Grades every item against one input string. With fromSlot false the input is the whole NLU
     * sentence; with fromSlot true it is the first slot's value. In that case the method returns
     * NO_MATCH at once when the slot is a non-empty SERIAL_KEY or PAGE_KEY or is a refer slot.
     * Each item's title and subtitle are tried in turn, and a full match on the title stops before
     * the subtitle.
     */
    private MatchResult matchSlotValues(ArrayList<InputSlot> nluItems, List<ContentItem> itemList, boolean fromSlot) {
        MatchResult res = new MatchResult();
        boolean isFullMatched = false;
        boolean isPartlyMatched = false;
        InputSlot s = null;
        if (fromSlot) {
            if (nluItems == null || nluItems.isEmpty())
                return res;
            s = nluItems.get(0);
            if ((SERIAL_KEY.equals(s.getName()) && s.getValue() != null && !s.getValue().isEmpty())
                    || (PAGE_KEY.equals(s.getName()) && s.getValue() != null && !s.getValue().isEmpty())
                    || s.getRefer()) {
                return res;
            }
        }

        // 遍历比对是否存在值
        for (ContentItem item : itemList) {
            String[] strs = { item.getTitle(), item.getSubTitle() };
            boolean field_full = false, field_patial = false;

            MatchState last_patial = MatchState.NO_MATCH;
            for (String k : strs) {
                String reg = "";
                // 输入值可能来自槽值，也可能来自整句输入
                if (!fromSlot) {
                    // Assigned before any comparison, so with fromSlot false lastMatchedInput
                    // holds the sentence after this call whenever there is at least one item, even
                    // if nothing matched.
                    reg = dmInput.getNluInput();
                    lastMatchedInput = reg;
                } else
                    reg = s.getValue();

                ArrayList<String> candidates = new ArrayList<>();
                String v = k;
                // Candidates are the field text plus its digit-to-Chinese variants. An empty text
                // or input, or either one reaching MAX_CANDIDATE_LENGTH, leaves the list empty and
                // the field ungraded.
                if (!(v.isEmpty() || v.length() >= MAX_CANDIDATE_LENGTH || reg.isEmpty()
                        || reg.length() >= MAX_CANDIDATE_LENGTH)) {
                    candidates.add(v);
                    addDigitVariants(candidates, v);
                }

                // Example: input "十五" against title "Room 15" is a partial match, because the
                // variant "Room 十五" contains it, while input "Room 15" equals the title itself, a
                // complete match. A complete match ends the candidate scan; a partial one keeps
                // scanning in case a later variant matches exactly.
                for (String cand : candidates) {
                    if (reg.equals(cand)) { // 【规则1】，句子中存在一个完全匹配，则认为是完全匹配
                        lastMatchedInput = reg;
                        field_full = true;
                        isFullMatched = true;
                        break;
                    } else {
                        if (cand.contains(reg)) { // 【规则2】，候选值包含输入则认为是部分匹配
                            lastMatchedInput = reg;
                            field_patial = true;
                            isPartlyMatched = true;
                        }
                    }
                }
                last_patial = field_full ? MatchState.MATCH_COMPLETE : (field_patial ? MatchState.MATCH_PATIAL
                        : MatchState.NO_MATCH);
                if (last_patial == MatchState.MATCH_COMPLETE)
                    break;
            }
            // Recomputed after the field loop so the item grade covers both fields: complete if
            // either field matched completely, else partial if either matched partially.
            last_patial = field_full ? MatchState.MATCH_COMPLETE : (field_patial ? MatchState.MATCH_PATIAL
                    : MatchState.NO_MATCH);

            // Each item adds exactly one flag, keeping matchFlags aligned with itemList.
            if (last_patial == MatchState.MATCH_COMPLETE) {
                res.completeCount++;
                res.matchFlags.add(MatchState.MATCH_COMPLETE);
                continue;
            }
            if (last_patial == MatchState.MATCH_PATIAL) {
                res.partialCount++;
                res.matchFlags.add(MatchState.MATCH_PATIAL);
                continue;
            }
            res.matchFlags.add(MatchState.NO_MATCH);
        }
        // Overall status is COMPLETE if any item matched completely, however many partial matches
        // exist.
        if (isFullMatched)
            res.status = MatchState.MATCH_COMPLETE;
        else if (isPartlyMatched)
            res.status = MatchState.MATCH_PATIAL;

        return res;
    }

    /**
     * 选择匹配非号码的用户选项
     */
    private void matchUserSelection(Bundle bundle) {
        // Resolves a choice among the current page's items. It requires all of these: the previous
        // output offered USER_SELECT_KEY, the input has NLU data, task and intent are set with a
        // valid branch, there is at most one slot, and the page has at least two items. The whole
        // sentence is tried first, and the single slot's value only if the sentence finds nothing.
        String taskName = bundle.getTaskName();
        DialogOutput prev = bundle.getCurOutput();
        String curIntent = bundle.getIntent();
        if (prev == null || !prev.containsNextIntent(USER_SELECT_KEY)) {
            return;
        }

        DMInput input = bundle.getCurInput();
        if (input == null || input.getNlu() == null || input.getNlu().isEmpty()) {
            return;
        }

        if (taskName == null || taskName.isEmpty()) {
            return;
        }

        if (curIntent == null || curIntent.isEmpty()) {
            return;
        }

        if (!skillRegistry.getSkill(taskName).getIntent(curIntent).isNotClosePartialMatch()) {
            return;
        }

        ArrayList<InputSlot> slots = input.getNluSlotsWithFilterName();

        // 多于一个槽时不处理
        if (slots != null && slots.size() > 1) {
            return;
        }

        // 只在当前页的项中匹配
        List<ContentItem> pageItems = getPageItems(bundle);
        if (pageItems == null || pageItems.size() < 2) {
            return;
        }

        MatchResult res = matchSlotValues(slots, pageItems, false);
        if (res.status == MatchState.NO_MATCH) {
            // With no slots the list is null or empty, so this slot-based pass returns NO_MATCH at
            // once.
            res = matchSlotValues(slots, pageItems, true);
        }
        if (res.status == MatchState.NO_MATCH) {
            return;
        }

        // 重设序列号为匹配项的序号
        String serialVal = formatMatchIndexes(res);
        if (!serialVal.isEmpty()) {
            bundle.setPartialMatchVal(lastMatchedInput);
            input.setNluSlot(SERIAL_KEY, serialVal);
        }

        // Exactly one item at the result's status switches the state and INTENT_KEY to
        // USER_SELECT_KEY; otherwise, with several matches, INTENT_KEY is set back to the bundle's
        // intent.
        if (res.status == MatchState.MATCH_COMPLETE ? res.completeCount == 1 : res.partialCount == 1) {
            bundle.getState().setIntent(USER_SELECT_KEY);
            input.setNluSlot(INTENT_KEY, USER_SELECT_KEY);
        } else if (res.completeCount > 1 || res.partialCount > 1) {
            // keep original intent
            input.setNluSlot(INTENT_KEY, bundle.getIntent());
        }
    }

    /**
     * Appends to cands one variant of sentence per Chinese rendering of each digit run. Each
     * variant starts from the original sentence, so only one run is converted per variant, and
     * replaceAll converts every occurrence of that run's text. Example: "Room 15" adds "Room 一五",
     * "Room 十五", "Room 一十五" and "Room 幺五", in set order.
     */
    public static void addDigitVariants(ArrayList<String> cands, String sentence) {
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher matcher = pattern.matcher(sentence);

        // The size check runs once before expansion, so a list of 16 or fewer entries may still
        // grow past 16 here.
        if (cands.size() > 16) // 候选值超过16个时不再扩展
            return;

        while (matcher.find()) {
            String k = matcher.group();

            // 数字转中文
            Set<String> chineseDigits = chineseNumeralVariants(k);
            for (String u : chineseDigits) {
                String v = sentence.replaceAll(k, u);

                cands.add(v);
            }
        }
    }

    /**
     * Builds the 1-based positions of the items graded at the result's status, each followed by
     * '|'. Example: flags [NO, COMPLETE, PARTIAL, COMPLETE] with status COMPLETE give "2|4|",
     * leaving out the partial item. NO_MATCH gives an empty string, which callers treat as nothing
     * to set.
     */
    private String formatMatchIndexes(MatchResult res) {
        StringBuffer serialVal = new StringBuffer();

        if (res.status == MatchState.MATCH_COMPLETE) {
            for (int i = 0; i < res.matchFlags.size(); i++) {
                if (res.matchFlags.get(i) == MatchState.MATCH_COMPLETE) {
                    serialVal.append(String.valueOf(i + 1));
                    serialVal.append('|');
                }
            }
        } else if (res.status == MatchState.MATCH_PATIAL) {
            for (int i = 0; i < res.matchFlags.size(); i++) {
                if (res.matchFlags.get(i) == MatchState.MATCH_PATIAL) {
                    serialVal.append(String.valueOf(i + 1));
                    serialVal.append('|');
                }
            }
        }

        return serialVal.toString();
    }

    /**
     * Grades each item by where the spoken digits sit in its "$.phone" value, then intersects the
     * flags with lastState as matchFieldValue does. With an empty descriptor any occurrence
     * counts, "开头" needs a prefix, and "结尾" needs a suffix that starts after index 0. An unlisted
     * descriptor or an empty phone gives NO_MATCH.
     */
    private MatchResult matchPosition(String texString, String segLocationDescribe, List<ContentItem> itemList,
            MatchResult lastState) {
        MatchResult curState = new MatchResult();
        for (ContentItem item : itemList) {
            String phone = (String) JSONPath.eval(item.toMap(), "$.phone");
            boolean field_full = false, field_patial = false;
            if (phone.isEmpty() == false) {
                if (segLocationDescribe.equals("开头")) {
                    if (phone.indexOf(texString) == 0) {
                        field_full = true;
                    }
                } else if (segLocationDescribe.equals("结尾")) {
                    int idx = phone.lastIndexOf(texString);
                    if (idx > 0 && idx + texString.length() == phone.length()) {
                        field_full = true;
                    }
                } else if (segLocationDescribe.equals("中间")) {
                    int idx = phone.indexOf(texString);
                    int endIdx = idx + texString.length();
                    if (idx > 0 && endIdx < phone.length()) {
                        field_full = true;
                    }
                } else if (segLocationDescribe.isEmpty()) {
                    if (phone.indexOf(texString) != -1) {
                        field_full = true;
                    }
                }
            }
            if (field_full)
                curState.matchFlags.add(MatchState.MATCH_COMPLETE);
            else
                curState.matchFlags.add(MatchState.NO_MATCH);
        }
        // Items are paired by index, so lastState must come from the same item list. Example:
        // previous [COMPLETE, NO] and current [COMPLETE, COMPLETE] give [COMPLETE, NO].
        if (lastState.matchFlags.size() > 0) { // 与之前的匹配结果取交集
            ArrayList<MatchState> last = curState.matchFlags;
            ArrayList<MatchState> cur = new ArrayList<MatchState>();
            for (int idx = 0; idx < last.size(); idx++) {
                boolean uniq = (lastState.matchFlags.get(idx) != last.get(idx));
                if (uniq)
                    cur.add(idx, MatchState.NO_MATCH);
                else
                    cur.add(idx, last.get(idx));
            }
            curState.matchFlags = cur;
        }
        // Status becomes COMPLETE only when some item survives the intersection; otherwise it
        // stays NO_MATCH and the caller returns.
        curState.completeCount = countCompleteMatches(curState);
        if (curState.completeCount > 0)
            curState.status = MatchState.MATCH_COMPLETE;

        return curState;
    }

    /**
     * Returns spoken Chinese forms of a digit string. These are the digit-by-digit form, tens
     * forms for two-digit numbers starting with 1, a form with 幺 in place of 一, and, for 2 to 9
     * digits, a positional form with units. Example: "10" gives {一零, 十, 幺零, 一十} and "205" gives
     * {二零五, 二百零五}. Every character goes through DIGIT_TO_CHINESE, so digit input is expected.
     */
    public static Set<String> chineseNumeralVariants(String num) {
        Set<String> specialForms = new HashSet<String>();
        StringBuffer one2one = new StringBuffer();
        char[] cs = num.toCharArray();
        for (char c : cs)
            one2one.append(DIGIT_TO_CHINESE.get(Character.valueOf(c)));
        specialForms.add(one2one.toString());
        // Example: for "15", 一五 becomes 十五 and then 一十五, while "10" adds only 十.
        if (num.length() == 2 && one2one.charAt(0) == '一') {
            if (one2one.charAt(1) == '零') {
                specialForms.add("十");
            } else {
                StringBuffer twoLiterals = new StringBuffer(one2one);
                twoLiterals.setCharAt(0, '十');
                specialForms.add(twoLiterals.toString());

                twoLiterals.insert(0, '一');
                specialForms.add(twoLiterals.toString());
            }
        }
        if (one2one.indexOf("一") >= 0) {
            specialForms.add(one2one.toString().replaceAll("一", "幺"));
        }

        // In the positional form zeros are skipped, but a single 零 is emitted before the next
        // nonzero digit, and trailing zeros vanish: "1000" gives 一千 and "1005" gives 一千零五. The
        // 9-digit cap keeps len-idx-2 within CHINESE_UNITS.
        StringBuffer standardCN = new StringBuffer();
        int len = num.length();
        if (len <= 9 && len > 1) {
            char pre = ' ';
            for (int idx = 0; idx < len; idx++) {
                char k = num.charAt(idx);

                if (k == '0') {
                    pre = k;
                    continue;
                }

                if (pre == '0') {
                    standardCN.append(DIGIT_TO_CHINESE.get(Character.valueOf(pre)));
                }
                standardCN.append(DIGIT_TO_CHINESE.get(Character.valueOf(k)));
                if (idx < len - 1) {
                    standardCN.append(CHINESE_UNITS[len - idx - 2]);
                }

                pre = k;
            }
            specialForms.add(standardCN.toString());
        }

        return specialForms;
    }

    /**
     * 取当前页的候选项
     */
    private List<ContentItem> getPageItems(Bundle bundle) {
        // Returns the current page's slice of the selected data. A list with fewer than two items,
        // or null, is returned unchanged, and callers then stop on their size check.
        List itemList = bundle.getState().getCurSelectedData();
        if (itemList == null || itemList.size() < 2) {
            return itemList;
        }
        ListPage lpage = (ListPage) bundle.getState().getDbres();
        int count = lpage.getItemsPerPage();
        // Pages are 1-based. With 5 items per page and page 2, global indexes 5 to 9 are taken; a
        // 7-item list gives indexes 5 and 6, and a page past the end gives an empty list.
        int firstGlbIdx = (lpage.getCurrentPage() - 1) * count;
        List pageItems = new ArrayList(count);
        for (int i = 0, selected = 0; i < itemList.size(); i++) {
            if (i < firstGlbIdx)
                continue;
            if (selected >= count)
                break;
            selected++;
            pageItems.add(itemList.get(i));
        }
        return pageItems;
    }

    /**
     * Counts the COMPLETE flags; called after the intersection because that step can change the
     * flags.
     */
    private int countCompleteMatches(MatchResult matchState) {
        int completeCount = 0;
        for (MatchState r : matchState.matchFlags) {
            if (MatchState.MATCH_COMPLETE.equals(r))
                completeCount++;
        }
        return completeCount;
    }

    /**
     * Grades each item by exact equality between value and the JSON field that the slot name
     * selects: operator, phone type, flag, location or contact name. For phone type and location,
     * "$.phoneType" and "$.city" are preferred when present and are also stored as the item's
     * "type" and "location" extras. An unlisted slot name compares against an empty string, so
     * only an empty value matches.
     */
    private MatchResult matchFieldValue(String currentSlotName, String value, List<ContentItem> itemList,
            MatchResult lastMatchState) {
        MatchResult curState = new MatchResult();
        for (ContentItem item : itemList) {
            JSONObject contactJson = item.toMap();

            String itemTopic = "";
            if (currentSlotName.equals(OPERATOR_KEY)) {
                itemTopic = (String) JSONPath.eval(contactJson, "$.operator");
            } else if (currentSlotName.equals(PHONE_TYPE_KEY)) {
                if (JSONPath.contains(contactJson, "$.phoneType")) {
                    itemTopic = (String) JSONPath.eval(contactJson, "$.phoneType");
                    item.putExtra("type", itemTopic);
                } else
                    itemTopic = (String) JSONPath.eval(contactJson, "$.type");
            } else if (currentSlotName.equals(PHONE_FLAG_KEY)) {
                itemTopic = (String) JSONPath.eval(contactJson, "$.flag");
            } else if (currentSlotName.equals(LOCATION_KEY)) {
                if (JSONPath.contains(contactJson, "$.city")) {
                    itemTopic = (String) JSONPath.eval(contactJson, "$.city");
                    item.putExtra("location", itemTopic);
                } else
                    itemTopic = (String) JSONPath.eval(contactJson, "$.location");
            } else if (currentSlotName.equals(CONTACT_KEY)) {
                itemTopic = (String) JSONPath.eval(contactJson, "$.name");
            }

            if (itemTopic != null && itemTopic.equals(value))
                curState.matchFlags.add(MatchState.MATCH_COMPLETE);
            else
                curState.matchFlags.add(MatchState.NO_MATCH);
        }
        // Keeps an item's flag only where it equals the previous flag, so a COMPLETE survives only
        // if every earlier slot also matched that item. Example: previous [COMPLETE, NO, COMPLETE]
        // and current [COMPLETE, COMPLETE, NO] give [COMPLETE, NO, NO].
        if (lastMatchState.matchFlags.size() > 0) { // 与之前的匹配结果取交集
            ArrayList<MatchState> last = curState.matchFlags;
            ArrayList<MatchState> cur = new ArrayList<MatchState>();
            for (int idx = 0; idx < last.size(); idx++) {
                boolean uniq = (lastMatchState.matchFlags.get(idx) != last.get(idx));
                if (uniq)
                    cur.add(idx, MatchState.NO_MATCH);
                else
                    cur.add(idx, last.get(idx));
            }
            curState.matchFlags = cur;
        }
        curState.completeCount = countCompleteMatches(curState);
        if (curState.completeCount > 0)
            curState.status = MatchState.MATCH_COMPLETE;

        return curState;
    }

    private boolean matchesSlot(String slotName, String value) {
        return false;
    }
}
