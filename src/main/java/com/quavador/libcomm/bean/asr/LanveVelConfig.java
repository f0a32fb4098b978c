/*
 * Mutable holder for local recognition settings: resource paths, slot tables, VAD timing and
 * switches, and the native module name. The fields are public and also have getters and setters,
 * so both routes read and write the same state. toJSON turns the settings into a JSONObject, and
 * toString prints them for logging. Every field starts at null, 0 or false until set, except
 * maxSpeechTime, which starts at 20.
 */
package com.quavador.libcomm.bean.asr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 本地识别配置参数
 */
public class LanveVelConfig {
    // 以下为必须参数
    // net.bin识别资源路径
    public String netBin;
    // 识别资源路径
    public String resBin;

    // 是否开启语法编译 [统一组件化，语法编译步骤全部放在c层] 无需再开启语法编译。
    public boolean enableGrammar;

    // 以下为可选参数
    // ngram bin识别资源路径
    public String ngramBin;
    // 语法槽位表
    public String gramSlotJson;
    // ngram bin槽位表
    public String ngramSlotJson;

    // vad资源 暂未使用
    public String vadPath;
    // vad开始超时时间 识别初期,多久没有说话即判定为未检测到声音
    public int noSpeechTimeOut;
    // vad音频数据,vad超过预期的超时时间，vad认为语音结束，此时ASR也会超时返回 超时时间 未使用
    public int maxSpeechTime = 20;
    // vad断句时间 不使用uapi #setPauseTime 时的默认断句时间设定
    public int vadPauseTime;
    // 开启双vad 未使用
    public boolean enableDoubleVad;
    // 开启常驻本地vad
    public boolean enableVad;
    // 动态库名称
    public String moduleName;

    /**
     * The accessor pairs below do no checks, so a null path or a negative time is stored exactly
     * as given.
     */
    public String getNetBin() {
        return netBin;
    }

    public void setNetBin(String netBin) {
        this.netBin = netBin;
    }

    public String getResBin() {
        return resBin;
    }

    public void setResBin(String resBin) {
        this.resBin = resBin;
    }

    public String getNgramBin() {
        return ngramBin;
    }

    public void setNgramBin(String ngramBin) {
        this.ngramBin = ngramBin;
    }

    public String getGramSlotJson() {
        return gramSlotJson;
    }

    public void setGramSlotJson(String gramSlotJson) {
        this.gramSlotJson = gramSlotJson;
    }

    public String getNgramSlotJson() {
        return ngramSlotJson;
    }

    public void setNgramSlotJson(String ngramSlotJson) {
        this.ngramSlotJson = ngramSlotJson;
    }


    public int getVadPauseTime() {
        return vadPauseTime;
    }

    public void setVadPauseTime(int vadPauseTime) {
        this.vadPauseTime = vadPauseTime;
    }

    public boolean isEnableVad() {
        return enableVad;
    }

    public void setEnableVad(boolean enableVad) {
        this.enableVad = enableVad;
    }

    public String getVadPath() {
        return vadPath;
    }

    public void setVadPath(String vadPath) {
        this.vadPath = vadPath;
    }

    public int getNoSpeechTimeOut() {
        return noSpeechTimeOut;
    }

    public void setNoSpeechTimeOut(int noSpeechTimeOut) {
        this.noSpeechTimeOut = noSpeechTimeOut;
    }

    /**
     * Returns 20 until a caller sets another value.
     */
    public int getMaxSpeechTime() {
        return maxSpeechTime;
    }

    public void setMaxSpeechTime(int maxSpeechTime) {
        this.maxSpeechTime = maxSpeechTime;
    }

    public boolean isEnableDoubleVad() {
        return enableDoubleVad;
    }

    public void setEnableDoubleVad(boolean enableDoubleVad) {
        this.enableDoubleVad = enableDoubleVad;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public boolean isEnableGrammar() {
        return enableGrammar;
    }

    /**
     * Setter for enableGrammar; it is not named setEnableGrammar, and the argument is stored
     * unchanged in that field.
     */
    public void enableGrammar(boolean grammarPiecewiseCompile) {
        this.enableGrammar = grammarPiecewiseCompile;
    }

    /**
     * Builds a new object on every call, so later changes to this config do not alter a JSONObject
     * already returned.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // Keys match the field names. Putting a null string removes the key instead of storing
            // null, so with netBin unset the result has no netBin entry at all.
            json.put("netBin", netBin);
            json.put("resBin", resBin);
            json.put("ngramBin", ngramBin);
            json.put("gramSlotJson", gramSlotJson);
            json.put("ngramSlotJson", ngramSlotJson);
            // Ints and booleans are always present; for example, an unset vadPauseTime is written
            // as 0.
            json.put("vadPauseTime", vadPauseTime);
            json.put("enableVad", enableVad);
            json.put("vadPath", vadPath);
            json.put("noSpeechTimeOut", noSpeechTimeOut);
            json.put("enableDoubleVad", enableDoubleVad);
            json.put("moduleName", moduleName);
            // maxSpeechTime is not among the keys written here; only toString reports it.
            json.put("enableGrammar", enableGrammar);
        } catch (JSONException e) {
            // On failure the stack trace is printed, and the object built so far is still
            // returned.
            e.printStackTrace();
        }
        return json;
    }


    @Override
    public String toString() {
        // Strings are quoted, so an unset path prints as netBin='null'; moduleName is printed
        // without quotes.
        return "LanveVelConfig{" +
                "netBin='" + netBin + '\'' +
                ", ngramBin='" + ngramBin + '\'' +
                ", resBin='" + resBin + '\'' +
                ", gramSlotJson='" + gramSlotJson + '\'' +
                ", ngramSlotJson='" + ngramSlotJson + '\'' +
                ", vadPauseTime=" + vadPauseTime +
                ", enableVad=" + enableVad +
                ", vadPath='" + vadPath + '\'' +
                ", noSpeechTimeOut=" + noSpeechTimeOut +
                ", maxSpeechTime=" + maxSpeechTime +
                ", enableDoubleVad=" + enableDoubleVad +
                ", moduleName=" + moduleName +
                ", enableGrammar=" + enableGrammar +
                '}';
    }
}
