/*
 * Keeps the device's wakeup words in one shared store, loads them from pickup-specific
 * configuration and local key storage, and answers wakeup lookups by pinyin. WordInitializer fills
 * the store and sets the support flag, WordChanger applies add, update, remove and clear edits and
 * persists them, and WakeupResultFactory turns a detected pinyin into a WakeupResult with a
 * greeting. All three inner classes share wakeupWords, wordStatus and the pickup fields of the
 * outer object. Every public mutator first checks mIsSupport. In incremental mode a
 * PriorityWakeupWord store is used and nothing is persisted or synced.
 */
package app.wakeup.controller;

import android.text.TextUtils;

import com.quavador.dds.libwakeup.bean.CustomGreeting;
import com.quavador.dds.libwakeup.bean.WakeupResult;
import com.quavador.dds.libwakeup.bean.WakeupWord;
import com.quavador.dds.libwakeup.bean.WakeupWordIntent;
import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.AIGsonUtil;
import com.quavador.libbase.export.bean.GlobalConfig;
import com.quavador.libcomm.bean.wakeup.WordBean;
import com.quavador.libcomm.business.call.WakeupCallUtil;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.WakeupTopicUtil;

import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import app.config2.ConfigManager;
import app.prefs.LogTags;
import app.wakeup.increment.PriorityWakeupWord;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责唤醒词的处理更新
 * - 数据保存
 * - 数据加载
 * - 保存保持一致性
 *      -- 进入加载数据 进行初始化
 *      -- 有数据更新的地方都做一次同步
 *      -- 初始化后做一次数据同步
 */
public class WakeupWordProxy {
    /**
     * Replaced with an increment-specific tag by the incremental constructor.
     */
    public String logTag = LogTags.withWakeupTag("WordProxy");
    /**
     * Shared store read and written by all three inner classes; the incremental constructor swaps
     * in a PriorityWakeupWord before initialization, so loading targets the right store.
     */
    public WakeupWord wakeupWords;
    /**
     * Overwritten by loadPickup during construction; afterwards only setPickup changes it, and
     * every config path lookup is keyed by it.
     */
    public String mPickup = "near";
    /**
     * Set by loadHardwareConfig from the global config for the current pickup; every public
     * mutator returns early while it is false.
     */
    public boolean mIsSupport = false;
    public int mHw = 0;
    /**
     * Enable flags keyed by word type names such as "major" or "interrupt", filled by
     * initWakeupStatus and consulted by buildWakeupResult before a result is built.
     */
    public Map<String, Boolean> wordStatus;
    public BusClient busClient;
    /**
     * Source of the index used when a word has several greetings.
     */
    public Random random;
    public WordChanger changer;
    public WordInitializer initializer;
    public WakeupResultFactory resultFactory;
    /**
     * When true, loading from local storage, persisting and syncing are all skipped, so edits live
     * only in memory.
     */
    public boolean incremental = false;

    /**
     * Delegates with incremental off, so the plain WakeupWord store and local persistence are
     * used.
     */
    public WakeupWordProxy(BusClient busClient) {
        this(busClient, false);
    }

    /**
     * 构造函数
     * @param busClient  busClient
     * @param incremental 是否增量语法接口
     */
    public WakeupWordProxy(BusClient busClient, boolean incremental) {
        // The helpers and wordStatus must exist before initializer.initialize runs, because
        // initialization writes into wakeupWords and wordStatus.
        this.wakeupWords = new WakeupWord();
        this.initializer = new WordInitializer();
        this.changer = new WordChanger();
        this.resultFactory = new WakeupResultFactory();
        this.wordStatus = new Hashtable<>();
        this.random = new Random();
        this.incremental = incremental;
        if (incremental) {
            logTag = LogTags.withWakeupTag("increment_WordProxy");
            wakeupWords = new PriorityWakeupWord();
        }
        this.busClient = busClient;
        // Initialization reads the pickup and sets mIsSupport; when support is off, no words are
        // loaded and wordStatus stays empty, and the dump then lists whatever the store starts
        // with.
        initializer.initialize();
        dumpWords();
    }

