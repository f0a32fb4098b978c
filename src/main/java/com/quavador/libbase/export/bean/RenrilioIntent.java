/*
 * What a voiceprint operation is to do: the action, how many utterances a registration takes, the
 * user and word it is for, the SNR threshold and the channel layout of the audio. Built with
 * Builder; it travels on the bus as itself or as its JSON (toString), which Gson reads back.
 */
package com.quavador.libbase.export.bean;

import com.quavador.libbase.AIGsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RenrilioIntent {

    public enum Action {
        REGISTER, APPEND, UPDATE, TEST, UNREGISTER, UNREGISTER_ALL
    }

    private Action action;
    private int trainNum;
    private int outChannelNum;
    private float snrThresh;
    private String userId;
    private String renrilioWord;
    private int bfChannelNum;
    private int aecChannelNum;

    public Action getAction() {
        return action;
    }

    public int getTrainNum() {
        return trainNum;
    }

    public String getUserId() {
        return userId;
    }

    public String getRenrilioWord() {
        return renrilioWord;
    }

    public void setBfChannelNum(int bfChannelNum) {
        this.bfChannelNum = bfChannelNum;
    }

    public void setAecChannelNum(int aecChannelNum) {
        this.aecChannelNum = aecChannelNum;
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject(toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return AIGsonUtil.getInstance().toJson(this);
    }

    public static class Builder {
        private final RenrilioIntent intent = new RenrilioIntent();

        public Builder setAction(Action action) {
            intent.action = action;
            return this;
        }

        public Builder setTrainNum(int trainNum) {
            intent.trainNum = trainNum;
            return this;
        }

        public Builder setOutChannelNum(int outChannelNum) {
            intent.outChannelNum = outChannelNum;
            return this;
        }

        public Builder setSnrThresh(float snrThresh) {
            intent.snrThresh = snrThresh;
            return this;
        }

        public Builder setUserId(String userId) {
            intent.userId = userId;
            return this;
        }

        public Builder setRenrilioWord(String renrilioWord) {
            intent.renrilioWord = renrilioWord;
            return this;
        }

        public RenrilioIntent create() {
            return intent;
        }
    }
}
