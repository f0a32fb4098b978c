// Stands in for the engine library's com.quavador.export.intent.AICloudTTSIntent (vendor SDK, not available).
package com.quavador.export.intent;

public class AICloudTTSIntent {
    public String audioType = "mp3";
    public String mp3Quality;
    public boolean realBack;
    public String textType = "text";
    public float speed = 1.0f;
    public int volume = 100;
    public String speaker;
    public String userId;
    public int sampleRate = 16000;
    public boolean returnPhone;
    public String server;

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public void setMp3Quality(String mp3Quality) {
        this.mp3Quality = mp3Quality;
    }

    public void setRealBack(boolean realBack) {
        this.realBack = realBack;
    }

    public void setTextType(String textType) {
        this.textType = textType;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setReturnPhone(boolean returnPhone) {
        this.returnPhone = returnPhone;
    }

    public void setServer(String server) {
        this.server = server;
    }

}