    /**
     * 更新唤醒词
     * @param data add, update ,remove, clear 类型的唤醒word json
     */
    public void updateWords(String type, String whichWord, String data) {
        if (!mIsSupport) {
            Logger.logFatalObjects(logTag, "Not enable wakeup, not support set wakeupword!");
            return;
        }
        Logger.logDebugObjects(logTag, "type = " + type + ", whichWord = " + whichWord + ", data = " + data);
        // The shape of data picks the branch: a JSON array is applied through changeWord with
        // saving on, a single object becomes the minor word whatever type says, and with no usable
        // data only type "clear" acts. Example: type "add", whichWord "MAIN", data "[{...}]" adds
        // the parsed beans to the main words.
        if (!TextUtils.isEmpty(data) && data.startsWith("[")) {
            List<WordBean> wordBeans = AIGsonUtil.getInstance().jsonToList(data, WordBean.class);
            if (wordBeans != null) {
                changer.changeWord(type, whichWord, wordBeans, true);
            }
        } else if (!TextUtils.isEmpty(data) && data.startsWith("{")) {
            WordBean focusWord = AIGsonUtil.getInstance().jsonToBean(data, WordBean.class);
            // The object form ignores type and always edits, and so saves, the minor category.
            wakeupWords.setMinorWord(focusWord);
            whichWord = "MINOR";
        } else if (TextUtils.equals("clear", type)) {
            changer.changeWord(type, whichWord, null, true);
        }
        // The edited category is persisted before syncWords runs, because syncWords rebuilds the
        // in-memory minor words from storage and would otherwise discard an unsaved minor edit.
        if (!incremental) {
            changer.saveWordType(whichWord);
            initializer.syncWords();
        }
        dumpWords();
    }

    /**
     * 获取所有的唤醒词集合
     * @return 唤醒词集合
     */
    public Collection<WordBean> getWordBeans(){
        // Returns null when wakeup is unsupported, otherwise the values of the combined
        // pinyin-keyed map.
        if (!mIsSupport) {
            Logger.logFatalObjects(logTag, "Not enable wakeup, not support set wakeupword!");
            return null;
        }
        return initializer.getWakeupWordBeans();
    }

    /**
     * 释放资源
     */
    public void release() {
        // initializer is not cleared; any later call that reaches wakeupWords, changer or
        // resultFactory dereferences null.
        busClient = null;
        wakeupWords = null;
        changer =  null;
        wordStatus = null;
        resultFactory = null;
    }

    /**
     * 更新意图
     * 意图的key格式为 操作_唤醒词类型, 如 ADD_MAIN
     * @param data 更新唤醒词的意图的json字符串
     */
    public void updateIntents(String data) {
        // Only a JSON array of intents is applied; anything else leaves the words unchanged and
        // just logs a dump.
        if (!mIsSupport) {
            Logger.logFatalObjects(logTag, "Not enable wakeup, not support set wakeupword!");
            return;
        }
        if (!TextUtils.isEmpty(data) && data.startsWith("[")) {
            List<WakeupWordIntent> intents = AIGsonUtil.getInstance().jsonToList(data, WakeupWordIntent.class);
            if (intents != null) {
                // One intent list can touch several categories, so every category is persisted
                // afterwards rather than only the ones named in the keys.
                changer.applyWakeupIntents(intents);
                if (!incremental) {
                    changer.saveAllWords();
                    initializer.syncWords();
                }
            }
        }
        dumpWords();
    }

    /**
     * 根据拼音返回唤醒词类型
     * @param pinyin 唤醒词的拼音
     * @return 唤醒词类型
     */
    public String getWordType(String pinyin) {
        // Null when the pinyin is empty or not in the combined word map.
        return resultFactory.getWordType(pinyin);
    }

    /**
     * 更新设备类型
     *
     * @param pickup 拾音类型, 如 near
     * @return 是否更新成功
     */
    public boolean setPickup(String pickup) {
        // Checks run in this order: empty input, unchanged value, then support. mIsSupport still
        // reflects the current pickup here, so the switch is refused whenever the current pickup
        // has wakeup disabled.
        if (TextUtils.isEmpty(pickup)) {
            return false;
        }
        Logger.logDebugObjects(logTag, "setPickup = " + pickup);
        if (TextUtils.equals(this.mPickup, pickup)) {
            Logger.logInfoObjects(logTag, "pickup not change...");
            return false;
        }
        if (!mIsSupport) {
            Logger.logFatalObjects(logTag, "Not enable wakeup, not support set wakeupword!");
            return false;
        }
        this.mPickup = pickup;
        // Re-evaluates mIsSupport and the mic type for the new pickup and reloads the words, since
        // config word lists are pickup-specific.
        initializer.reloadConfig();
        return true;
    }

    /**
     * 根据拼音返回唤醒结果
     * @param pinyin 唤醒词的拼音
     * @return 唤醒结果
     */
    public WakeupResult getWakeupResult(String pinyin) {
        // Null when the pinyin is empty, unknown, or its word type has been disabled.
        return resultFactory.buildWakeupResult(pinyin);
    }

