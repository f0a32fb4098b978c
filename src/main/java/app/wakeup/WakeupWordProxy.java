/*
 * Translates wakeup-word management calls into messages published on a DDS bus client, and reads
 * the current words back from LocalKeysStore. Each mutating method requires DDS init status 2,
 * then turns its input into JSON. It does this through WakeupBuilderFactory or
 * WakeupIntentSerializer, or by hand in the deprecated array methods. It then logs the JSON and
 * passes it, with an action such as "add", "update", "remove" or "clear", to the WakeupTopicUtil
 * publisher for that word category. For command and shortcut words, the first word's increment
 * flag picks both an increment builder type and the publisher flag. The only stored state is the
 * wakeup callback, which turns greeting recognition payloads into RPC results. Reads need only a
 * nonzero status.
 */
package app.wakeup;

import android.text.TextUtils;

import app.bus2.Logger;
import app.costtime.LocalKeysStore;
import sdk.common.bus.helper.StringUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.agent.wakeup.WakeupCallback;
import com.quavador.dui.dds.agent.wakeup.word.WakeupType;
import com.quavador.dui.dds.agent.wakeup.word.WakeupWord;
import com.quavador.dui.dds.agent.wakeup.word.WakeupWordIntent;
import com.quavador.dui.dds.exceptions.DDSNotInitCompleteException;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.WakeupTopicUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 唤醒词管理
 */
@SuppressWarnings("unused")
public class WakeupWordProxy {
    /**
     * Tag passed to every Logger call in this class.
     */
    public static final String TAG = "WakeupWordProxy";
    /**
     * Stays null until setWakeupCallback is called; while it is null, getGreetingRecResult returns
     * null without logging or touching its argument.
     */
    public WakeupCallback wakeupCallback;

    /**
     * 更新唤醒词
     *
     * @param wakeupWordIntents 唤醒词对象
     */
    public void updateWakeupWords(List<WakeupWordIntent> wakeupWordIntents) throws DDSNotInitCompleteException {
        // The init check runs before serialization, so when the status is not 2 the caller gets
        // DDSNotInitCompleteException and nothing is built, logged or published.
        ensureInitialized();
        JSONArray jsonArray = WakeupIntentSerializer.intentsToJson(wakeupWordIntents);
        Logger.logWarn(TAG, "updateWakeupWords input =", jsonArray.toString());
        // An empty array is not published, so passing an empty list leaves the bus untouched
        // rather than clearing the words.
        if (jsonArray.length() > 0) {
            // The bus client is fetched from the DDS agent at publish time, not cached in this
            // class.
            WakeupTopicUtil.publishStickyUpdateWakeupword(DDS.getInstance().getAgent().getBusClient(), jsonArray);
        }
    }

    public void updateMinorWakeupWord(WakeupWord wakeupWord) throws DDSNotInitCompleteException {
        ensureInitialized();
        // build can return null here, which both the log line and the check below handle; a null
        // result means nothing is published.
        JSONObject jsonObject = WakeupBuilderFactory.createBuilder("updateMinorWakeupWord", WakeupType.UPDATE_MINOR).toJson(wakeupWord);
        Logger.logWarn(TAG, "updateMinorWakeupWord input =", jsonObject != null ? jsonObject.toString() : "null");
        if (jsonObject != null) {
            WakeupTopicUtil.publishStickyRenameMinorWord(DDS.getInstance().getAgent().getBusClient(), jsonObject);
        }
    }

    public void setWakeupCallback(WakeupCallback callback) {
        // Replaces any earlier callback; passing null makes every later getGreetingRecResult call
        // return null.
        wakeupCallback = callback;
    }

    public BusClient.RPCResult getGreetingRecResult(JSONObject object) {
        // Stays null, meaning no RPC reply, when no callback is set or when the callback returns
        // null.
        BusClient.RPCResult result = null;
        if (wakeupCallback != null) {
            // The payload is dereferenced only inside this branch, so a null object throws
            // NullPointerException only when a callback is set.
            Logger.logUserOutput(TAG, "getGreetingRecResult result =", object.toString());
            JSONObject output = wakeupCallback.onWakeup(object);
            Logger.logWarn(TAG, "getGreetingRecResult input =", output != null ? output.toString() : "null");
            if (output != null) {
                // The callback's JSON is sent back as its string form; for example, an output of
                // {"a":1} becomes an RPCResult carrying the text {"a":1}.
                result = new BusClient.RPCResult(output.toString());
            }
        }
        return result;
    }

    public void enableIncrementPriority(String word) throws DDSNotInitCompleteException {
        ensureInitialized();
        // Enable and disable share one publisher and differ only in the boolean: true here and
        // false in disableIncrementPriority. The word is passed through unchanged.
        WakeupTopicUtil.publishIncrementWakeupPriorityEnable(DDS.getInstance().getAgent().getBusClient(), true, word);
    }

    public void disableIncrementPriority(String word) throws DDSNotInitCompleteException {
        ensureInitialized();
        WakeupTopicUtil.publishIncrementWakeupPriorityEnable(DDS.getInstance().getAgent().getBusClient(), false, word);
    }

