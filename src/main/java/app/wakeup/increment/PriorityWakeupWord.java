/*
 * Splits incoming WordBeans by their priority string into one WakeupWord per priority, kept in a
 * TreeMap so priorities are visited in string order. Add, update, remove and clear calls are
 * forwarded to each affected group. The getters either read group "0" alone or merge the groups
 * into a new HashMap. setPriorityEnable drives both the master switch and the per-priority flags,
 * but only getWakeupWordMaps and getWakeupWords consult the per-priority flags.
 */
package app.wakeup.increment;

import android.text.TextUtils;

import app.bus2.Logger;
import app.prefs.LogTags;

import com.quavador.dds.libwakeup.bean.WakeupWord;
import com.quavador.libcomm.bean.wakeup.WordBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 按优先级分组的唤醒词。优先级总开关关闭时，只使用优先级为0的唤醒词；
 * 打开时合并各优先级的唤醒词，单独关闭的优先级会被排除。
 */
public class PriorityWakeupWord extends WakeupWord {
    public static final String TAG = LogTags.withWakeupTag("increment_wakeupword");
    /**
     * Keys sort as strings, so "10" comes before "2". In the merged getters, a word present in
     * several groups keeps the value from the last priority in that order.
     */
    public Map<String, WakeupWord> wordsByPriority = new TreeMap<>();
    /**
     * A missing entry counts as enabled; only an explicit false excludes a priority.
     */
    public Map<String, Boolean> priorityEnabled = new HashMap<>();
    /**
     * Starts false, so every getter reads only group "0" until the master switch is turned on.
     */
    public boolean priorityOn = false;


    public PriorityWakeupWord() {
        Logger.logInfoObjects(TAG, "new");
    }

    /**
     * Keeps bean order within each group. A null priority key would make TreeMap throw a
     * NullPointerException.
     */
    private Map<String, List<WordBean>> groupByPriority(List<WordBean> tmpBeans) {

        Map<String, List<WordBean>> beansByType = new TreeMap<>();
        for (WordBean bean : tmpBeans) {
            String priority = bean.getPriority();
            List<WordBean> beans = beansByType.get(priority);
            if (beans == null) {
                beans = new ArrayList<WordBean>();
                beansByType.put(priority, beans);
            }
            beans.add(bean);
        }
        return beansByType;
    }

    @Override
    public void addOrUpdateWord(String word, List<WordBean> tmpBeans, boolean isUpdate) {
        Logger.logDebugObjects(TAG, "addOrUpdateWord", word, tmpBeans != null ? tmpBeans.size():"tmpBeans is null", isUpdate);
        if (tmpBeans != null) {
            Map<String, List<WordBean>> beansByType = groupByPriority(tmpBeans);
            for (String priority : beansByType.keySet()) {
                List<WordBean> beans = beansByType.get(priority);
                WakeupWord wakeupWord = wordsByPriority.get(priority);
                if (wakeupWord == null) {
                    wakeupWord = new WakeupWord();
                    wordsByPriority.put(priority, wakeupWord);
                }
                wakeupWord.addOrUpdateWord(word, beans, isUpdate);
            }
        }
    }

    @Override
    public void clear(String word) {
        Logger.logDebugObjects(TAG, "clear", word);
        for (String priority : wordsByPriority.keySet()) {
            Logger.logDebugObjects(TAG, "clear", priority);

            WakeupWord wakeupWord = wordsByPriority.get(priority);
            if (wakeupWord != null) {
                wakeupWord.clear(word);
            }
        }

    }

    @Override
    public Map<String, WordBean> getCmdWords() {
        Logger.logDebugObjects(TAG, "getCmdWords");
        if (!priorityOn) {
            WakeupWord wakeupWord = wordsByPriority.get("0");
            if (wakeupWord == null) {
                wakeupWord = new WakeupWord();
                wordsByPriority.put("0", wakeupWord);
            }
            return wakeupWord.getCmdWords();

        } else {
            Map<String, WordBean> cmdWords = new HashMap<>();
            for (String priority : wordsByPriority.keySet()) {
                Logger.logDebugObjects(TAG, "getCmdWords", priority);

                WakeupWord wakeupWord = wordsByPriority.get(priority);
                if (wakeupWord == null) {
                    wakeupWord = new WakeupWord();
                    wordsByPriority.put(priority, wakeupWord);
                }
                cmdWords.putAll(wakeupWord.getCmdWords());
            }
            return cmdWords;
        }
    }


