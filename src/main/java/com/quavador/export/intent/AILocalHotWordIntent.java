/*
 * Holds the settings for a local hot-word recognition session as public fields with getters and
 * setters: the word list and blacklist, a global threshold plus per-word and English thresholds,
 * timing limits and an audio save path. Word arrays are turned by transformDynamic into one string
 * wrapped in double quotes with the words separated by commas. The string form of setWords only
 * accepts text that is already in that quoted shape. The setters do not depend on each other, so
 * they may be called in any order, and because the fields are public they can also be assigned
 * directly without the setters' checks.
 */
package com.quavador.export.intent;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AILocalHotWordIntent {

    /**
     * Unless changed, continuous recognition is on, maxSpeechTime is 10 and noSpeechTime is 0.
     */
    public boolean useContinuousRecognition = true;

    public int maxSpeechTime = 10;

    public String saveAudioPath;//录音文件存放路径

    public int noSpeechTime = 0; // 录音超时时间

    public boolean isIgnoreThreshold = false;

    public double threshold;//识别分数

    public String words; // 唤醒列表

    public String blackWords; // 黑名单列表

    /**
     * Per-word thresholds keyed by word; entries only accumulate, and a later call for the same
     * word replaces its earlier value.
     */
    public Map<String, Double> customThreshold = new HashMap<>();

    public double englishThreshold = 0;

    public Map<String, Double> getCustomThreshold() {
        return customThreshold;
    }

    /**
     * 为每个词设置对应的阈值，两个数组长度必须一致
     */
    public void setCustomThreshold(String[] words, Double[] thres) {
        // Both arrays are checked before any put, so null or mismatched input throws without
        // changing the map; words {"a","b"} with thresholds {0.3,0.5} add two entries.
        if (words != null && thres != null && words.length == thres.length) {
            for (int i = 0; i < words.length; i++) {
                customThreshold.put(words[i], thres[i]);
            }
        } else {
            throw new IllegalArgumentException("set custom threshold data inconsistent!");
        }

    }

    public double getEnglishThreshold() {
        return englishThreshold;
    }


    /**
     * 设置英文阈值
     */
    public void setEnglishThreshold(double englishThreshold) {
        this.englishThreshold = englishThreshold;
    }

    /**
     * 获取是否忽略阈值
     *
     * @return true or false
     */
    public boolean getIsIgnoreThreshold() {
        return isIgnoreThreshold;
    }

    /**
     * 设置是否忽略阈值
     *
     * @param b true or false
     */
    public void setIsIgnoreThreshold(boolean b) {
        this.isIgnoreThreshold = b;
    }


    /**
     * 获取录音文件所在的路径
     *
     * @return 文件路径
     */
    public String getSaveAudioPath() {
        return saveAudioPath;
    }

    /**
     * 设置录音文件保存路径
     *
     * @param saveAudioPath 路径
     */
    public void setSaveAudioPath(String saveAudioPath) {
        this.saveAudioPath = saveAudioPath;
    }


    /**
     * 获取识别分数
     *
     * @return 识别分
     */
    public double getThreshold() {
        return threshold;
    }

    /**
     * 设置识别分
     *
     * @param threshold 识别分
     */
    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }


    /**
     * 获取唤醒词
     *
     * @return 唤醒词
     */
    public String getWords() {
        return words;
    }

    /**
     * 设置唤醒词
     *
     * @param ws 动态唤醒词 比如new String[]{"word1","word2"}
     */
    public void setWords(String[] ws) {
        if (ws == null || ws.length == 0) {
            throw new IllegalArgumentException("empty hot words");
        }

        // Stores the quoted, comma-joined form, so {"w1","w2"} becomes "\"w1,w2\"".
        this.words = transformDynamic(ws);
    }

    public void setWords(String words) {
        if (TextUtils.isEmpty(words)) {
            throw new IllegalArgumentException("empty hot words");
        }
        // Only text wrapped in double quotes is accepted, which matches the shape transformDynamic
        // builds; the content between the quotes is not checked.
        if (words.startsWith("\"") && words.endsWith("\"")) {
            this.words = words;
        } else {
            throw new IllegalArgumentException("illegal hot words");
        }
    }

    public String getBlackWords() {
        return blackWords;
    }

    public void setBlackWords(String[] bs) {
        if (bs == null || bs.length == 0) {
            throw new IllegalArgumentException("empty hot words");
        }

        // Uses the same quoted format as the word list, so blacklist and word list strings look
        // alike.
        this.blackWords = transformDynamic(bs);
    }

    private String transformDynamic(String[] ws) {
        StringBuilder wbuilder = new StringBuilder();
        wbuilder.append("\"");
        // Null or empty entries are skipped, so {"a","","b"} contributes only a and b.
        for (String w : ws) {
            if (!TextUtils.isEmpty(w)) {
                wbuilder.append(w + ",");
            }
        }
        // Removes the comma left after the last kept word: the builder holds "a,b, here and
        // becomes "a,b before the closing quote is appended.
        int comma = wbuilder.lastIndexOf(",");
        if (comma < 0) {
            throw new IllegalArgumentException("empty hot words");
        }
        wbuilder.delete(comma, wbuilder.length());
        wbuilder.append("\"");
        return wbuilder.toString();
    }

    public int getNoSpeechTime() {
        return noSpeechTime;
    }

    /**
     * 录音超时时间
     *
     * @param noSpeechTime 超时时间
     */
    public void setNoSpeechTime(int noSpeechTime) {
        this.noSpeechTime = noSpeechTime;
    }

    public boolean isUseContinuousRecognition() {
        return useContinuousRecognition;
    }

    /**
     * 设置是否持续唤醒
     *
     * @param useContinuousRecognition true or false
     */
    public void setUseContinuousRecognition(boolean useContinuousRecognition) {
        this.useContinuousRecognition = useContinuousRecognition;
    }

    public int getMaxSpeechTime() {
        return this.maxSpeechTime;
    }

    /**
     * 设置录音最大的允许时长
     *
     * @param maxSpeechTime 允许的最大录音时长
     */
    public void setMaxSpeechTime(int maxSpeechTime) {
        this.maxSpeechTime = maxSpeechTime;
    }
}