    public void interruptIncrementWakeup() throws DDSNotInitCompleteException {
        ensureInitialized();
        // The three clear methods share one publisher and differ only in the second argument:
        // "interrupt" here, null in clearIncrementWakeup and "command" in
        // clearCommandIncrementWakeup.
        WakeupTopicUtil.publishStickyClearIncrementWakeup(DDS.getInstance().getAgent().getBusClient(), "interrupt");
    }

    public void clearIncrementWakeup() throws DDSNotInitCompleteException {
        ensureInitialized();
        WakeupTopicUtil.publishStickyClearIncrementWakeup(DDS.getInstance().getAgent().getBusClient(), null);
    }

    public void clearCommandIncrementWakeup() throws DDSNotInitCompleteException {
        ensureInitialized();
        WakeupTopicUtil.publishStickyClearIncrementWakeup(DDS.getInstance().getAgent().getBusClient(), "command");
    }


    /**
     * 添加主唤醒词
     *
     * @param wakeupWords 添加的唤醒词对象
     */
    public void addMainWakeupWords(List<WakeupWord> wakeupWords) throws DDSNotInitCompleteException {
        ensureInitialized();
        // Add, update and remove for main words differ only in builder type and action string, and
        // all use publishStickyUpdateMainword with the agent's bus client.
        JSONArray jsonArray = WakeupBuilderFactory.createBuilder("addMainWakeupWords", WakeupType.ADD_MAIN).toJsonArray(wakeupWords);
        Logger.logWarn(TAG, "addMainWakeupWords input =", jsonArray != null ? jsonArray.toString() : "null");
        // Only a non-empty result is published, so an empty input list sends nothing.
        if (jsonArray.length() > 0) {
            WakeupTopicUtil.publishStickyUpdateMainword(DDS.getInstance().getAgent().getBusClient(), jsonArray, "add");
        }
    }

    /**
     * 更新主唤醒词
     *
     * @param wakeupWords 更新的唤醒词对象
     */
    public void updateMainWakeupWords(List<WakeupWord> wakeupWords) throws DDSNotInitCompleteException {
        ensureInitialized();
        JSONArray jsonArray = WakeupBuilderFactory.createBuilder("updateMainWakeupWords", WakeupType.UPDATE_MAIN).toJsonArray(wakeupWords);
        Logger.logWarn(TAG, "updateMainWakeupWords input =", jsonArray != null ? jsonArray.toString() : "null");
        if (jsonArray.length() > 0) {
            WakeupTopicUtil.publishStickyUpdateMainword(DDS.getInstance().getAgent().getBusClient(), jsonArray, "update");
        }
    }

    /**
     * 移除主唤醒词
     *
     * @param wakeupWords 移除的唤醒词对象
     */
    public void removeMainWakeupWords(List<WakeupWord> wakeupWords) throws DDSNotInitCompleteException {
        ensureInitialized();
        // Removal uses the plain REMOVE_MAIN type; main words have no increment mapping, unlike
        // command and shortcut words.
        JSONArray jsonArray = WakeupBuilderFactory.createBuilder("removeMainWakeupWords", WakeupType.REMOVE_MAIN).toJsonArray(wakeupWords);
        Logger.logWarn(TAG, "removeMainWakeupWords input =", jsonArray != null ? jsonArray.toString() : "null");
        if (jsonArray.length() > 0) {
            WakeupTopicUtil.publishStickyUpdateMainword(DDS.getInstance().getAgent().getBusClient(), jsonArray, "remove");
        }
    }

    /**
     * 清除全部主唤醒词
     */
    public void clearMainWakeupWords() throws DDSNotInitCompleteException {
        ensureInitialized();
        // Clear publishes an empty array with action "clear". It takes its bus client from
        // StringUtils.getBusClient() instead of the DDS agent used by add, update and remove.
        WakeupTopicUtil.publishStickyUpdateMainword(StringUtils.getBusClient(), new JSONArray(), "clear");
    }

    /**
     * 添加命令词唤醒词
     *
     * @param wakeupWords 添加的唤醒词对象
     */
    public void addCommandWakeupWords(List<WakeupWord> wakeupWords) throws DDSNotInitCompleteException {
        ensureInitialized();
        // The type becomes ADD_COMMAND_INCREMENT when the first word's getIncrementWord() is
        // "true". For example, a list whose first word is flagged "true" and whose second is
        // flagged "false" is built entirely as an increment.
        JSONArray jsonArray = WakeupBuilderFactory.createBuilder("addCommandWakeupWords", toIncrementType(WakeupType.ADD_COMMAND, wakeupWords)).toJsonArray(wakeupWords);
        Logger.logWarn(TAG, "addCommandWakeupWords input =", jsonArray != null ? jsonArray.toString() : "null");
        if (jsonArray.length() > 0) {
            // hasIncrementWord reads the same first word as toIncrementType, so the publisher flag
            // and the builder type always agree for a given list.
            WakeupTopicUtil.publishStickyUpdateCmdword(StringUtils.getBusClient(), hasIncrementWord(wakeupWords), jsonArray, "add");
        }
    }