    /**
     * 优化唤醒问候语
     * @param wakeupResult 唤醒结果(包括唤醒词、问候语)
     * @return 优化过问候语的唤醒结果
     */
    public WakeupResult applyCustomGreeting(WakeupResult wakeupResult) {
        if (!mIsSupport) {
            Logger.logFatalObjects(logTag, "Not enable wakeup, not support set wakeupword!");
            return null;
        }
        return resultFactory.applyCustomGreeting(wakeupResult);
    }

    /**
     * 设置唤醒词的状态
     * @param target 目标词，如 mainword，minorword
     * @param enable 为 open 时开启该类型唤醒词
     */
    public void setWakeupWordStatus(String target, String enable) {
        if (!mIsSupport) {
            Logger.logFatalObjects(logTag, "Not enable wakeup, not support set wakeupword!");
            return;
        }
        Logger.logDebugObjects(logTag, "setWakeupWordStatus target = " + target + ", enable = " + enable);
        // The config name is mapped to a type key, and only the exact string "open" enables it.
        // Example: ("commandword", "close") stores command = false, after which buildWakeupResult
        // returns null for every command word.
        String wordType = toWordType(target);
        if (wordType == null) {
            Logger.logFatalObjects(logTag, "setWakeupWordStatus unknown target = " + target);
            return;
        }
        wordStatus.put(wordType, enable.equals("open"));
    }

    /**
     * 更新当前语法优选开关状态
     * 只针对增量语法接口
     * @param param 包含 priority_state 优选状态 和 priority_value 优选等级
     */
    public void updatePriority(JSONObject param) {
        // Not gated by mIsSupport. optBoolean falls back to false and optString to an empty string
        // when a field is absent, and stores other than PriorityWakeupWord ignore the call.
        Logger.logDebugObjects(logTag, "updatePriorityEnable", param.toString());
        boolean state = param.optBoolean("priority_state");
        String value = param.optString("priority_value");

        if (wakeupWords instanceof PriorityWakeupWord && wakeupWords != null) {
            ((PriorityWakeupWord) wakeupWords).setPriorityEnable(state, value);
        }
    }

    /**
     * 将唤醒词配置名转换为唤醒词类型
     * @param openwakeupword 唤醒词配置名, 如 mainword
     * @return 唤醒词类型, 未知时为 null
     */
    private String toWordType(String openwakeupword) {
        String wordType = null;
        // The results match the keys written by initWakeupStatus; note that "shortcutword" maps to
        // "interrupt".
        switch (openwakeupword) {
            case "mainword":
                wordType = "major";
                break;
            case "minorword":
                wordType = "minor";
                break;
            case "commandword":
                wordType = "command";
                break;
            case "shortcutword":
                wordType = "interrupt";
                break;
            case "quickstartword":
                wordType = "quickstart";
                break;
        }
        return wordType;
    }

    /**
     * 格式化输出唤醒词信息
     * @return 输出内容
     */
    public String dumpWords() {
        // Sums the sizes of the six categories and skips any that are null; the returned text is
        // the same as the logged text. Example: two main words, one minor word and empty other
        // categories give wordCount = 3.
        int wordCount = 0;
        StringBuilder builder = new StringBuilder(" ");
        builder.append("\r\n");
        builder.append("++++++++++++++++++++++");
        if (wakeupWords.getMainWords() != null) {
            wordCount += wakeupWords.getMainWords().size();
            builder.append("\r\nmainWord = ");
            builder.append(wakeupWords.getMainWords().toString());
        }
        if (wakeupWords.getMinorWords() != null) {
            wordCount += wakeupWords.getMinorWords().size();
            builder.append("\r\nminorWords = ");
            builder.append(wakeupWords.getMinorWords().toString());
        }
        if (wakeupWords.getFixWords() != null) {
            wordCount += wakeupWords.getFixWords().size();
            builder.append("\r\nfixWords = ");
            builder.append(wakeupWords.getFixWords().toString());
        }
        if (wakeupWords.getCmdWords() != null) {
            wordCount += wakeupWords.getCmdWords().size();
            builder.append("\r\ncmdWords = ");
            builder.append(wakeupWords.getCmdWords().toString());
        }
        if (wakeupWords.getShadowWords() != null) {
            wordCount += wakeupWords.getShadowWords().size();
            builder.append("\r\nshadowWords = ");
            builder.append(wakeupWords.getShadowWords().toString());
        }
        if (wakeupWords.getQuickstartWords() != null) {
            wordCount += wakeupWords.getQuickstartWords().size();
            builder.append("\r\nquickstartWords = ");
            builder.append(wakeupWords.getQuickstartWords().toString());
        }
        builder.append("\r\nwordCount = ");
        builder.append(wordCount);
        builder.append("\r\n");
        builder.append("---------------------");
        Logger.logInfoObjects(logTag, builder.toString());
        return builder.toString();
    }

