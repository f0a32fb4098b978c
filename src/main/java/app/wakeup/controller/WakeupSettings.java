/*
 * Holds mutable wakeup state in public fields, so callers may use the plain getters and setters or
 * touch the fields directly. No method validates or converts its input, so null words, a null type
 * and any int for mode or status are stored as given. Only the recording, renrilio mode, status and
 * mic setters return this for chaining; the mode, word, type, words, sending-audio and bus-client
 * setters return void.
 */
package app.wakeup.controller;

import com.quavador.dui.BusClient;
import com.quavador.libcomm.bean.wakeup.WordBean;

import java.util.Collection;

public class WakeupSettings {
    /**
     * Public and reassignable through setBusClient, so any holder of this object can swap the
     * client that other code reads back through getBusClient.
     */
    public BusClient busClient;
    public boolean micEnabled;
    public boolean sendingAudio;
    public int status;
    public boolean recording;

    public String word;
    public String type;

    public Collection<WordBean> words;
    public boolean renrilioMode;

    public int mode;


    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public int getStatus() {
        return status;
    }

    public String getWord() {
        return word;
    }

    public String getType() {
        return type;
    }

    public Collection<WordBean> getWords() {
        return words;
    }


    public boolean isMicEnabled() {
        return micEnabled;
    }

    public boolean isSendingAudio() {
        return sendingAudio;
    }


    public boolean isRecording() {
        return recording;
    }

    public boolean isRenrilioMode() {
        return renrilioMode;
    }

    /**
     * Keeps the caller's collection reference rather than a copy, so later changes made through
     * that reference are visible through getWords.
     */
    public void setWords(Collection<WordBean> words) {
        this.words = words;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns this, so calls such as setRecording(false).setStatus(0).setMicEnabled(true) can be
     * chained in one expression.
     */
    public WakeupSettings setRecording(boolean recording) {
        this.recording = recording;
        return this;
    }

    public WakeupSettings setRenrilioMode(boolean renrilioMode) {
        this.renrilioMode = renrilioMode;
        return this;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public WakeupSettings setStatus(int status) {
        this.status = status;
        return this;
    }

    public BusClient getBusClient() {
        return busClient;
    }

    /**
     * Returns void, unlike setRecording, so it cannot sit in the middle of a chained call.
     */
    public void setSendingAudio(boolean sendingAudio) {
        this.sendingAudio = sendingAudio;
    }

    public void setBusClient(BusClient busClient) {
        this.busClient = busClient;
    }

    public WakeupSettings setMicEnabled(boolean micEnabled) {
        this.micEnabled = micEnabled;
        return this;
    }
}