    /**
     * 更新命令词唤醒词
     *
     * @param wakeupWords 更新的唤醒词对象
     */
    public void updateCommandWakeupWords(List<WakeupWord> wakeupWords) throws DDSNotInitCompleteException {
        ensureInitialized();
        // Same rule as add: UPDATE_COMMAND becomes UPDATE_COMMAND_INCREMENT when the first word is
        // flagged "true".
        JSONArray jsonArray = WakeupBuilderFactory.createBuilder("updateCommandWakeupWords", toIncrementType(WakeupType.UPDATE_COMMAND, wakeupWords)).toJsonArray(wakeupWords);
        Logger.logWarn(TAG, "updateCommandWakeupWords input =", jsonArray != null ? jsonArray.toString() : "null");
        if (jsonArray.length() > 0) {
            WakeupTopicUtil.publishStickyUpdateCmdword(StringUtils.getBusClient(), hasIncrementWord(wakeupWords), jsonArray, "update");
        }
    }

    /**
     * 移除命令词唤醒词
     *
     * @param wakeupWords 移除的唤醒词对象
     */
    public void removeCommandWakeupWords(List<WakeupWord> wakeupWords) throws DDSNotInitCompleteException {
        ensureInitialized();
        // Removal goes through toRemoveIncrementType, which maps REMOVE_COMMAND to
        // REMOVE_COMMAND_INCREMENT under the same first-word rule.
        JSONArray jsonArray = WakeupBuilderFactory.createBuilder("removeCommandWakeupWords", toRemoveIncrementType(WakeupType.REMOVE_COMMAND, wakeupWords)).toJsonArray(wakeupWords);
        Logger.logWarn(TAG, "removeCommandWakeupWords input =", jsonArray != null ? jsonArray.toString() : "null");
        if (jsonArray.length() > 0) {
            WakeupTopicUtil.publishStickyUpdateCmdword(StringUtils.getBusClient(), hasIncrementWord(wakeupWords), jsonArray, "remove");
        }
    }

    /**
     * 清除全部命令词唤醒词
     */
    public void clearCommandWakeupWords() throws DDSNotInitCompleteException {
        ensureInitialized();
        // Clear always passes false as the increment flag, regardless of which words were added
        // earlier.
        WakeupTopicUtil.publishStickyUpdateCmdword(StringUtils.getBusClient(), false, new JSONArray(), "clear");
    }

    /**
     * 添加快速启动唤醒词
     *
     * @param wakeupWords 添加的唤醒词对象
     */
    public void addQuickStartWords(List<WakeupWord> wakeupWords) throws DDSNotInitCompleteException {
        ensureInitialized();
        // Quick-start words have no increment variant: the builder type is fixed and
        // publishStickyUpdateQuickstart takes no flag.
        JSONArray jsonArray = WakeupBuilderFactory.createBuilder("addQuickStartWords", WakeupType.ADD_QUICKSTART).toJsonArray(wakeupWords);
        Logger.logWarn(TAG, "addQuickStartWords input =", jsonArray != null ? jsonArray.toString() : "null");
        if (jsonArray.length() > 0) {
            WakeupTopicUtil.publishStickyUpdateQuickstart(DDS.getInstance().getAgent().getBusClient(), jsonArray, "add");
        }
    }

    /**
     * 更新快速启动唤醒词
     *
     * @param wakeupWords 更新的唤醒词对象
     */
    public void updateQuickStartWords(List<WakeupWord> wakeupWords) throws DDSNotInitCompleteException {
        ensureInitialized();
        JSONArray jsonArray = WakeupBuilderFactory.createBuilder("updateQuickStartWords", WakeupType.UPDATE_QUICKSTART).toJsonArray(wakeupWords);
        Logger.logWarn(TAG, "updateQuickStartWords input =", jsonArray != null ? jsonArray.toString() : "null");
        if (jsonArray.length() > 0) {
            WakeupTopicUtil.publishStickyUpdateQuickstart(DDS.getInstance().getAgent().getBusClient(), jsonArray, "update");
        }
    }

    /**
     * 移除快速启动唤醒词
     *
     * @param wakeupWords 移除的唤醒词对象
     */
    public void removeQuickStartWords(List<WakeupWord> wakeupWords) throws DDSNotInitCompleteException {
        ensureInitialized();
        JSONArray jsonArray = WakeupBuilderFactory.createBuilder("removeQuickStartWords", WakeupType.REMOVE_QUICKSTART).toJsonArray(wakeupWords);
        Logger.logWarn(TAG, "removeQuickStartWords input =", jsonArray != null ? jsonArray.toString() : "null");
        if (jsonArray.length() > 0) {
            WakeupTopicUtil.publishStickyUpdateQuickstart(DDS.getInstance().getAgent().getBusClient(), jsonArray, "remove");
        }
    }

    /**
     * 清除全部快速启动唤醒词
     */
    public void clearQuickStartWords() throws DDSNotInitCompleteException {
        ensureInitialized();
        // As with the other clear methods, the bus client comes from StringUtils.getBusClient()
        // while add, update and remove use the DDS agent's.
        WakeupTopicUtil.publishStickyUpdateQuickstart(StringUtils.getBusClient(), new JSONArray(), "clear");
    }