    /**
     * 初始化唤醒词的数据
     */
    private class WordInitializer {
        /**
         * loadPickup must run before loadHardwareConfig, because the support flag and mic type are
         * looked up by mPickup. Word loading and status setup happen only when the pickup supports
         * wakeup.
         */
        private void initialize() {
            loadPickup();
            loadHardwareConfig();
            if (mIsSupport) {
                if (!incremental) {
                    loadLocalWords();
                    syncWords();
                }
                initWakeupStatus();
            }
        }

        /**
         * 拾音类型变化后重新加载配置和词条
         */
        private void reloadConfig() {
            // Same as initialize minus loadPickup, because setPickup has already stored the new
            // pickup. It also re-enables every word type.
            loadHardwareConfig();
            if (mIsSupport) {
                if (!incremental) {
                    loadLocalWords();
                    syncWords();
                }
                initWakeupStatus();
            }
        }

        /**
         * Plain delegate to syncWords.
         */
        private void resyncWords() {
            syncWords();
        }

        /**
         * Parses an object of objects into WordBeans, forces each bean's type, and re-keys them by
         * the bean's own pinyin rather than the outer key. Example: {"a":{"pinyin":"ni hao"}} with
         * type "minor" gives {"ni hao":{..., "type":"minor"}}. Returns "" on empty input or any
         * exception.
         */
        private String convertLuaWords(String luaWordsJson, String type) {
            try {
                Map<String, WordBean> map = new HashMap<>();
                if (!TextUtils.isEmpty(luaWordsJson)) {
                    Map<String, Map<String, String>> wakeupWords = AIGsonUtil.getInstance().jsonToBean(luaWordsJson, Map.class);
                    if (wakeupWords != null) {
                        Set<String> wordsKeys = wakeupWords.keySet();
                        for (String str : wordsKeys) {
                            Map<String, String> tempWordMap = wakeupWords.get(str);
                            if (tempWordMap == null) {
                                continue;
                            }
                            String temp = AIGsonUtil.getInstance().toJson(tempWordMap);
                            WordBean wordBean = AIGsonUtil.getInstance().jsonToBean(temp, WordBean.class);
                            wordBean.setType(type);
                            map.put(wordBean.getPinyin(), wordBean);
                        }
                    }
                    String result = AIGsonUtil.getInstance().toJson(map);
                    Logger.logDebugObjects(logTag, "lua -> java = " + result);
                    return result;
                }
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
            return "";
        }

        /**
         * Wraps a single word object under its own pinyin after setting its type; returns "" when
         * the input is empty, has no pinyin, or fails to parse.
         */
        private String convertLuaJsonToMap(String luaWordsJson, String type) {
            if (!TextUtils.isEmpty(luaWordsJson)) {
                try {
                    JSONObject shortCutObj = new JSONObject(luaWordsJson);
                    shortCutObj.put("type", type);
                    String key = shortCutObj.optString("pinyin");
                    if (!TextUtils.isEmpty(key)) {
                        JSONObject templeJson = new JSONObject();
                        templeJson.put(key, shortCutObj);
                        String result = templeJson.toString();
                        Logger.logDebugObjects(logTag, "lua json -> map = " + result);
                        return result;
                    }
                } catch (JSONException e) {
                    AIJavaException.printException(e);
                }
            }
            return "";
        }

        /**
         * Reads the "majorword" array for the current pickup and adds it under "MAIN" with the add
         * flag (false), so existing entries are not handled as updates.
         */
        private void loadMainWords() {
            String keyWord;
            String mainWordStr = ConfigManager.getInstance().getConfigByPath("pickup", mPickup, "wakeup", "majorword");
            Logger.logDebugObjects(logTag, "mainWordStr = " + mainWordStr + " mPickup: " + mPickup);
            if(!TextUtils.isEmpty(mainWordStr) && mainWordStr.startsWith("[")) {
                List<WordBean> wordBeans = AIGsonUtil.getInstance().jsonToList(mainWordStr, WordBean.class);
                if (wordBeans != null) {
                    keyWord = "MAIN";
                    wakeupWords.addOrUpdateWord(keyWord, wordBeans, false);
                }
            }
        }

        /**
         * Same pattern for the pickup's "cmdword" array, stored under "COMMAND".
         */
        private void loadCmdWords() {
            String keyWord;
            String cmdWordStr = ConfigManager.getInstance().getConfigByPath("pickup", mPickup, "wakeup", "cmdword");
            Logger.logDebugObjects(logTag, "cmdWordStr = " + cmdWordStr + " mPickup: " + mPickup);
            if(!TextUtils.isEmpty(cmdWordStr) && cmdWordStr.startsWith("[")) {
                List<WordBean> wordBeans = AIGsonUtil.getInstance().jsonToList(cmdWordStr, WordBean.class);
                if (wordBeans != null) {
                    keyWord = "COMMAND";
                    wakeupWords.addOrUpdateWord(keyWord, wordBeans, false);
                }
            }
        }

        /**
         * 初始化唤醒词状态
         */
        private void initWakeupStatus() {
            // Turns every type on, which undoes earlier setWakeupWordStatus calls whenever
            // initialization or a pickup reload runs.
            wordStatus.put("major", true);
            wordStatus.put("minor", true);
            wordStatus.put("command", true);
            wordStatus.put("quickstart", true);
            wordStatus.put("shadow", true);
            wordStatus.put("interrupt", true);
        }


        /**
         * 加载当前拾音类型是否支持唤醒及麦克风类型
         */
        private void loadHardwareConfig() {
            // Support is false when no global config exists; the mic type comes from the player
            // config for the same pickup.
            GlobalConfig info = ConfigManager.getInstance().getGlobalConfig();
            mIsSupport = info != null && info.isPickupEnable(mPickup);
            mHw = PlayerConfig.getInstance().getMicTypeWithUserConfig(mPickup);

            Logger.logDebugObjects(logTag, "initHw : mIsSupport = " + mIsSupport);
            Logger.logDebugObjects(logTag, "initHw : mHw = " + mHw);
        }

        public int getWordSize() {
            return wakeupWords.getWordSize();
        }

        /**
         * 从配置文件中加载配置
         */
        private void loadPickup() {
            // Falls back to "near" when no global config is available.
            GlobalConfig info = ConfigManager.getInstance().getGlobalConfig();
            mPickup = info != null ? info.getPickupStr() : "near";
            Logger.logDebugObjects(logTag, "initPickup : mPickup = " + mPickup);
        }

        /**
         * 从本地存储中加载本地词条
         */
        private void loadLocalWords() {
            if (incremental) {
                return;
            }
            // The three categories are cleared first so the stored snapshot replaces, rather than
            // merges with, what is in memory; an empty stored key leaves that category empty.
            wakeupWords.getWakeupWords("MAIN").clear();
            wakeupWords.getWakeupWords("MINOR").clear();
            wakeupWords.getWakeupWords("QUICKSTART").clear();
            String mainWordsJson = LocalKeysStore.getInstance().getString("/local_keys/wakeup_mainword");
            String focusWordsJson = LocalKeysStore.getInstance().getString("/local_keys/wakeup_minorword");
            String quickstartWordsJson = LocalKeysStore.getInstance().getString("/local_keys/wakeup_quickstart");
            Logger.logDebugObjects(logTag, "initWord() mainWord: " + mainWordsJson);
            Logger.logDebugObjects(logTag, "initWord() minorword: " + focusWordsJson);
            Logger.logDebugObjects(logTag, "initWord() quickstart: " + quickstartWordsJson);
            if (!TextUtils.isEmpty(mainWordsJson)) {
                Map<String, WordBean> wordBeanMap =  parseLocalWords(mainWordsJson);
                wakeupWords.setMainWords(wordBeanMap);
            }
            if (!TextUtils.isEmpty(focusWordsJson)) {
                Map<String, WordBean> wordBeanMap =  parseLocalWords(focusWordsJson);
                wakeupWords.setMinorWord(wordBeanMap);
            }
            if (!TextUtils.isEmpty(quickstartWordsJson)) {
                Map<String, WordBean> wordBeanMap =  parseLocalWords(quickstartWordsJson);
                wakeupWords.setQuickstartWords(wordBeanMap);
            }
            // Command words always come from the pickup config here, never from the stored
            // wakeup_cmdword key.
            loadCmdWords();
        }

        /**
         * 获取所有唤醒词
         * @return 唤醒词集合
         */
        public Collection<WordBean> getWakeupWordBeans() {
            // Every category is looked up through the combined map from getWakeupWordMaps, which
            // is also what findWord searches.
            return wakeupWords.getWakeupWordMaps().values();
        }

        /**
         * 解析持久化的词条信息
         * @param wordsJson 持久化的词条
         * @return map key为拼音
         */
        private Map<String, WordBean> parseLocalWords(String wordsJson) {
            // Stored format is an object keyed by pinyin; unlike convertLuaWords, the outer key is
            // kept as the map key. On a parse failure it returns whatever was built so far,
            // possibly empty, but never null.
            Logger.logDebugObjects(logTag, "executeLocalJsonToMap = " + wordsJson);
            Map<String, WordBean> wordBeanMap = new HashMap<>();
            try {
                Map<String, Map<String, String>> wakeupWords = AIGsonUtil.getInstance().jsonToBean(wordsJson, Map.class);
                if (wakeupWords != null) {
                    Set<String> wordsKeys = wakeupWords.keySet();
                    for (String pinyin : wordsKeys) {
                        Map<String, String> tempWordMap = wakeupWords.get(pinyin);
                        if (tempWordMap == null) {
                            continue;
                        }
                        String temp = AIGsonUtil.getInstance().toJson(tempWordMap);
                        WordBean wordBean = AIGsonUtil.getInstance().jsonToBean(temp,WordBean.class);
                        wordBeanMap.put(pinyin, wordBean);
                    }
                }
            } catch (Exception e) {
                AIJavaException.printException(e);
            }
            return wordBeanMap;
        }

        /**
         * 同步唤醒词
         * 主唤醒词或命令词为空时从配置加载, 保存主唤醒词,
         * 并为没有问候语的副唤醒词补上主唤醒词的问候语
         */
        public void syncWords() {
            if (incremental) {
                return;
            }
            String mainWordStr;
            // Config is only a fallback: main and command words are reloaded from the pickup
            // config only when the category is null or empty.
            if (wakeupWords.getMainWords() == null || wakeupWords.getMainWords().size() <= 0) {
                loadMainWords();
            }
            if (wakeupWords.getCmdWords() == null || wakeupWords.getCmdWords().size() <= 0) {
                loadCmdWords();
            }
            mainWordStr = wakeupWords.getMainWordsStr();
            Logger.logDebugObjects(logTag, "mainWordStr = " + mainWordStr);
            // The main words are written under wakeup_word, a different key from the
            // wakeup_mainword key that holds the persisted main map.
            LocalKeysStore.getInstance().saveKey("/local_keys/wakeup_word", mainWordStr);

            // Minor words are read back from storage, not memory. Each one without a greeting
            // takes the greeting array of the first main word, in map iteration order, that has a
            // non-empty greeting. Example: stored minor "xiao le" has no greeting and main "ni
            // hao" has ["hi"], so the minor word gets ["hi"]; with no such main word it gets null.
            String minorWordsJson = LocalKeysStore.getInstance().getString("/local_keys/wakeup_minorword");
            if (!TextUtils.isEmpty(minorWordsJson)) {
                Map<String, WordBean> minorWord = parseLocalWords(minorWordsJson);
                Set<String> minorWordKeySets = minorWord.keySet();
                for (String key : minorWordKeySets) {
                    WordBean wordBean = minorWord.get(key);
                    if (!(wordBean.getGreeting() == null || wordBean.getGreeting().length() == 0)) {
                        continue;
                    }
                    JSONArray greetingWords = null;
                    Set<String> mainWordKeys = wakeupWords.getMainWords().keySet();
                    for (String mainWordKey : mainWordKeys) {
                        WordBean mainWordBean = wakeupWords.getMainWords().get(mainWordKey);
                        if (mainWordBean.getGreeting() == null || mainWordBean.getGreeting().length() <= 0) {
                            continue;
                        }
                        greetingWords = mainWordBean.getGreeting();
                        break;
                    }
                    wordBean.setGreeting(greetingWords);
                }
                // The stored, greeting-filled copy replaces the in-memory minor words.
                wakeupWords.setMinorWord(minorWord);
            }
        }
    }

