/*
 * Describes a wakeup event as a mutable bean with thirteen public scalar fields, set directly or
 * through setters, plus one nested result. A result may carry a second WakeupResult in
 * simulateDynamicWakeupResult, so results can nest to any depth, and toString prints the whole
 * chain. All setters return void except setRenrilio, which returns the same object so calls can be
 * chained.
 */
package com.quavador.dds.libwakeup.bean;

public class WakeupResult {

    public String type;
    public String word;
    public String action;
    public String greeting;
    public String pinyin;
    public String gender;
    public String age;
    public String renrilio;
    public String custom;
    public int status;
    public String priority;
    /**
     * Defaults to false; its getter is named isIsminor, the bean-style name for a boolean field
     * called isminor.
     */
    public boolean isminor;
    public double confidence;

    /**
     * Null unless set; a non-null value is another complete result whose fields are independent of
     * this one's.
     */
    public WakeupResult simulateDynamicWakeupResult;


    public String getAction() {
        return action;
    }

    public String getAge() {
        return age;
    }

    public double getConfidence() {
        return confidence;
    }

    public String getCustom() {
        return custom;
    }

    public String getGender() {
        return gender;
    }

    public String getGreeting() {
        return greeting;
    }

    public boolean isIsminor() {
        return isminor;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPriority() {
        return priority;
    }

    public WakeupResult getSimulateDynamicWakeupResult() {
        return simulateDynamicWakeupResult;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getRenrilio() {
        return renrilio;
    }

    public String getWord() {
        return word;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public void setIsminor(boolean isminor) {
        this.isminor = isminor;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setSimulateDynamicWakeupResult(WakeupResult simulateDynamicWakeupResult) {
        this.simulateDynamicWakeupResult = simulateDynamicWakeupResult;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns this, so an expression like new WakeupResult().setRenrilio(v) yields the updated
     * object in one step.
     */
    public WakeupResult setRenrilio(String renrilio) {
        this.renrilio = renrilio;
        return this;
    }

    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public String toString() {
        // The nested result is appended through its own toString, so its text appears inline, and
        // a null nested result prints as null without quotes; string fields are quoted, while
        // numbers and the boolean are not.
        return "WakeupResult{" +
                "type='" + type + '\'' +
                ", word='" + word + '\'' +
                ", action='" + action + '\'' +
                ", greeting='" + greeting + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", gender='" + gender + '\'' +
                ", age='" + age + '\'' +
                ", renrilio='" + renrilio + '\'' +
                ", custom='" + custom + '\'' +
                ", status=" + status +
                ", priority='" + priority + '\'' +
                ", isminor=" + isminor +
                ", confidence=" + confidence +
                ", simulateDynamicWakeupResult=" + simulateDynamicWakeupResult +
                '}';
    }
}