    /**
     * 添加快捷唤醒词
     *
     * @param wakeupWords 添加的唤醒词对象
     */
    public void addShortcutWakeupWords(List<WakeupWord> wakeupWords) throws DDSNotInitCompleteException {
        ensureInitialized();
        // Shortcut words go to the fix-word publisher; ADD_SHORTCUT becomes ADD_SHORTCUT_INCREMENT
        // when the first word's increment flag is "true".
        JSONArray jsonArray = WakeupBuilderFactory.createBuilder("addShortcutWakeupWords", toIncrementType(WakeupType.ADD_SHORTCUT, wakeupWords)).toJsonArray(wakeupWords);
        Logger.logWarn(TAG, "addShortcutWakeupWords input =", jsonArray != null ? jsonArray.toString() : "null");
        if (jsonArray.length() > 0) {
            WakeupTopicUtil.publishStickyUpdateFixword(StringUtils.getBusClient(), hasIncrementWord(wakeupWords), jsonArray, "add");
        }
    }

    /**
     * 更新快捷唤醒词
     *
     * @param wakeupWords 更新的唤醒词对象
     */
    public void updateShortcutWakeupWords(List<WakeupWord> wakeupWords) throws DDSNotInitCompleteException {
        ensureInitialized();
        // UPDATE_SHORTCUT becomes UPDATE_SHORTCUT_INCREMENT under the same first-word rule.
        JSONArray jsonArray = WakeupBuilderFactory.createBuilder("updateShortcutWakeupWords", toIncrementType(WakeupType.UPDATE_SHORTCUT, wakeupWords)).toJsonArray(wakeupWords);
        Logger.logWarn(TAG, "updateShortcutWakeupWords input =", jsonArray != null ? jsonArray.toString() : "null");
        if (jsonArray.length() > 0) {
            WakeupTopicUtil.publishStickyUpdateFixword(StringUtils.getBusClient(), hasIncrementWord(wakeupWords), jsonArray, "update");
        }
    }

    /**
     * 移除快捷唤醒词
     *
     * @param wakeupWords 移除的唤醒词对象
     */
    public void removeShortcutWakeupWords(List<WakeupWord> wakeupWords) throws DDSNotInitCompleteException {
        ensureInitialized();
        // REMOVE_SHORTCUT becomes REMOVE_SHORTCUT_INCREMENT via toRemoveIncrementType when the
        // first word is flagged "true".
        JSONArray jsonArray = WakeupBuilderFactory.createBuilder("removeShortcutWakeupWords", toRemoveIncrementType(WakeupType.REMOVE_SHORTCUT, wakeupWords)).toJsonArray(wakeupWords);
        Logger.logWarn(TAG, "removeShortcutWakeupWords input =", jsonArray != null ? jsonArray.toString() : "null");
        if (jsonArray.length() > 0) {
            WakeupTopicUtil.publishStickyUpdateFixword(StringUtils.getBusClient(), hasIncrementWord(wakeupWords), jsonArray, "remove");
        }
    }

    /**
     * 清除全部快捷唤醒词
     */
    public void clearShortcutWakeupWords() throws DDSNotInitCompleteException {
        ensureInitialized();
        // Clear passes false as the increment flag and an empty array.
        WakeupTopicUtil.publishStickyUpdateFixword(StringUtils.getBusClient(), false, new JSONArray(), "clear");
    }

    public String getMinorWakeupWord() throws DDSNotInitCompleteException {
        ensureInitialized();
        // ensureInitialized already requires status 2, and ensureStarted rejects only 0, so this
        // second check cannot fail once the first has passed.
        ensureStarted();
        // The stored text is parsed as a JSON object whose first value is an object with a "name"
        // field; for example, {"k":{"name":"w"}} yields "w".
        String result = LocalKeysStore.getInstance().getString("/local_keys/wakeup_minorword");
        String minorWord = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                Iterator<String> keys = jsonObject.keys();
                // Only the first key from the iterator is read, and any further entries are
                // ignored.
                if (keys.hasNext()) {
                    JSONObject object = jsonObject.optJSONObject(keys.next());
                    if (object != null) {
                        minorWord = object.optString("name");
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is logged and swallowed, and the method falls through to return
                // null.
                AIJavaException.printException(e);
            }
        }
        // optString gives "" when "name" is missing, and that is turned into null, so callers see
        // null both when nothing is stored and when an entry has no name.
        return TextUtils.isEmpty(minorWord) ? null : minorWord;
    }

    public String[] getWakeupWords() throws DDSNotInitCompleteException {
        ensureInitialized();
        ensureStarted();
        // The stored value holds all words in one string separated by "|".
        String result = LocalKeysStore.getInstance().getString("/local_keys/wakeup_word");
        String[] mWords = null;
        if (!TextUtils.isEmpty(result)) {
            // For example, "a|b" gives {"a","b"} and "a" gives {"a"}. The pipe is escaped because
            // split takes a regex, and split drops trailing empty pieces, so "a|" gives {"a"}.
            if (result.contains("|")) {
                String[] tempArray = result.split("\\|");
                mWords = tempArray;
            } else {
                mWords = new String[]{result};
            }
        }
        // Returns null rather than an empty array when nothing is stored.
        return mWords;
    }

    private String getLocalValue(String key) throws DDSNotInitCompleteException {
        // Needs only a nonzero init status, so it works in states where every mutating method
        // throws.
        ensureStarted();
        return LocalKeysStore.getInstance().getString(key);
    }