    /**
     * 唤醒词变化应用服务
     */
    private class WordChanger {
        /**
         * 应用唤醒词修改意图到唤醒对象中去
         * @param wakeupWordChanges 唤醒词修改的列表
         */
        private void applyWakeupIntents(List<WakeupWordIntent> wakeupWordChanges) {
            // flag makes the empty-store check run once per batch, at the first ADD_MAIN intent.
            // When the stored main words are empty or "{}", the in-memory main words, which may be
            // config defaults, are cleared so the added words replace them.
            boolean flag = false;
            for (WakeupWordIntent wakeupWordChange : wakeupWordChanges) {
                // Keys look like "ADD_MAIN": the part before "_" is the operation, lowercased, and
                // the part after it is the category, used as given.
                String[] originValue = wakeupWordChange.getKey().split("_");
                originValue[0] = originValue[0].toLowerCase();
                if (TextUtils.equals(originValue[0], "add") && TextUtils.equals(originValue[1], "MAIN") && !flag) {
                    flag = true;
                    String wakeupMajorItem__ = LocalKeysStore.getInstance().getString("/local_keys/wakeup_mainword");
                    if (TextUtils.isEmpty(wakeupMajorItem__) || TextUtils.equals(wakeupMajorItem__, "{}")) {
                        wakeupWords.clear(originValue[1]);
                    }
                }
                // shouldSave is false because the empty-store check for main words was already
                // done above for this batch.
                changeWord(originValue[0], originValue[1], wakeupWordChange.getValue(), false);
            }
        }

