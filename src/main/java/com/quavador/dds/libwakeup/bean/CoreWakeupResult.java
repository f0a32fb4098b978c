/*
 * Holds one wakeup report as a plain mutable bean: every field is public and also has a getter and
 * setter that read or write it directly, with no checks or conversion. Nothing is computed here;
 * values are filled in by whatever code builds the object, and toString renders all thirteen
 * fields for logging. Numeric fields default to 0 or 0.0 and text fields to null until set.
 */
package com.quavador.dds.libwakeup.bean;

public class CoreWakeupResult {
    public String version;
    public String lib_version;
    public String vad_version;
    public int status;
    public String wakeupWord;
    public int major;
    /**
     * Stored as a double, so toString prints it in Java's default double form, for example 0.5, or
     * 1.0E-4 for very small values.
     */
    public double confidence;
    /**
     * Two separate frame counts are kept; nothing here relates frame to wakeup_frame, so each has
     * to be set on its own.
     */
    public int frame;
    public int wakeup_frame;
    public String origin;
    public String custom;

    public String wakeupFrom;
    /**
     * Kept as an unparsed String; no method in this class reads or checks its contents.
     */
    public String simulateDynamicResult;

    public double getConfidence() {
        return confidence;
    }

    public String getCustom() {
        return custom;
    }

    public int getFrame() {
        return frame;
    }

    public String getLib_version() {
        return lib_version;
    }

    public int getMajor() {
        return major;
    }

    public String getOrigin() {
        return origin;
    }

    public String getSimulateDynamicResult() {
        return simulateDynamicResult;
    }

    public int getStatus() {
        return status;
    }

    public String getVad_version() {
        return vad_version;
    }

    public String getVersion() {
        return version;
    }

    public String getWakeupFrom() {
        return wakeupFrom;
    }

    public String getWakeupWord() {
        return wakeupWord;
    }

    public int getWakeup_frame() {
        return wakeup_frame;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setLib_version(String lib_version) {
        this.lib_version = lib_version;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setSimulateDynamicResult(String simulateDynamicResult) {
        this.simulateDynamicResult = simulateDynamicResult;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVad_version(String vad_version) {
        this.vad_version = vad_version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWakeupFrom(String wakeupFrom) {
        this.wakeupFrom = wakeupFrom;
    }

    public void setWakeupWord(String wakeupWord) {
        this.wakeupWord = wakeupWord;
    }

    public void setWakeup_frame(int wakeup_frame) {
        this.wakeup_frame = wakeup_frame;
    }

    @Override
    public String toString() {
        // Text fields are wrapped in single quotes and numbers are left bare; a null text field
        // appears as 'null' in quotes, so in the output it cannot be told apart from the literal
        // text null.
        return "CoreWakeupResult{" +
                "version='" + version + '\'' +
                ", lib_version='" + lib_version + '\'' +
                ", vad_version='" + vad_version + '\'' +
                ", status=" + status +
                ", wakeupWord='" + wakeupWord + '\'' +
                ", major=" + major +
                ", confidence=" + confidence +
                ", frame=" + frame +
                ", wakeup_frame=" + wakeup_frame +
                ", origin='" + origin + '\'' +
                ", custom='" + custom + '\'' +
                ", wakeupFrom='" + wakeupFrom + '\'' +
                ", simulateDynamicResult='" + simulateDynamicResult + '\'' +
                '}';
    }
}
