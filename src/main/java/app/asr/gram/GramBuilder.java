/*
 * Builds speech-recognition grammar binaries from vocabulary lists and per-skill rule files, using
 * a GramEngineProxy created once at construction. generate first calls loadVocabs. That call
 * builds a map from vocab name to word list out of hard-coded system vocabs, each local skill's
 * map file and its lexicon text files, and it also stores the parsed skill list in skills.
 * generate then turns every vocab and every skill rule line into a numbered $varN rule. Vocabs
 * over 100 entries are compiled into their own bins, and everything else is compiled into the bin
 * named netBinName. All bins are written under the backup directory, which generate empties on
 * every call.
 */
package app.asr.gram;

import android.text.TextUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libbase.file.FileUtils;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bus2.Logger;
import app.config2.ConfigManager;
import app.costtime.LocalKeysConfig;
import app.costtime.LocalKeysStore;
import app.prefs.LogTags;
import app.util.StringUtils;
import app.prefs.JsonUtils;

public class GramBuilder {
    public static final String TAG = LogTags.withDmsTag("ldm_gram");
    /**
     * Relative path under the duicore resource path. Compiled bins, the debug grammar dump and
     * slot_bin.map are all written here, and the engine config receives it unresolved as
     * BACKUPPATH.
     */
    public static final String BACKUP_PATH = "/asr/backup/";
    /**
     * Filled by loadVocabs from map-file lines as vocab name to slot name; a later line for the
     * same vocab name overwrites the slot, and this class never clears it, so entries accumulate
     * over repeated generate calls on one instance.
     */
    public Map<String, String> vocabSlots = new HashMap<>();
    public GramEngineProxy engine;
    /**
     * File name of the main grammar bin; after a successful build it is also stored as the last
     * net bin, so a later build under a different name can delete this file.
     */
    public String netBinName;
    /**
     * Parsed local skill list, set by loadVocabs and read by generate afterwards; it is only
     * replaced when the configured list is non-empty and parses, otherwise it keeps its earlier
     * value or stays null.
     */
    public JSONArray skills;
    public BusClient busClient;

    public GramListener listener;

    /**
     * Handed to the engine proxy in init; the proxy, not this class, decides when these methods
     * are called.
     */
    public interface GramListener {
        void onResult(JSONObject result);
        void onInit();
    }

    /**
     * The fields must be assigned before init runs, because init passes listener to the engine
     * proxy; calling init first would hand the proxy null.
     */
    public GramBuilder(BusClient client, String netbin, GramListener l) {
        busClient = client;
        netBinName = netbin;
        listener = l;
        init();
    }

    /**
     * Takes the compiler resource bin from the GRAM_BIN config and falls back to /gram/ebnfc.bin
     * under the duicore resource path when the config is null or empty, then creates the engine
     * with that path and the backup path.
     */
    private void init() {
        Logger.logDebugObjects(TAG, LogTags.wrapDashes("gram init start"));
        String resBinPath = PlayerConfig.getInstance().getStringConfig("GRAM_BIN");
        if (TextUtils.isEmpty(resBinPath)) {
            resBinPath = PlayerConfig.getInstance().getDuicoreResPath("/gram/ebnfc.bin");
        }

        // The config holds BACKUP_PATH unresolved, while compileGram passes each engine build a
        // full path resolved under the duicore resource path.
        JSONObject config = base.outline.common.util.StringUtils.of("resBinPath", resBinPath, "BACKUPPATH", BACKUP_PATH);
        engine = new GramEngineProxy(config, listener);
        engine.describeConfig();
        Logger.logDebugObjects(TAG, "mNetBinName = ", netBinName);
        Logger.logDebugObjects(TAG, LogTags.wrapDashes("gram init end"));
    }