        /**
         * add、update、remove、clear
         * @param type        类型
         * @param whichWord   哪种唤醒词
         * @param changedWord 改变的唤醒词
         */
        private void changeWord(String type, String whichWord, List<WordBean> changedWord, boolean shouldSave) {
            // The operation is compared in lower case, so "ADD" and "add" behave alike; whichWord
            // is case-sensitive.
            String lowType = type.toLowerCase();
            Logger.logDebugObjects(logTag, "changeWord " +
                    "type = " + lowType
                    + ", whichWord = " + whichWord
                    + ", wordBeans = " + ((changedWord != null) ? changedWord.toString() : "null"));
            switch (lowType) {
                case "add":
                    //clear + add 类型用传入whichword add ，
                    if (TextUtils.equals(whichWord, "MAIN") && shouldSave) {
                        String wakeupMajorItem_ = LocalKeysStore.getInstance().getString("/local_keys/wakeup_mainword");
                        if (TextUtils.isEmpty(wakeupMajorItem_) || TextUtils.equals(wakeupMajorItem_, "{}")) {
                            wakeupWords.clear(whichWord);
                        }
                    }
                    // Add and update differ only in the last flag passed to addOrUpdateWord.
                    wakeupWords.addOrUpdateWord(whichWord, changedWord, false);
                    break;
                case "update":
                    wakeupWords.addOrUpdateWord(whichWord, changedWord, true);
                    break;
                case "remove":
                    wakeupWords.removeWord(whichWord, changedWord);
                    break;
                case "clear":
                    wakeupWords.clear(whichWord);
                    break;
                // Unknown operations change nothing.
                default:
                    break;
            }
        }

