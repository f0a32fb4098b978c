/*
 * Mutable description of a custom wake word; its fields are mostly strings and are set through
 * chained setters. It does not serialize itself: toJsonObject passes the whole object to the
 * WakeupJsonBuilder injected through setCreateEngine, so that injection must happen before any
 * JSON is requested. The increment flag and the priority are kept as strings, defaulting to
 * "false" and "0", and are read back through isIncrementWord and getPriority.
 */
package com.quavador.dui.dds.agent.wakeup.word;

import android.text.TextUtils;

import app.wakeup.WakeupJsonBuilder;
import app.wakeup.WakeupJsonBuilderAware;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 自定义唤醒词类
 */
public class WakeupWord implements WakeupJsonBuilderAware {

    /**
     * Stays null until setCreateEngine runs; calling toJsonObject before then throws
     * NullPointerException.
     */
    public WakeupJsonBuilder createEngine;

    /**
     * 唤醒词拼写
     */
    public String name;
    /**
     * 唤醒词拼音
     */
    public String pinyin;
    /**
     * 唤醒阈值
     */
    public String threshold;
    /**
     * 唤醒阈值2
     */
    public String threshold2;
    /**
     * 该唤醒词的问候语
     */
    public List<String> greetingList = new ArrayList<>();
    /**
     * 该唤醒词所绑定的操作
     */
    public String action;
    public String dcheck;
    public String major;
    /**
     * 是否为增量唤醒词，默认为"false"
     */
    public String incrementWord = "false";

    /**
     * 该唤醒词的优先级，默认为"0"
     */
    public String priority = "0";

    @Override
    public void setCreateEngine(WakeupJsonBuilder engine) {
        createEngine = engine;
    }

    /**
     * 将自定义的唤醒词转换成相对应的json对象
     *
     * @return 返回json格式的WakeupWord信息
     */
    public JSONObject toJsonObject() {
        return createEngine.toJson(this);
    }

    /**
     * 根据 {@link #toJsonObject} 返回的json对象生成对应的字符串
     *
     * @return 返回json格式的WakeupWord信息字符串
     */
    public String toJsonString() {
        // A null result from the builder becomes a null string instead of an exception.
        JSONObject json = toJsonObject();
        if (json != null) {
            return json.toString();
        }
        return null;
    }

    public String getAction() {
        return action;
    }

    public String getDcheck() {
        return dcheck;
    }

    public List<String> getGreetingList() {
        return greetingList;
    }

    public String getIncrementWord() {
        return incrementWord;
    }

    public String getMajor() {
        return major;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPriority() {
        return priority;
    }

    public String getThreshold() {
        return threshold;
    }

    public String getThreshold2() {
        return threshold2;
    }

    public boolean isIncrementWord() {
        // Only the exact lowercase "true" counts; "TRUE", "yes" and null all give false.
        return TextUtils.equals("true", incrementWord);
    }

    public WakeupWord setAction(String action) {
        this.action = action;
        return this;
    }

    public WakeupWord setDcheck(String dcheck) {
        this.dcheck = dcheck;
        return this;
    }

    /**
     * 设置问候语列表，传入null或空列表时清空已有问候语
     */
    public WakeupWord setGreetings(ArrayList<String> greetingList) {
        // A non-empty list is kept by reference, so later addGreeting calls also change the
        // caller's list; null or empty clears the current list in place, which empties any list
        // passed in by an earlier call.
        if (greetingList != null && greetingList.size() > 0) {
            this.greetingList = greetingList;
        } else {
            this.greetingList.clear();
        }
        return this;
    }

    /**
     * 添加一条问候语，空字符串会被忽略
     *
     * @param wakeupAudio 问候语
     * @return WakeupWord
     * @see WakeupWord#setGreetings(ArrayList)
     */
    public WakeupWord addGreeting(String wakeupAudio) {
        // Null and empty strings are skipped, but duplicates are appended.
        if (!TextUtils.isEmpty(wakeupAudio)) {
            this.greetingList.add(wakeupAudio);
        }
        return this;
    }

    public WakeupWord setIncrementWord(String incrementWord) {
        this.incrementWord = incrementWord;
        return this;
    }

    public WakeupWord setMajor(String major) {
        this.major = major;
        return this;
    }

    public WakeupWord setPinyin(String pinyin) {
        this.pinyin = pinyin;
        return this;
    }

    /**
     * 设置优先级
     * <p>
     * {@link WakeupPriorityType}
     *
     * @param priority priority
     * @return WakeupWord
     */
    public WakeupWord setPriority(String priority) {
        // Stored without any check against WakeupPriorityType, so any string, including null, is
        // accepted.
        this.priority = priority;
        return this;
    }

    /**
     * 设置置信度
     *
     * @param threshold 设置置信度
     * @return WakeupWord
     * @see WakeupWord#setThreshold(String, String)
     */
    public WakeupWord setThreshold(String threshold) {
        // Only the first threshold changes; a threshold2 set earlier is kept.
        this.threshold = threshold;
        return this;
    }

    /**
     * 设置置信度1和置信度2
     *
     * @param threshold1 置信度1
     * @param threshold2 置信度2
     * @return WakeupWord
     */
    public WakeupWord setThreshold(String threshold1, String threshold2) {
        // Sets both thresholds at once, so passing null for threshold2 clears a value set earlier.
        this.threshold = threshold1;
        this.threshold2 = threshold2;
        return this;
    }


    /**
     * The word's text is stored in name, which getName returns.
     */
    public WakeupWord setWord(String word) {
        this.name = word;
        return this;
    }

    @Override
    public String toString() {
        return "WakeupWord{" +
                "name='" + name + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", threshold='" + threshold + '\'' +
                ", threshold2='" + threshold2 + '\'' +
                ", greetingList=" + greetingList +
                ", action='" + action + '\'' +
                ", mCreateEngine=" + createEngine +
                ", dcheck='" + dcheck + '\'' +
                ", major='" + major + '\'' +
                ", incrementWord='" + incrementWord + '\'' +
                ", priority='" + priority + '\'' +
                '}';
    }
}