    @Override
    public Map<String, WordBean> getFixWords() {
        Logger.logDebugObjects(TAG, "getFixWords");

        if (!priorityOn) {
            WakeupWord wakeupWord = wordsByPriority.get("0");
            if (wakeupWord == null) {
                wakeupWord = new WakeupWord();
                wordsByPriority.put("0", wakeupWord);
            }
            return wakeupWord.getFixWords();

        } else {
            Map<String, WordBean> fixWords = new HashMap<>();
            for (String priority : wordsByPriority.keySet()) {
                Logger.logDebugObjects(TAG, "getFixWords", priority);

                WakeupWord wakeupWord = wordsByPriority.get(priority);
                if (wakeupWord == null) {
                    wakeupWord = new WakeupWord();
                    wordsByPriority.put(priority, wakeupWord);
                }
                fixWords.putAll(wakeupWord.getFixWords());
            }
            return fixWords;
        }

    }

    @Override
    public Map<String, WordBean> getWakeupWordMaps() {
        Logger.logDebugObjects(TAG, "getWakeupWordMaps");
        if (!priorityOn) {
            WakeupWord wakeupWord = wordsByPriority.get("0");
            if (wakeupWord == null) {
                wakeupWord = new WakeupWord();
                wordsByPriority.put("0", wakeupWord);
            }
            return wakeupWord.getWakeupWordMaps();
        } else {
            Map<String, WordBean> wakeupWordMaps = new HashMap<>();
            for (String priority : wordsByPriority.keySet()) {
                Boolean one = priorityEnabled.get(priority);
                Logger.logDebugObjects(TAG, "getWakeupWordMaps", priority, "priorityEnable", one);

                // Example: groups "0", "1" and "2" with flags {"1": false} merge only "0" and "2".
                if (one != null && !one) {
                    Logger.logDebugObjects(TAG, "ignore priority", priority, "priorityEnable", false);
                    continue;
                }
                WakeupWord wakeupWord = wordsByPriority.get(priority);
                if (wakeupWord == null) {
                    wakeupWord = new WakeupWord();
                    wordsByPriority.put(priority, wakeupWord);
                }
                wakeupWordMaps.putAll(wakeupWord.getWakeupWordMaps());
            }
            return wakeupWordMaps;
        }
    }

    @Override
    public Map<String, WordBean> getWakeupWords(String token) {
        Logger.logDebugObjects(TAG, "getWakeupWords", token);
        if (!priorityOn) {
            WakeupWord wakeupWord = wordsByPriority.get("0");
            if (wakeupWord == null) {
                wakeupWord = new WakeupWord();
                wordsByPriority.put("0", wakeupWord);
            }
            return wakeupWord.getWakeupWords(token);
        } else {
            Map<String, WordBean> wakeupWordMaps = new HashMap<>();
            for (String priority : wordsByPriority.keySet()) {
                Boolean one = priorityEnabled.get(priority);
                Logger.logDebugObjects(TAG, "getWakeupWords",priority, "priorityEnable", one);

                if (one != null && !one) {
                    Logger.logDebugObjects(TAG, "ignore priority", priority, "priorityEnable", false);

                    continue;
                }
                WakeupWord wakeupWord = wordsByPriority.get(priority);
                if (wakeupWord == null) {
                    wakeupWord = new WakeupWord();
                    wordsByPriority.put(priority, wakeupWord);
                }
                wakeupWordMaps.putAll(wakeupWord.getWakeupWords(token));
            }
            return wakeupWordMaps;
        }
    }

    @Override
    public void removeWord(String word, List<WordBean> tmpBeans) {
        Logger.logDebugObjects(TAG, "removeWord", word, tmpBeans != null?tmpBeans.size():"tmpBeans is null");
        if (tmpBeans != null) {
            Map<String, List<WordBean>> beansByType = groupByPriority(tmpBeans);
            for (String priority : beansByType.keySet()) {
                List<WordBean> beans = beansByType.get(priority);
                WakeupWord wakeupWord = wordsByPriority.get(priority);
                if (wakeupWord == null) {
                    wakeupWord = new WakeupWord();
                    wordsByPriority.put(priority, wakeupWord);
                }
                wakeupWord.removeWord(word, beans);
            }
        }
    }


    /**
     * Either literal key sets the master switch to isEnable; any other string stores isEnable as
     * that priority's flag. Because a master change wipes all flags, any per-priority flags must
     * be set again after the switch is changed.
     */
    public void setPriorityEnable(boolean isEnable, String priority) {
        Logger.logDebugObjects(TAG, "updatePriorityEnable", priorityOn, ">>", isEnable, "priority", priority);
        if (TextUtils.equals(priority, "enable_priority") || TextUtils.equals(priority, "DISENABLE_PRIORITY")) {
            priorityOn = isEnable;
            //总开关变化时，清空各优先级开关的状态
            priorityEnabled.clear();
        } else {
            if (isEnable) {
                priorityEnabled.put(priority, true);
            } else {
                priorityEnabled.put(priority, false);
            }
        }
    }


}