    // 仅当存储值为空字符串时返回存储值，否则返回默认值
    private String chooseValue(String key, String defaultValue) throws DDSNotInitCompleteException {
        ensureStarted();
        String value = LocalKeysStore.getInstance().getString(key);
        // For example, a stored "" returns "", while a stored "x" or null returns defaultValue.
        return value == null || !"".equals(value) ? defaultValue : value;
    }

    // 初始化状态须为 2 才允许操作
    private void ensureInitialized() throws DDSNotInitCompleteException {
        // Every mutating method calls this first, so the exception is raised before any JSON is
        // built or published.
        if (DDS.getInstance().getInitStatus() != 2) {
            throw new DDSNotInitCompleteException();
        }
    }

    // 初始化状态为 0 时不允许操作
    private void ensureStarted() throws DDSNotInitCompleteException {
        // Used on the read paths: any nonzero status passes, so a status of 1 allows reads but
        // blocks every update.
        if (DDS.getInstance().getInitStatus() == 0) {
            throw new DDSNotInitCompleteException();
        }
    }

    /**
     * 添加主唤醒词
     *
     * @param name             主唤醒词string数组
     * @param pinyin           唤醒词对应拼音string数组, name和pinyin为数值依次对应
     * @param threshold        唤醒词对应阈值string数组, name和threshold为数值依次对应
     * @param wakeupInfoSpeech 该唤醒词对应的问候语, name和wakeupInfoSpeech为数值依次对应
     */
    @Deprecated
    public void addMainWakeupWord(String[] name, String[] pinyin, String[] threshold, String[][] wakeupInfoSpeech) throws DDSNotInitCompleteException {
        // Argument validation comes after the init check, so an uninitialized DDS reports
        // DDSNotInitCompleteException even when the arguments are null.
        ensureInitialized();
        if (name == null) {
            throw new IllegalArgumentException("addMainWakeupWord words is null");
        }
        if (pinyin == null) {
            throw new IllegalArgumentException("addMainWakeupWord pinyin is null");
        }
        if (threshold == null) {
            throw new IllegalArgumentException("addMainWakeupWord threshold is null");
        }
        if (wakeupInfoSpeech == null) {
            throw new IllegalArgumentException("addMainWakeupWord greetings is null");
        }
        // All four arrays must have the same length; for example, two names with three pinyins
        // throws. Comparing neighbouring pairs is enough because equality is transitive.
        if (name.length != pinyin.length || pinyin.length != threshold.length || threshold.length != wakeupInfoSpeech.length) {
            throw new IllegalArgumentException("addMainWakeupWord array length  not the same");
        }
        // A null bus client is logged at fatal level and the method returns without throwing or
        // publishing.
        BusClient busClient = StringUtils.getBusClient();
        if (null != busClient) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < name.length; i++) {
                    JSONObject json = new JSONObject();
                    json.put("name", name[i]);
                    json.put("pinyin", pinyin[i]);
                    json.put("threshold", threshold[i]);
                    // A null inner greeting array omits the "greeting" key for that word instead
                    // of writing an empty array.
                    if (wakeupInfoSpeech[i] != null) {
                        JSONArray greeting = new JSONArray();
                        for (int j = 0; j < wakeupInfoSpeech[i].length; j++) {
                            greeting.put(wakeupInfoSpeech[i][j]);
                        }
                        json.put("greeting", greeting);
                    }
                    jsonArray.put(json);
                }
                Logger.logDebugObjects(TAG, "addMainWakeupWord : " + jsonArray);
                // Publishing happens inside the try after the whole array is built, so a
                // JSONException partway through sends nothing.
                WakeupTopicUtil.publishStickyUpdateMainword(busClient, jsonArray, "add");
            } catch (JSONException e) {
                Logger.logFatalObjects(TAG, "addMainWakeupWord failed due to JSONException");
                AIJavaException.printException(e);
            }
        } else {
            Logger.logFatalObjects(TAG, "addMainWakeupWord failed due to null busclient");
        }
    }


    /**
     * 移除主唤醒词
     *
     * @param name 主唤醒词string数组
     */
    @Deprecated
    public void removeMainWakeupWord(String[] name) throws DDSNotInitCompleteException {
        ensureInitialized();
        if (name == null) {
            throw new IllegalArgumentException("removeMainWakeupWord words is null");
        }
        BusClient busClient = StringUtils.getBusClient();
        if (null != busClient) {
            try {
                JSONArray jsonArray = new JSONArray();
                // Each name becomes an object with only "name"; removal sends no other fields.
                for (int i = 0; i < name.length; i++) {
                    JSONObject json = new JSONObject();
                    json.put("name", name[i]);
                    jsonArray.put(json);
                }
                Logger.logDebugObjects(TAG, "removeMainWakeupWord : " + jsonArray.toString());
                WakeupTopicUtil.publishStickyUpdateMainword(busClient, jsonArray, "remove");
            } catch (JSONException e) {
                Logger.logFatalObjects(TAG, "removeMainWakeupWord failed due to JSONException");
                AIJavaException.printException(e);
            }
        } else {
            Logger.logFatalObjects(TAG, "removeMainWakeupWord failed due to null busclient");
        }
    }


    /**
     * 更新命令词识别词
     *
     * @param action           指令动作string数组
     * @param name             唤醒词string数组
     * @param pinyin           唤醒词对应拼音string数组, name和pinyin为数值依次对应
     * @param threshold        唤醒词对应阈值string数组, name和threshold为数值依次对应
     * @param wakeupInfoSpeech 该唤醒词对应的问候语, name和wakeupInfoSpeech为数值依次对应
     */
    @Deprecated
    public void updateCommandWakeupWord(String[] action, String[] name, String[] pinyin,
                                        String[] threshold, String[][] wakeupInfoSpeech) throws DDSNotInitCompleteException {
        ensureInitialized();
        if (action == null) {
            throw new IllegalArgumentException("updateCommandWakeupWord actions is null");
        }
        if (name == null) {
            throw new IllegalArgumentException("updateCommandWakeupWord words is null");
        }
        if (pinyin == null) {
            throw new IllegalArgumentException("updateCommandWakeupWord pinyin is null");
        }
        if (threshold == null) {
            throw new IllegalArgumentException("updateCommandWakeupWord threshold is null");
        }
        if (wakeupInfoSpeech == null) {
            throw new IllegalArgumentException("updateCommandWakeupWord greetings is null");
        }
        // The action array is included in the length check, so every word has exactly one action.
        if (action.length != name.length
                || name.length != pinyin.length
                || pinyin.length != threshold.length
                || threshold.length != wakeupInfoSpeech.length) {
            throw new IllegalArgumentException("updateCommandWakeupWord array length  not the same");
        }
        BusClient busClient = StringUtils.getBusClient();
        if (null != busClient) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < name.length; i++) {
                    JSONObject json = new JSONObject();
                    json.put("name", name[i]);
                    json.put("action", action[i]);
                    json.put("pinyin", pinyin[i]);
                    json.put("threshold", threshold[i]);
                    // Unlike addMainWakeupWord, greeting is written for every word, so each entry
                    // always carries a "greeting" array.
                    JSONArray greeting = new JSONArray();
                    for (int j = 0; j < wakeupInfoSpeech[i].length; j++) {
                        greeting.put(wakeupInfoSpeech[i][j]);
                    }
                    json.put("greeting", greeting);
                    jsonArray.put(json);
                }
                Logger.logDebugObjects(TAG, "updateCommandWakeupWord : " + jsonArray);
                // The deprecated array-based methods always pass false as the increment flag.
                WakeupTopicUtil.publishStickyUpdateCmdword(busClient, false, jsonArray, "update");
            } catch (JSONException e) {
                Logger.logFatalObjects(TAG, "updateCommandWakeupWord failed due to JSONException");
                AIJavaException.printException(e);
            }
        } else {
            Logger.logFatalObjects(TAG, "updateCommandWakeupWord failed due to null busclient");
        }
    }

    /**
     * 添加命令词识别词
     *
     * @param action           指令动作string数组
     * @param name             唤醒词string数组
     * @param pinyin           唤醒词对应拼音string数组, name和pinyin为数值依次对应
     * @param threshold        唤醒词对应阈值string数组, name和threshold为数值依次对应
     * @param wakeupInfoSpeech 该唤醒词对应的问候语, name和wakeupInfoSpeech为数值依次对应
     */
    @Deprecated
    public void addCommandWakeupWord(String[] action, String[] name, String[] pinyin,
                                     String[] threshold, String[][] wakeupInfoSpeech) throws DDSNotInitCompleteException {
        ensureInitialized();
        if (action == null) {
            throw new IllegalArgumentException("addCommandWakeupWord actions is null");
        }
        if (name == null) {
            throw new IllegalArgumentException("addCommandWakeupWord words is null");
        }
        if (pinyin == null) {
            throw new IllegalArgumentException("addCommandWakeupWord pinyin is null");
        }
        if (threshold == null) {
            throw new IllegalArgumentException("addCommandWakeupWord threshold is null");
        }
        if (wakeupInfoSpeech == null) {
            throw new IllegalArgumentException("addCommandWakeupWord greetings is null");
        }
        if (action.length != name.length
                || name.length != pinyin.length
                || pinyin.length != threshold.length
                || threshold.length != wakeupInfoSpeech.length) {
            throw new IllegalArgumentException("addCommandWakeupWord array length  not the same");
        }
        BusClient busClient = StringUtils.getBusClient();
        if (null != busClient) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < name.length; i++) {
                    JSONObject json = new JSONObject();
                    json.put("name", name[i]);
                    json.put("action", action[i]);
                    json.put("pinyin", pinyin[i]);
                    json.put("threshold", threshold[i]);
                    JSONArray greeting = new JSONArray();
                    for (int j = 0; j < wakeupInfoSpeech[i].length; j++) {
                        greeting.put(wakeupInfoSpeech[i][j]);
                    }
                    json.put("greeting", greeting);
                    jsonArray.put(json);
                }
                Logger.logDebugObjects(TAG, "addCommandWakeupWord : " + jsonArray);
                // Action "add" with increment flag false, the same publisher that
                // updateCommandWakeupWord uses with "update".
                WakeupTopicUtil.publishStickyUpdateCmdword(busClient, false, jsonArray, "add");
            } catch (JSONException e) {
                Logger.logFatalObjects(TAG, "addCommandWakeupWord failed due to JSONException");
                AIJavaException.printException(e);
            }
        } else {
            Logger.logFatalObjects(TAG, "addCommandWakeupWord failed due to null busclient");
        }
    }

    /**
     * 移除命令词识别词
     *
     * @param name 唤醒词string数组
     */
    @Deprecated
    public void removeCommandWakeupWord(String[] name) throws DDSNotInitCompleteException {
        // Removal needs only names, so there is no length check against other arrays.
        ensureInitialized();
        if (name == null) {
            throw new IllegalArgumentException("removeCommandWakeupWord words is null");
        }
        BusClient busClient = StringUtils.getBusClient();
        if (null != busClient) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < name.length; i++) {
                    JSONObject json = new JSONObject();
                    json.put("name", name[i]);
                    jsonArray.put(json);
                }
                Logger.logDebugObjects(TAG, "removeCommandWakeupWord : " + jsonArray.toString());
                // Increment flag false and action "remove"; each entry holds only a name.
                WakeupTopicUtil.publishStickyUpdateCmdword(busClient, false, jsonArray, "remove");
            } catch (JSONException e) {
                Logger.logFatalObjects(TAG, "removeCommandWakeupWord failed due to JSONException");
                AIJavaException.printException(e);
            }
        } else {
            Logger.logFatalObjects(TAG, "removeCommandWakeupWord failed due to null busclient");
        }
    }

    /**
     * 添加快捷识别词
     *
     * @param name      唤醒词string数组
     * @param pinyin    唤醒词对应拼音string数组, name和pinyin为数值依次对应
     * @param threshold 唤醒词对应阈值string数组, name和threshold为数值依次对应
     */
    @Deprecated
    public void addShortcutWakeupWord(String[] name, String[] pinyin,
                                      String[] threshold) throws DDSNotInitCompleteException {
        ensureInitialized();
        if (name == null) {
            throw new IllegalArgumentException("addShortcutWakeupWord words is null");
        }
        if (pinyin == null) {
            throw new IllegalArgumentException("addShortcutWakeupWord pinyin is null");
        }
        if (threshold == null) {
            throw new IllegalArgumentException("addShortcutWakeupWord threshold is null");
        }
        // Shortcut words carry only name, pinyin and threshold, with no action or greeting, so
        // only three arrays are compared.
        if (name.length != pinyin.length || pinyin.length != threshold.length) {
            throw new IllegalArgumentException("addShortcutWakeupWord array length  not the same");
        }
        BusClient busClient = StringUtils.getBusClient();
        if (null != busClient) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < name.length; i++) {
                    JSONObject json = new JSONObject();
                    json.put("name", name[i]);
                    json.put("pinyin", pinyin[i]);
                    json.put("threshold", threshold[i]);
                    jsonArray.put(json);
                }
                Logger.logDebugObjects(TAG, "addShortcutWakeupWord : " + jsonArray);
                // Increment flag false and action "add" on the fix-word publisher.
                WakeupTopicUtil.publishStickyUpdateFixword(busClient, false, jsonArray, "add");
            } catch (JSONException e) {
                Logger.logFatalObjects(TAG, "addShortcutWakeupWord failed due to JSONException");
                AIJavaException.printException(e);
            }
        } else {
            Logger.logFatalObjects(TAG, "addShortcutWakeupWord failed due to null busclient");
        }
    }


    /**
     * 移除快捷识别词
     *
     * @param name 唤醒词string数组
     */
    @Deprecated
    public void removeShortcutWakeupWord(String[] name) throws DDSNotInitCompleteException {
        ensureInitialized();
        if (name == null) {
            throw new IllegalArgumentException("removeShortcutWakeupWord words is null");
        }
        BusClient busClient = StringUtils.getBusClient();
        if (null != busClient) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < name.length; i++) {
                    JSONObject json = new JSONObject();
                    json.put("name", name[i]);
                    jsonArray.put(json);
                }
                Logger.logDebugObjects(TAG, "removeShortcutWakeupWord : " + jsonArray);
                // Increment flag false and action "remove"; entries hold names only.
                WakeupTopicUtil.publishStickyUpdateFixword(busClient, false, jsonArray, "remove");
            } catch (JSONException e) {
                Logger.logFatalObjects(TAG, "removeShortcutWakeupWord failed due to JSONException");
                AIJavaException.printException(e);
            }
        } else {
            Logger.logFatalObjects(TAG, "removeShortcutWakeupWord failed due to null busclient");
        }
    }

    /**
     * 更新快捷识别词
     *
     * @param names      唤醒词string数组
     * @param pinyins    唤醒词对应拼音string数组, name和pinyin为数值依次对应
     * @param thresholds 唤醒词对应阈值string数组, name和threshold为数值依次对应
     */
    @Deprecated
    public void updateShortcutWakeupWord(String[] names, String[] pinyins,
                                         String[] thresholds) throws DDSNotInitCompleteException {
        ensureInitialized();
        if (names == null) {
            throw new IllegalArgumentException("updateShortcutWakeupWord words is null");
        }
        if (pinyins == null) {
            throw new IllegalArgumentException("updateShortcutWakeupWord pinyin is null");
        }
        if (thresholds == null) {
            throw new IllegalArgumentException("updateShortcutWakeupWord threshold is null");
        }
        // Same three-way length rule as addShortcutWakeupWord, applied to the plural parameter
        // names.
        if (names.length != pinyins.length || pinyins.length != thresholds.length) {
            throw new IllegalArgumentException("updateShortcutWakeupWord array length  not the same");
        }
        BusClient busClient = StringUtils.getBusClient();
        if (null != busClient) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < names.length; i++) {
                    JSONObject json = new JSONObject();
                    json.put("name", names[i]);
                    json.put("pinyin", pinyins[i]);
                    json.put("threshold", thresholds[i]);
                    jsonArray.put(json);
                }
                Logger.logDebugObjects(TAG, "updateShortcutWakeupWord : " + jsonArray);
                // Increment flag false and action "update".
                WakeupTopicUtil.publishStickyUpdateFixword(busClient, false, jsonArray, "update");
            } catch (JSONException e) {
                Logger.logFatalObjects(TAG, "updateShortcutWakeupWord failed due to JSONException");
                AIJavaException.printException(e);
            }
        } else {
            Logger.logFatalObjects(TAG, "updateShortcutWakeupWord failed due to null busclient");
        }
    }


    /**
     * 修改minorword中的字段
     *
     * @param name      唤醒词
     * @param pinyin    唤醒词对应拼音
     * @param threshold 唤醒词对应阈值
     * @param greetings 该唤醒词对应的问候语
     */
    @Deprecated
    public void updateMinorWakeupWordFields(String name, String pinyin,
                                            String threshold, String[] greetings) throws DDSNotInitCompleteException {
        // There are no null checks on the arguments: each null argument simply omits its field,
        // and all four null publishes an empty object.
        ensureInitialized();
        BusClient busClient = StringUtils.getBusClient();
        if (null != busClient) {
            JSONObject json = new JSONObject();
            try {
                if (name != null) {
                    json.put("name", name);
                }
                if (pinyin != null) {
                    json.put("pinyin", pinyin);
                }
                if (threshold != null) {
                    json.put("threshold", threshold);
                }
                if (greetings != null) {
                    JSONArray greetingArray = new JSONArray();
                    for (String wwi : greetings) {
                        greetingArray.put(wwi);
                    }
                    json.put("greeting", greetingArray);
                }
            } catch (JSONException e) {
                Logger.logFatalObjects(TAG, "updateMinorWakeupWord failed due to JSONException");
                AIJavaException.printException(e);
            }
            // This call sits outside the try, so after a JSONException the object is still
            // published with whatever fields were put before the failure.
            WakeupTopicUtil.publishStickyRenameMinorWord(busClient, json);
        } else {
            Logger.logFatalObjects(TAG, "updateMinorWakeupWord failed due to null busclient");
        }
    }

    private boolean hasIncrementWord(List<WakeupWord> wakeupWords) {
        // A null or empty list counts as not increment.
        if (wakeupWords == null || wakeupWords.isEmpty()) return false;
        WakeupWord wakeupWord = wakeupWords.get(0);
        // Only the first word is examined, and its flag must be exactly the string "true"; "TRUE"
        // or null gives false.
        return wakeupWord != null && TextUtils.equals("true", wakeupWord.getIncrementWord());
    }

    private WakeupType toIncrementType(WakeupType wakeupType, List<WakeupWord> wakeupWords) {
        WakeupType type = wakeupType;
        if (wakeupWords == null || wakeupWords.isEmpty()) {
            return type;
        }
        WakeupWord wakeupWord = wakeupWords.get(0);
        if (wakeupWord != null && TextUtils.equals("true", wakeupWord.getIncrementWord())) {
            // Only the four add and update types for command and shortcut words have increment
            // variants; any other type falls through the switch unchanged.
            switch (wakeupType) {
                case ADD_COMMAND:
                    type = WakeupType.ADD_COMMAND_INCREMENT;
                    break;
                case UPDATE_COMMAND:
                    type = WakeupType.UPDATE_COMMAND_INCREMENT;
                    break;
                case ADD_SHORTCUT:
                    type = WakeupType.ADD_SHORTCUT_INCREMENT;
                    break;
                case UPDATE_SHORTCUT:
                    type = WakeupType.UPDATE_SHORTCUT_INCREMENT;
                    break;
            }
        }
        return type;
    }

    private WakeupType toRemoveIncrementType(WakeupType wakeupType, List<WakeupWord> wakeupWords) {
        // Removal types are mapped here instead of in toIncrementType. Only REMOVE_COMMAND and
        // REMOVE_SHORTCUT change; for example, REMOVE_MAIN with a first word flagged "true" is
        // returned as is.
        WakeupType type = wakeupType;
        if (wakeupWords == null || wakeupWords.isEmpty()) {
            return type;
        }
        WakeupWord wakeupWord = wakeupWords.get(0);
        if (wakeupWord != null && TextUtils.equals("true", wakeupWord.getIncrementWord())) {
            if (wakeupType == WakeupType.REMOVE_COMMAND) {
                type = WakeupType.REMOVE_COMMAND_INCREMENT;
            } else if (wakeupType == WakeupType.REMOVE_SHORTCUT) {
                type = WakeupType.REMOVE_SHORTCUT_INCREMENT;
            }
        }
        return type;
    }
}