    /**
     * Returns true only when the final net bin compiles; a failed large-vocab bin returns false at
     * once, before any skill or net bin work. wkups may be null, and vocabsPath is the directory
     * read in the second lexicon pass. When skills is null no net bin is built, and the result is
     * that of the last large-vocab compile, or false if there was none.
     */
    public boolean generate(String vocabsPath, String wkups, String[] vocabNames) {
        if (vocabNames == null) {
            vocabNames = new String[0];
        }

        Object v = LogTags.wrapEquals("gram generate start");
        Logger.logDebugObjects(TAG, v);
        Logger.logDebugObjects(TAG, "generate start vocabsPath = ", vocabsPath, ",\r wkups = ", wkups, ",\r vocabNames.length = ", vocabNames.length, "");
        // Emptying the backup directory first keeps slot_bin.map, gram_*.bin files and the net bin
        // of a previous run from mixing with this run's output.
        String backup = PlayerConfig.getInstance().getDuicoreResPath(BACKUP_PATH);
        Logger.logDebugObjects(TAG, "reset backup path = ", backup);
        FileUtils.deleteDir(backup);
        FileUtils.createOrExistsDir(backup);
        // Must run before the skill loop below, because loadVocabs is what sets skills.
        Map<String, ArrayList<String>> vocabs = loadVocabs(vocabsPath);
        Logger.logDebugObjects(TAG, "begin generate vocabs");
        JSONArray bigGram = new JSONArray();
        ArrayList<String> rules = new ArrayList();
        ArrayList<String> gramVariables = new ArrayList();
        // Maps each placeholder "${key}" to the rule reference "($varN)", so skill lines can be
        // rewritten to point at the vocab rules.
        Map<String, String> gramVocabs = new HashMap();
        boolean result = false;
        // one counter numbers the $varN rules of vocabs, skills and the global exit
        int variableIndex = 0;

        // Keys come in HashMap order, so the number a vocab receives is not tied to its name; only
        // the mapping kept in gramVocabs links the two.
        for (String key : vocabs.keySet()) {
            ArrayList<String> values = vocabs.get(key);
            // A null or empty list gets no rule and no placeholder, so a skill line that uses its
            // "${key}" is later dropped as unresolved.
            if (values != null && !values.isEmpty()) {
                Logger.logDebugObjects(TAG, "vocabs key =", key, ", values =", values.toString());
                // For key "k" with values [a, b] as the first non-empty vocab, variableIndex
                // becomes 1, the rule is "$var1=a|b;" and "${k}" maps to "($var1)".
                ++variableIndex;
                String cur_var = StringUtils.concat("$var", variableIndex);
                String name = join(values, "|");
                // large vocabs get their own bin and are referenced as "@key"
                if (values.size() > 100) {
                    // The test is more than 100 entries, so a vocab with exactly 100 words stays
                    // inline.
                    String binName = StringUtils.concat("gram_", key, ".bin");
                    // The standalone grammar defines $key as the whole alternation and wraps it in
                    // the sentence markers, e.g. "$k = (a|b|...);( \<s\> ($k) \</s\>)", compiled
                    // into gram_k.bin in the backup directory.
                    result = compileGram(StringUtils.concat("$" + key + " = (" + name + ");", "( \\<s\\> ($" + key + ") \\<\\/s\\>)"), binName);
                    // A failed bin ends generate with false, so slot_bin.map is not written and
                    // the net bin is not rebuilt.
                    if (!result) {
                        return result;
                    }

                    // The path recorded for the engine is taken from the slot directory in
                    // LocalKeysConfig, not from the backup directory the bin was just written to.
                    String path = LocalKeysConfig.GramSlotPaths.getSlotDirectory() + binName;
                    bigGram.put(JsonUtils.newBuilder().put("name", key).put("path", path).build());
                    // From here on the inline rule holds only the reference, e.g. "$var1=@k;", in
                    // place of the word list.
                    name = StringUtils.appendToString(new StringBuilder(), "@", key);
                }

                gramVocabs.put(StringUtils.concat("${", key, "}"), "(" + cur_var + ")");
                rules.add(cur_var + "=" + name + ";");
                gramVariables.add(cur_var);
            }
        }

        // slot_bin.map goes into the backup directory as {"slot":[{"name":key,"path":path},...]},
        // and only when at least one large vocab exists; any old file is deleted first.
        if (bigGram.length() > 0) {
            String slotMapPath = StringUtils.concat(backup, "slot_bin.map");
            FileUtils.createFileByDeleteOldFile(new File(slotMapPath));
            FileIOUtils.writeFileFromString(new File(slotMapPath), JsonUtils.newBuilder().put("slot", bigGram).build().toString());
        } else {
            Logger.logDebugObjects(TAG, "no large vocab");
        }

        String skillBinName;
        Logger.logDebugObjects(TAG, "begin generate skills");
        // Everything from here through the net bin compile, the global exit rule included, runs
        // only when loadVocabs has left a skill list.
        if (this.skills != null) {
            for (int x = 0; x < this.skills.length(); ++x) {
                FileInputStream is = null;
                InputStreamReader isr = null;
                BufferedReader br = null;
                try {
                    JSONObject item = this.skills.getJSONObject(x);
                    // Each skill's rule file is gram/xbnf/<id>.xbnf under the custom resource
                    // path; when the file is missing, only a log line is written and the skill
                    // adds no rules.
                    String filePath = PlayerConfig.getInstance()
                            .getCustomResPath("gram/xbnf/" + item.optString("id") + ".xbnf");
                    Logger.logDebugObjects(TAG, "do xbnf", filePath);
                    if (FileUtils.isFileExists(filePath)) {
                        is = new FileInputStream(filePath);
                        isr = new InputStreamReader(is);
                        br = new BufferedReader(isr);
                        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "xbnf ------------------");
                        String input;
                        while ((input = br.readLine()) != null) {
                            // A line counts only if splitting on "=" gives exactly two parts.
                            // Lines without "=" or with a second "=" are ignored, and the name
                            // left of "=" is never used.
                            String[] arr = input.split("=");
                            if (arr.length == 2) {
                                String value = arr[1];
                                // The counter advances for every two-part line, including the ones
                                // skipped just below, so skill rule numbers can have gaps; the top
                                // rule lists only the names added to gramVariables, so a gap is
                                // never referenced.
                                ++variableIndex;
                                // A value of exactly "#CONTACTS#;" produces no rule.
                                if (TextUtils.equals("#CONTACTS#;", value)) {
                                    continue;
                                }
                                // Every known placeholder is replaced in turn. If any "${" is
                                // still left, the line refers to a vocab that has no rule, and the
                                // whole line is dropped rather than compiled with a dangling
                                // reference.
                                if (value.contains("${")) {
                                    String resolved = value;
                                    for (Map.Entry<String, String> ent : gramVocabs.entrySet()) {
                                        resolved = resolved.replace(ent.getKey(), ent.getValue());
                                    }
                                    if (resolved.contains("${")) {
                                        Logger.logWarnObjects(TAG, "invalid word, drop  ", resolved);
                                        continue;
                                    }
                                    value = resolved;
                                }
                                String cur_var = "$var" + variableIndex;
                                // All ";" are stripped from the value and the skill id is
                                // attached. For example, "x=play ${k};" with "${k}" mapped to
                                // "($var1)", at index 5 for skill s, gives "$var5=(play
                                // ($var1))/skill_id=s/;".
                                rules.add(cur_var + "=" + new StringBuilder("(")
                                        .append(value.replace(";", ""))
                                        .append(")/skill_id=")
                                        .append(item.optString("id"))
                                        .append("/;").toString());
                                gramVariables.add(cur_var);
                            }
                        }
                        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "------------------ xbnf");
                    } else {
                        Logger.logDebugObjects(TAG, filePath, "open failed file not exist");
                    }
                } catch (Exception e) {
                    AIJavaException.printException(e);
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException ex) {
                            AIJavaException.printException(ex);
                        }
                    }

