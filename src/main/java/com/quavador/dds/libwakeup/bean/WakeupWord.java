/*
 * Keeps registered wakeup words in six concurrent maps, one per category, each keyed by the word's
 * formatted pinyin or, when that is empty, by its name. getWakeupWords turns a category string
 * such as MAIN or SHORTCUT into its map, and every insert path first runs tryFormatPinyin and
 * writes the result back into the WordBean. getWakeupWordMaps merges the six maps into one
 * snapshot in which later categories override earlier ones on equal keys.
 */
package com.quavador.dds.libwakeup.bean;

import android.text.TextUtils;

import com.quavador.libcomm.bean.wakeup.WordBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WakeupWord {
    /**
     * The maps are final and the getters return these same live instances, so a caller that
     * modifies a returned map changes this object's state.
     */
    public final Map<String, WordBean> mainWords = new ConcurrentHashMap<>();
    public final Map<String, WordBean> minorWords = new ConcurrentHashMap<>();
    public final Map<String, WordBean> quickstartWords = new ConcurrentHashMap<>();
    public final Map<String, WordBean> fixWords = new ConcurrentHashMap<>();
    public final Map<String, WordBean> shadowWords = new ConcurrentHashMap<>();
    public final Map<String, WordBean> cmdWords = new ConcurrentHashMap<>();


    /**
     * Builds a new map that ignores the source keys; the WordBean objects are shared with the
     * source and get their pinyin updated in place. Words with equal formatted pinyin collapse to
     * the last one iterated.
     */
    private Map<String, WordBean> formatPinyinInMap(Map<String, WordBean> wakeupWordMap) {
        Map<String, WordBean> result = new HashMap<>();
        for (String key : wakeupWordMap.keySet()) {
            WordBean wordBean = wakeupWordMap.get(key);
            String pinyin = tryFormatPinyin(wordBean.getPinyin());
            if (!TextUtils.isEmpty(pinyin)) {
                wordBean.setPinyin(pinyin);
                result.put(pinyin, wordBean);
            } else {
                result.put(wordBean.getName(), wordBean);
            }
        }
        return result;
    }

    /**
     * Unknown category strings fall back to major, and SHORTCUT maps to interrupt even though its
     * words are stored in fixWords.
     */
    private String getTypeWithWhichWord(String type) {
        switch (type) {
            case "MAIN":
                return "major";
            case "MINOR":
                return "minor";
            case "QUICKSTART":
                return "quickstart";
            case "SHORTCUT":
                return "interrupt";
            case "SHADOW":
                return "shadow";
            case "COMMAND":
                return "command";
            default:
                return "major";
        }
    }

    /**
     * With isClear false, words are merged and an entry with the same key is replaced. For an
     * unrecognized type, getWakeupWords returns a fresh map, so nothing is kept. If the pinyin is
     * empty the name is the key, and ConcurrentHashMap rejects a null key.
     */
    public void addOrUpdateWord(String type, List<WordBean> words, boolean isClear) {
        Map<String, WordBean> wakeupWords = getWakeupWords(type);
        if (isClear) {
            wakeupWords.clear();
        }
        for (WordBean word : words) {
            word.setType(getTypeWithWhichWord(type));//设置的唤醒词类型与唤醒词类型的真实定义需要转换
            String pinyin = tryFormatPinyin(word.getPinyin());
            if (!TextUtils.isEmpty(pinyin)) {
                word.setPinyin(pinyin);
                wakeupWords.put(pinyin, word);
            } else {
                wakeupWords.put(word.getName(), word);
            }
        }
    }

    public void clear(String type) {
        Map<String, WordBean> wakeupWords = getWakeupWords(type);
        wakeupWords.clear();
    }

    public void clearAll() {
        mainWords.clear();
        minorWords.clear();
        quickstartWords.clear();
        fixWords.clear();
        shadowWords.clear();
        cmdWords.clear();
    }

    public Map<String, WordBean> getCmdWords() {
        return cmdWords;
    }

    public Map<String, WordBean> getFixWords() {
        return fixWords;
    }

    public Map<String, WordBean> getMainWords() {
        return mainWords;
    }

    public String getMainWordsStr() {
        StringBuilder sb = new StringBuilder();
        // Order follows the map's unspecified iteration order; for names A and B the builder holds
        // |A|B and the result is A|B.
        for (String key : mainWords.keySet()) {
            WordBean wordBean = mainWords.get(key);
            sb.append("|").append(wordBean.getName());
        }
        // drop the leading separator, if any
        return sb.length() > 0 ? sb.toString().substring(1) : "";
    }

    public Map<String, WordBean> getMinorWords() {
        return minorWords;
    }

    public Map<String, WordBean> getQuickstartWords() {
        return quickstartWords;
    }

    public Map<String, WordBean> getShadowWords() {
        return shadowWords;
    }

    public Map<String, WordBean> getWakeupWordMaps() {
        Map<String, WordBean> result = new HashMap<>();
        //循序决定了唤醒词优先级
        result.putAll(fixWords);
        result.putAll(shadowWords);
        result.putAll(cmdWords);
        result.putAll(quickstartWords);
        result.putAll(minorWords);
        // Because putAll overwrites, a key present in both fixWords and mainWords ends up with the
        // mainWords entry.
        result.putAll(mainWords);
        return result;
    }

    public Map<String, WordBean> getWakeupWords(String type) {
        switch (type) {
            case "MAIN": {
                return getMainWords();
            }
            case "MINOR": {
                return getMinorWords();
            }
            case "SHORTCUT": {
                return getFixWords();
            }
            case "QUICKSTART": {
                return getQuickstartWords();
            }
            case "SHADOW": {
                return getShadowWords();
            }
            case "COMMAND": {
                return getCmdWords();
            }
        }
        return new HashMap<>();
    }

    public int getWordSize() {
        // Counts distinct keys across all six maps, so a pinyin registered in two categories
        // counts once.
        return getWakeupWordMaps().keySet().size();
    }

    /**
     * Matches by name rather than by map key and removes at most one entry per given word, the
     * first one the iteration reaches.
     */
    public void removeWord(String type, List<WordBean> wordBeans) {
        Map<String, WordBean> wakeupWords = getWakeupWords(type);
        for (WordBean wordBean : wordBeans) {
            String name = wordBean.getName();
            for (String key : wakeupWords.keySet()) {
                WordBean storedWord = wakeupWords.get(key);
                if (storedWord != null && storedWord.getName().equals(name)) {
                    wakeupWords.remove(key);
                    break;
                }
            }
        }
    }

    public void setMainWords(Map<String, WordBean> wakeupWordMap) {
        // Adds to the existing main words without clearing them, unlike setMinorWord(Map), which
        // clears first.
        this.mainWords.putAll(formatPinyinInMap(wakeupWordMap));
    }

    /**
     * The minor map is always emptied first; if the formatted pinyin or the name is empty, it
     * stays empty.
     */
    public void setMinorWord(WordBean minorWord) {
        minorWords.clear();
        String pinyin = tryFormatPinyin(minorWord.getPinyin());
        if (!TextUtils.isEmpty(pinyin) && !TextUtils.isEmpty(minorWord.getName())) {
            minorWord.setType("minor");
            minorWord.setPinyin(pinyin);
            minorWords.put(pinyin, minorWord);
        }
    }

    public void setQuickstartWords(Map<String, WordBean> wakeupWordMap) {
        this.quickstartWords.putAll(formatPinyinInMap(wakeupWordMap));
    }

    /**
     * 拼音格式,结尾处理如下:
     * <p>
     * 只有结尾是 xu ju qu 会被替换 v 拼音结尾还是XU,JU,QU会报错会有问题
     */
    public String tryFormatPinyin(String pinyin) {
        if (TextUtils.isEmpty(pinyin)) {
            return pinyin;
        }
        String giveup_format_begin = "xu ";
        String giveup_format_middle = "qu ";
        String giveup_format_behand = "ju ";

        // Null or empty input is returned unchanged. Only syllables followed by a space are
        // replaced here; the last syllable has no space and is left to the regex. For "ni xu yao
        // ju" this gives "ni xv yao ju", and the regex then gives "ni xv yao jv".
        if (pinyin.contains(giveup_format_begin)) {
            pinyin = pinyin.replace(giveup_format_begin, "xv ");
        }
        if (pinyin.contains(giveup_format_middle)) {
            pinyin = pinyin.replace(giveup_format_middle, "qv ");
        }
        if (pinyin.contains(giveup_format_behand)) {
            pinyin = pinyin.replace(giveup_format_behand, "jv ");
        }

        String regex = "[x|q|j]u$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(pinyin);
        if (matcher.find()) {
            pinyin = pinyin.substring(0, pinyin.length() - 1) + "v";
        }

        return pinyin;
    }

    public void setMinorWord(Map<String, WordBean> wakeupWordMap) {
        minorWords.clear();
        minorWords.putAll(formatPinyinInMap(wakeupWordMap));
    }
}