        /**
         * 保存所有类型的唤醒词到文件， 并且刷新LDM
         */
        private void saveAllWords() {
            // Each call persists independently. MAIN, MINOR and QUICKSTART each publish a bus
            // update, so a full save publishes three times.
            saveWordType("MAIN");
            saveWordType("MINOR");
            saveWordType("COMMAND");
            saveWordType("SHORTCUT");
            saveWordType("SHADOW");
            saveWordType("QUICKSTART");
        }

        /**
         * 保存指定类型的唤醒词到本地,
         * 主唤醒词、副唤醒词、快捷唤醒词同时通知LDM更新
         */
        private void saveWordType(String whichWord) {
            if (incremental) {
                return;
            }
            String key = "";
            boolean shouldSync = false;
            Map<String, WordBean> wordBeanMap = null;
            // Maps a category to its storage key and source map; only MAIN, MINOR and QUICKSTART
            // pass shouldSync = true to persistKey. Any category without a case leaves the map
            // null and ends in the error log.
            switch (whichWord) {
                case "MAIN":
                    key = "/local_keys/wakeup_mainword";
                    shouldSync = true;
                    wordBeanMap = wakeupWords.getMainWords();
                    break;
                case "MINOR":
                    key = "/local_keys/wakeup_minorword";
                    shouldSync = true;
                    wordBeanMap = wakeupWords.getMinorWords();
                    break;
                case "COMMAND":
                    key = "/local_keys/wakeup_cmdword";
                    wordBeanMap = wakeupWords.getCmdWords();
                    break;
                case "SHORTCUT":
                    key = "/local_keys/wakeup_cmd_fixword";
                    wordBeanMap = wakeupWords.getFixWords();
                    break;
                case "QUICKSTART":
                    key = "/local_keys/wakeup_quickstart";
                    shouldSync = true;
                    wordBeanMap = wakeupWords.getQuickstartWords();
                    break;
                default:
                    break;
            }
            if (wordBeanMap != null) {
                // The whole category map is serialized, so the stored value is a full snapshot
                // keyed by pinyin, the format parseLocalWords reads.
                String wordStr = AIGsonUtil.getInstance().toJson(wordBeanMap);
                Logger.logInfoObjects(logTag, "needSave " + whichWord + " -> " + wordStr);
                LocalKeysStore.getInstance().saveKey(key, wordStr, shouldSync);
                if (TextUtils.equals(whichWord, "MAIN") ||
                        TextUtils.equals(whichWord, "MINOR") ||
                        TextUtils.equals(whichWord, "QUICKSTART")) {
                    if (TextUtils.equals(whichWord, "MAIN")) {
                        // The main words are also written through saveKey to the same key as
                        // persistKey.
                        LocalKeysStore.getInstance().saveKey("/local_keys/wakeup_mainword", wordStr);
                    }
                    // Tells bus listeners that the main, minor or quickstart word set changed.
                    WakeupTopicUtil.publishUpdateLdmWkupWords(busClient);
                }

            } else {
                Logger.logFatalObjects(logTag, "change word error, wordList is null...");
            }
        }

    }