                    if (isr != null) {
                        try {
                            isr.close();
                        } catch (IOException ex) {
                            AIJavaException.printException(ex);
                        }
                    }

                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ex) {
                            AIJavaException.printException(ex);
                        }
                    }
                }
            }
            // skillBinName holds the raw globalExitUtterances config text here, and further down
            // it is reused for the joined rule text.
            skillBinName = ConfigManager.getInstance().getConfigByPath("dm", "globalExit", "globalExitUtterances");

            // If the config is null or is not a JSON array, a warning is logged and no exit rule
            // is added; the rest of the build carries on.
            try {
                JSONArray globalExitArray = new JSONArray(skillBinName);
                StringBuilder stringBuilder = new StringBuilder();

                // Joins the utterances with "|" and no trailing delimiter, e.g. ["a","b"] gives
                // "a|b".
                for(int z = 0; z < globalExitArray.length(); ++z) {
                    if (z == globalExitArray.length() - 1) {
                        stringBuilder.append(globalExitArray.get(z));
                    } else {
                        stringBuilder.append(globalExitArray.get(z));
                        stringBuilder.append("|");
                    }
                }

                String globalUtterances = stringBuilder.toString();
                // The exit rule takes the next number without advancing the counter, since it is
                // the last rule to be numbered; with variableIndex 5 it becomes "$var6=a|b;".
                String cur_var = "$var" + (variableIndex + 1);
                String value = globalUtterances + ";";
                rules.add(cur_var + "=" + value);
                gramVariables.add(cur_var);
            } catch (Exception e) {
                Logger.logWarnObjects(TAG, "unexcepted globalExitUtterances", skillBinName);
            }

            // The top rule puts the wake-up text and the alternation of all collected rule names
            // inside the sentence markers. With wkups null and names $var1, $var6 it is "( \<s\>
            // ($var1|$var6) \</s\>)"; a non-null wkups is inserted verbatim before the inner "(".
            String tail = "( \\<s\\> " + (wkups == null ? "" : wkups) + "(";
            tail = tail + join(gramVariables, "|") + ") \\<\\/s\\>)";
            skillBinName = join(rules, "\n");
            // The compiler input is every rule on its own line, followed by the top rule on the
            // last line.
            String input = skillBinName + "\n" + tail;
            result = compileGram(input, netBinName);
            // Runs only after a successful build. A previous net bin stored under a different name
            // is deleted from asr/ under the duicore path, and then the current name is stored, so
            // a failed build leaves both the old file and the stored name untouched.
            if (result) {
                String lastNetBinName = LocalKeysStore.getInstance().getString("/local_keys/gram/last_netbin");
                if (!TextUtils.isEmpty(lastNetBinName) && !TextUtils.equals(lastNetBinName, netBinName)) {
                    String lastBinPath = PlayerConfig.getInstance().getDuicorePath("asr/" + lastNetBinName);
                    if (FileUtils.isFileExists(lastBinPath)) {
                        Logger.logInfoObjects(TAG, "forcerm", lastBinPath);
                        FileUtils.deleteFile(lastBinPath);
                    }
                }

                LocalKeysStore.getInstance().saveKey("/local_keys/gram/last_netbin", netBinName, true);
            }

            Logger.logDebugObjects(TAG, "generate result = ", result, "");
            v = LogTags.wrapEquals("gram generate end");
            Logger.logDebugObjects(TAG, v);
        }

        return result;
    }

    /**
     * Releases the engine created in init. This class neither clears nor rebuilds the engine
     * field, so a later generate still calls the released proxy.
     */
    public void release() {
        Logger.logDebugObjects(TAG, "release");
        if (engine != null) {
            engine.release();
        }

    }

    /**
     * Joins without a trailing delimiter, e.g. [a, b, c] with "|" gives "a|b|c"; an empty list
     * gives "" and a single element comes back unchanged.
     */
    private String join(ArrayList<String> list, String delimiter) {
        StringBuilder stringBuilder = new StringBuilder();

        for(int x = 0; x < list.size(); ++x) {
            if (x == list.size() - 1) {
                stringBuilder.append(list.get(x));
            } else {
                stringBuilder.append(list.get(x));
                stringBuilder.append(delimiter);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Compiles the grammar text into bin inside the backup directory and returns the engine's
     * result. With GRAM_DEBUG set to exactly "true", the input text is first written next to the
     * bin as <bin>_debug, even if the build then fails.
     */
    private boolean compileGram(String grammer, String bin) {
        String binPath = PlayerConfig.getInstance().getDuicoreResPath(BACKUP_PATH + bin);
        Logger.logDebugObjects(TAG, "gram core start", bin, binPath);
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "gram core start input: ", grammer);
        if (TextUtils.equals("true", PlayerConfig.getInstance().getStringConfig("GRAM_DEBUG"))) {
            FileIOUtils.writeFileFromString(binPath + "_debug", grammer);
        }

        boolean result = engine.startBuild(grammer, binPath);
        if (!result) {
            Logger.logFatalObjects(TAG, "start fail", binPath, grammer);
            return result;
        }

        Logger.logDebugObjects(TAG, "build finish", binPath);
        return true;
    }

    /**
     * Builds the vocab map in stages: hard-coded system vocabs, then for each skill its map file
     * and its lexicon files from the custom resources and from vocabsPath, then a final pruning.
     * Along the way it sets skills and adds to vocabSlots. A failure in a single file is logged
     * and skipped; a failure in the skill list stops the remaining skills, but the pruning still
     * runs.
     */
    private Map<String, ArrayList<String>> loadVocabs(String vocabsPath) {
        Object v = LogTags.wrapDashes("getVocabs start");
        Logger.logDebugObjects(TAG, v);
        Logger.logDebugObjects(TAG, "getVocabs path = ", vocabsPath);
        Map<String, ArrayList<String>> vocabs = new HashMap();
        Map<String, Boolean> vocabsState = new HashMap();
        // Every hard-coded template has its placeholders replaced with literal alternations before
        // it is stored, so none of these vocab strings contains "${" and generate never has to
        // resolve them.
        String month = "[${sys.MONTHSLOTONE}][月|月份][的][${sys.DATSLOTONE}][十][${sys.DATSLOTONE}][号|日]";
        month = month.replace("${sys.MONTHSLOTONE}", "一|二|三|四|五|六|七|八|九|十|十一|十二|正|腊|冬|上|下|上个|下个|上上|上上个|下下|下下个|每|每个|这|这个|本");
        month = month.replace("${sys.DATSLOTONE}", "一|二|三|四|五|六|七|八|九|初|末");
        String timeSlotOne = "${sys.TIMESLOTONE}";
        timeSlotOne = timeSlotOne.replace("${sys.TIMESLOTONE}", "上|中|下|午|凌|夜|深|半|早|清|晚|傍|今|明|后|前|昨|黄");
        String timeSlotTwo = "${sys.TIMESLOTTWO}";
        timeSlotTwo = timeSlotTwo.replace("${sys.TIMESLOTTWO}", "午|夜|里|间|早|晨|晚|天|上|昏");
        String dfDigit = "${sys.FMDIGIT}";
        dfDigit = dfDigit.replace("${sys.FMDIGIT}", "一|二|两|三|四|五|六|七|八|九|零");
        String weekSlotNum = "${sys.WEEKSLOTNUM}";
        weekSlotNum = weekSlotNum.replace("${sys.WEEKSLOTNUM}", "一|二|三|四|五|六|七|日|末|天|早|晚");
        String weekSlotClass = "${sys.WEEKSLOTCLASS}";
        weekSlotClass = weekSlotClass.replace("${sys.WEEKSLOTCLASS}", "周|星期|礼拜");
        String weekSlotRange = "${sys.WEEKSLOTRANGE}";
        weekSlotRange = weekSlotRange.replace("${sys.WEEKSLOTRANGE}", "这|本|上|前|上上|下|下下|后|近|最近|未来|接下来|明|大后|双休|工作|过去|昨|大前|今|每");
        String weekDuration = "[" + weekSlotRange + "][的][" + dfDigit + "][个][" + weekSlotClass + "][内|以内][" + weekSlotNum + "][到|至][" + weekSlotRange + "][" + dfDigit + "][个][" + weekSlotClass + "][" + weekSlotNum + "][" + weekSlotRange + "][" + dfDigit + "][个][" + weekSlotClass + "][" + weekSlotNum + "]";
        String date = month + "|" + weekDuration;
        // Each system vocab is a single-element list whose one string is already an alternation,
        // so generate emits it as is, e.g. "$varN=1|2|3|4|5|6|7|8|9|0;".
        ArrayList<String> digitValue = new ArrayList();
        digitValue.add("1|2|3|4|5|6|7|8|9|0");
        vocabs.put("sys.DIGIT", digitValue);
        ArrayList<String> telephoneValue = new ArrayList();
        // Eleven bracketed digit groups, with every placeholder replaced by the digit alternation.
        telephoneValue.add("[${sys.DIGIT}][${sys.DIGIT}][${sys.DIGIT}][${sys.DIGIT}][${sys.DIGIT}][${sys.DIGIT}][${sys.DIGIT}][${sys.DIGIT}][${sys.DIGIT}][${sys.DIGIT}][${sys.DIGIT}]".replace("${sys.DIGIT}", "1|2|3|4|5|6|7|8|9|0"));
        vocabs.put("sys.电话号码", telephoneValue);
        ArrayList<String> telephoneSegValue = new ArrayList();
        telephoneSegValue.add("首号|开头|头|前|前面|中间|当中|后|末尾|最后|尾号|结尾");
        vocabs.put("sys.电话号码段位置", telephoneSegValue);
        ArrayList<String> queryValue = new ArrayList();
        queryValue.add("确认|确定|好的|取消|退出");
        vocabs.put("sys.QUERY", queryValue);
        ArrayList<String> pageValue = new ArrayList();
        pageValue.add("(第|上|下)(一|二|三|四|五|六|七|八|九)页");
        vocabs.put("sys.页码", pageValue);
        ArrayList<String> seqValue = new ArrayList();
        seqValue.add("第(一|二|三|四|五|六|七|八|九)个");
        vocabs.put("sys.序列号", seqValue);
        ArrayList<String> digitAll = new ArrayList();
        digitAll.add("[${sys.FMDIGIT}][千][${sys.FMDIGIT}][百][${sys.FMDIGIT}][十][${sys.FMDIGIT}][点][${sys.FMDIGIT}]".replace("${sys.FMDIGIT}", "一|二|两|三|四|五|六|七|八|九|零"));
        vocabs.put("sys.数值", digitAll);
        ArrayList<String> timeValue = new ArrayList();
        String timeVote = "[" + timeSlotOne + "][" + timeSlotTwo + "][" + dfDigit + "][十][" + dfDigit + "][点|点钟|小时|时][" + dfDigit + "][十][" + dfDigit + "][半|分|分钟|刻|刻钟|整][" + dfDigit + "][十][" + dfDigit + "][秒]";
        timeVote = timeVote.replace("${sys.FMDIGIT}", "一|二|两|三|四|五|六|七|八|九|零");
        timeVote = timeVote.replace("${sys.TIMESLOTONE}", "上|中|下|午|凌|夜|深|半|早|清|晚|傍|今|明|后|前|昨|黄");
        String timeOneTwo = timeVote.replace("${sys.TIMESLOTTWO}", "午|夜|里|间|早|晨|晚|天|上|昏");
        timeValue.add(timeOneTwo);
        vocabs.put("sys.时间", timeValue);
        ArrayList<String> dateValue = new ArrayList();
        dateValue.add(date);
        vocabs.put("sys.日期", dateValue);
        // Only the two vocabs flagged true here are always kept; the others survive only if some
        // skill's map file names them, which flips their flag.
        vocabsState.put("sys.DIGIT", false);
        vocabsState.put("sys.电话号码", false);
        vocabsState.put("sys.电话号码段位置", false);
        vocabsState.put("sys.QUERY", false);
        vocabsState.put("sys.序列号", true);
        vocabsState.put("sys.页码", true);
        vocabsState.put("sys.数值", false);
        vocabsState.put("sys.时间", false);
        vocabsState.put("sys.日期", false);
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "HardCode vocabs = ", vocabs.toString());
        Logger.logSampledDefault(Logger.getCallerTag(), TAG, "HardCode vocabs_state = ", vocabsState.toString());
        // The local skill list is JSON array text; a null or empty value leaves skills as it was
        // and adds no skill vocabs.
        String strResourceList = ConfigManager.getInstance().getLocalSkills();

        if (!TextUtils.isEmpty(strResourceList)) {
            try {
                this.skills = new JSONArray(strResourceList);
                Logger.logDebugObjects(TAG, "LocalSkillList size = ", this.skills.length());

                for(int x = 0; x < this.skills.length(); ++x) {
                    JSONObject item = this.skills.getJSONObject(x);
                    String id = item.optString("id");
                    Logger.logInfoObjects(TAG, "================skill conf ", x, " -> skillId = ", id, ", skill = ", item.toString());
                    // Holds, for the current skill only, each vocab name and every slot name
                    // mapped from it; both lexicon passes below use it so that one lexicon can
                    // feed several slots.
                    HashMap<String, ArrayList<String>> vocabName2SlotMap_ = new HashMap();
                    String path = PlayerConfig.getInstance().getCustomResPath("gram/xbnf/" + id + ".map");
                    FileInputStream is = null;
                    InputStreamReader isr = null;
                    BufferedReader br = null;

                    String input;
                    String[] vocabName2Slot;
                    String vocabName;
                    String slotName;
                    ArrayList<String> realLexiconNames;
                    if (FileUtils.isFileExists(path)) {
                        Logger.logDebugObjects(TAG, "found mapfile path = ", path);
                        try {
                            is = new FileInputStream(path);
                            isr = new InputStreamReader(is);
                            br = new BufferedReader(new InputStreamReader(is));
                            Logger.logDebugObjects(TAG, "mapfile ------------------");

                            // each line is "<slotName> <vocabName>"
                            while((input = br.readLine()) != null) {
                                Logger.logSampledDefault(Logger.getCallerTag(), TAG, "mapfile line = ", input);
                                // Splits on a single space, so a line with extra spaces or more
                                // than two fields is ignored.
                                String[] arr = input.split(" ");
                                if (arr.length == 2) {
                                    slotName = arr[0];
                                    vocabName = arr[1];
                                    Logger.logDebugObjects(TAG, "vocabName =", vocabName, ", slotName =", slotName);
                                    vocabSlots.put(vocabName, slotName);
                                    // For a hard-coded vocab, the slot name is put in the map with
                                    // the very same list object, so both keys share one list and
                                    // words added under either show up in both. The flag protects
                                    // the hard-coded entry from pruning.
                                    if (vocabs.get(vocabName) != null) {
                                        vocabs.put(slotName, vocabs.get(vocabName));
                                        vocabsState.put(vocabName, true);
                                    }

                                    if (vocabName2SlotMap_.get(vocabName) == null) {
                                        vocabName2SlotMap_.put(vocabName, new ArrayList());
                                    }

                                    (vocabName2SlotMap_.get(vocabName)).add(slotName);
                                }
                            }

                            Logger.logSampledDefault(Logger.getCallerTag(), TAG, "vocabs0 = ", vocabs.toString());
                        } catch (Exception e) {
                            AIJavaException.printException(e);
                        } finally {
                            if (br != null) {
                                try {
                                    br.close();
                                } catch (IOException e) {
                                    AIJavaException.printException(e);
                                }
                            }

                            if (isr != null) {
                                try {
                                    isr.close();
                                } catch (IOException e) {
                                    AIJavaException.printException(e);
                                }
                            }

                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    AIJavaException.printException(e);
                                }
                            }
                        }

                        Logger.logDebugObjects(TAG, "vocabName2SlotMap_", id, "=", vocabName2SlotMap_.toString());
                        Logger.logDebugObjects(TAG, "------------------ mapfile");
                    } else {
                        Logger.logDebugObjects(TAG, path, "open failed, file not exist");
                    }

                    Logger.logDebugObjects(TAG, "do lexicons 1------------------------");
                    // A skill without a lexicons array gets length 0, so neither pass below does
                    // anything.
                    JSONArray lexicons = item.optJSONArray("lexicons");
                    int length = lexicons != null ? lexicons.length() : 0;

                    int z;
                    for(z = 0; z < length; ++z) {
                        item = lexicons.getJSONObject(z);
                        // The first pass reads gram/vocabs/<id>/<name>.txt from the custom
                        // resources.
                        path = PlayerConfig.getInstance().getCustomResPath("gram/vocabs/" + id + "/" + item.optString("name") + ".txt");
                        is = null;
                        isr = null;
                        br = null;
                        if (FileUtils.isFileExists(path)) {
                            Logger.logDebugObjects(TAG, "lexicon1------------------ ");
                            Logger.logDebugObjects(TAG, "lexions1 path = ", path);

                            try {
                                is = new FileInputStream(path);
                                isr = new InputStreamReader(is);
                                br = new BufferedReader(new InputStreamReader(is));
                                vocabName = item.optString("name");
                                Logger.logSampledDefault(Logger.getCallerTag(), TAG, "lexicon1 name = ", vocabName);
                                // Words go to every slot the map file linked to this lexicon name,
                                // or to the lexicon name itself when no link exists; map lines "s1
                                // L" and "s2 L" send each word of L.txt to both s1 and s2.
                                realLexiconNames = vocabName2SlotMap_.get(vocabName);
                                if (realLexiconNames == null || realLexiconNames.size() <= 0) {
                                    realLexiconNames = new ArrayList();
                                    realLexiconNames.add(vocabName);
                                }

                                Logger.logDebugObjects(TAG, "realLexiconNames = ", realLexiconNames.toString());

                                while((input = br.readLine()) != null) {
                                    Logger.logSampledDefault(Logger.getCallerTag(), TAG, "lexions line = ", input);
                                    // Empty lines are skipped, and other lines are added whole,
                                    // with no trimming or de-duplication.
                                    if (!TextUtils.isEmpty(input)) {
                                        for (String realName : realLexiconNames) {
                                            if (vocabs.get(realName) == null) {
                                                vocabs.put(realName, new ArrayList());
                                            }

                                            vocabs.get(realName).add(input);
                                        }
                                    } else {
                                        Logger.logDebugObjects(TAG, "nil data, skip");
                                    }
                                }

                                Logger.logSampledDefault(Logger.getCallerTag(), TAG, "vocabs1 = ", vocabs.toString());
                                Logger.logDebugObjects(TAG, "------------------ lexicon1");
                            } catch (Exception e) {
                                AIJavaException.printException(e);
                            } finally {
                                if (br != null) {
                                    try {
                                        br.close();
                                    } catch (IOException e) {
                                        AIJavaException.printException(e);
                                    }
                                }

                                if (isr != null) {
                                    try {
                                        isr.close();
                                    } catch (IOException e) {
                                        AIJavaException.printException(e);
                                    }
                                }

                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                        AIJavaException.printException(e);
                                    }
                                }
                            }
                        } else {
                            Logger.logDebugObjects(TAG, path, "open failed file not exist");
                        }
                    }

                    Logger.logDebugObjects(TAG, "------------------------do lexicons 1");
                    Logger.logDebugObjects(TAG, "do lexicons 2------------------------");

                    for(z = 0; z < length; ++z) {
                        item = lexicons.getJSONObject(z);
                        // The second pass reads the same lexicon names from the caller's
                        // vocabsPath directory and appends to the same lists as the first pass.
                        path = vocabsPath + "/" + item.optString("name") + ".txt";
                        is = null;
                        isr = null;
                        br = null;
                        if (FileUtils.isFileExists(path)) {
                            Logger.logSampledDefault(Logger.getCallerTag(), TAG, "lexicon2 ------------------");
                            Logger.logDebugObjects(TAG, "lexions2 path = ", path);

                            try {
                                is = new FileInputStream(path);
                                isr = new InputStreamReader(is);
                                br = new BufferedReader(new InputStreamReader(is));

                                // a line is either "<word>" or "<extra>:<word>"; both parts are added
                                while((input = br.readLine()) != null) {
                                    if (!TextUtils.isEmpty(input)) {
                                        vocabName = input;
                                        vocabName2Slot = null;
                                        // For "extra:word" the part after the first ":" is stored,
                                        // then the part before it; "x:y" adds "y" and then "x",
                                        // and a line without ":" adds only itself.
                                        if (input.contains(":")) {
                                            vocabName2Slot = input.split(":", -1);
                                            vocabName = vocabName2Slot[1];
                                        }

                                        slotName = item.optString("name");
                                        // The lexicon name is the key into the map-file table, the
                                        // same lookup as in the first pass.
                                        ArrayList<String> vocabNames = vocabName2SlotMap_.get(slotName);
                                        if (vocabNames == null || vocabNames.size() <= 0) {
                                            vocabNames = new ArrayList();
                                            vocabNames.add(slotName);
                                        }

                                        for (String realName : vocabNames) {
                                            if (vocabs.get(realName) == null) {
                                                vocabs.put(realName, new ArrayList());
                                            }

                                            if (!TextUtils.isEmpty(vocabName)) {
                                                vocabs.get(realName).add(vocabName);
                                            }
                                            if (vocabName2Slot != null && !TextUtils.isEmpty(vocabName2Slot[0])) {
                                                vocabs.get(realName).add(vocabName2Slot[0]);
                                            }
                                        }
                                    } else {
                                        Logger.logDebugObjects(TAG, "nil data, skip");
                                    }
                                }

                                Logger.logSampledDefault(Logger.getCallerTag(), TAG, "vocabs = ", vocabs.toString());
                                Logger.logSampledDefault(Logger.getCallerTag(), TAG, "------------------ lexicon2");
                            } catch (Exception e) {
                                AIJavaException.printException(e);
                            } finally {
                                if (br != null) {
                                    try {
                                        br.close();
                                    } catch (IOException e) {
                                        AIJavaException.printException(e);
                                    }
                                }

                                if (isr != null) {
                                    try {
                                        isr.close();
                                    } catch (IOException e) {
                                        AIJavaException.printException(e);
                                    }
                                }

                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                        AIJavaException.printException(e);
                                    }
                                }
                            }
                        } else {
                            Logger.logDebugObjects(TAG, path, "open failed file not exist");
                        }
                    }

                    Logger.logDebugObjects(TAG, "------------------------do lexicons 2");
                }
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
        }

        // drop the hard-coded vocabs that no skill maps to
        for (String s : vocabsState.keySet()) {
            // Removal is by key, so words a lexicon added under an unflagged hard-coded key are
            // removed with it. Slot-name aliases are not keys in vocabsState, so they are not
            // pruned unless they share a hard-coded name.
            if (!vocabsState.get(s)) {
                vocabs.remove(s);
            }
        }

        return vocabs;
    }
}