    /**
     * 唤醒结果构造工厂
     */
    private class WakeupResultFactory {

        /**
         * 根据拼音返回唤醒词类型
         * @param pinyin 唤醒词的拼音
         * @return 唤醒词类型
         */
        private String getWordType(String pinyin) {
            // Returns the stored type, such as "minor", without the remapping that
            // buildWakeupResult applies.
            WordBean wordBean = findWord(pinyin);
            if (wordBean == null) {
                Logger.logFatalObjects(logTag, "getWakeupResult wordBean is null, return...");
                return null;
            }
            return wordBean.getType();
        }

        /**
         * 根据拼音返回唤醒结果
         * @param pinyin 唤醒词的拼音
         * @return 唤醒结果
         */
        private WakeupResult buildWakeupResult(String pinyin) {
            // A minor word is reported with type "major" and the isminor flag set. Example: a
            // minor word with greetings ["a","b"] gives type "major", isminor true, and one of the
            // two greetings.
            WordBean wordBean = findWord(pinyin);
            if (wordBean == null) {
                Logger.logFatalObjects(logTag, "getWakeupResult wordBean is null, return...");
                return null;
            }
            String type = wordBean.getType();
            // The flag is looked up by the bean's own type, so a disabled category yields null
            // even though the word exists.
            boolean status = wordStatus.get(type);
            if (!status) {
                Logger.logFatalObjects(logTag, type + " -> getWakeupResult is null, return..."); //当前唤醒词类型已关闭
                return null;
            }
            WakeupResult wakeupResult = new WakeupResult();
            if (TextUtils.equals(type, "minor")) {
                wakeupResult.setIsminor(true);
                type = "major";
            }
            wakeupResult.setPinyin(pinyin);
            wakeupResult.setAction(wordBean.getAction());
            wakeupResult.setWord(wordBean.getName());
            wakeupResult.setGreeting(pickGreeting(wordBean.getGreeting()));
            wakeupResult.setType(type);
            wakeupResult.setPriority(wordBean.getPriority());
            return wakeupResult;
        }

        /**
         * 根据唤醒词拼音获取唤醒词对象
         * @param pinyin 唤醒词拼音
         * @return 唤醒词对象
         */
        private WordBean findWord(String pinyin) {
            Logger.logDebugObjects(logTag, "getWakeupResult pinyin = " + pinyin);
            if (TextUtils.isEmpty(pinyin)) {
                Logger.logFatalObjects(logTag, "getWakeupResult pinyin is null, return...");
                return null;
            }
            // Searches the combined map across all categories, keyed by pinyin.
            return wakeupWords.getWakeupWordMaps().get(pinyin);
        }

        /**
         * 根据传入的问候语信息获取一句问候语的内容
         * @param array 问候数组
         * @return 问候语内容
         */
        private String pickGreeting(JSONArray array) {
            String str = "";
            // A null or empty array gives "". A single entry skips the random draw; otherwise
            // nextInt(size) picks an index uniformly, e.g. 0 to 2 for three greetings.
            if (array != null && array.length() > 0) {
                int size = array.length();
                if (size == 1) {
                    str = array.optString(0);
                } else {
                    int num = random.nextInt(size);
                    str = array.optString(num);
                }
            }
            return str;
        }

        /**
         * 根据当前对象生成的结果获取更改后的问候语
         * @param wakeupResult 唤醒的结果对象
         * @return 更新问候语后的唤醒结果
         */
        private WakeupResult applyCustomGreeting(WakeupResult wakeupResult) {
            // When the config flag is true the result is returned unchanged. Otherwise the result
            // is sent as JSON over the bus; a non-empty reply replaces its greeting, and an empty
            // reply keeps the one already picked.
            Boolean no_custom_greeting = PlayerConfig.getInstance().getBooleanConfig("WAKEUP_DISABLE_CUSTOM_GREETING");
            //是否禁用定制问候语
            if (no_custom_greeting) {
                /*禁用定制问候语后直接返回问候语*/
                return wakeupResult;
            } else {
                /*允许定制问候语后通过口令映射获取问候语，若未配置在返回已配置问候语*/
                String resultThing = AIGsonUtil.getInstance().toJson(wakeupResult);
                String callResult = WakeupCallUtil.callCustomGreeting(busClient, resultThing);
                if (!TextUtils.isEmpty(callResult)) {
                    CustomGreeting greeting = AIGsonUtil.getInstance().jsonToBean(callResult, CustomGreeting.class);
                    wakeupResult.setGreeting(greeting.getGreeting());
                }
                return wakeupResult;
            }
        }
    }
}
