/*
 * Stores one avatar state as a plain string, starting at SILENCE. The setters overwrite it, and
 * the predicates compare it with TextUtils.equals, which is null-safe and treats two nulls as
 * equal. Nothing limits the value to the six constants: setState and direct writes to the public
 * field accept any string, including null.
 */
package app.avatar.session;

import android.text.TextUtils;

/**
 * Holds the current avatar state as one of the "avatar.*" values.
 */
public class AvatarState {

    public static final String LISTENING = "avatar.listening";
    public static final String SPEAKING = "avatar.speaking";
    public static final String UNDERSTANDING = "avatar.understanding";
    public static final String STANDBY = "avatar.standby";
    public static final String SILENCE = "avatar.silence";
    public static final String TIPS = "avatar.tips";

    /**
     * Public and mutable, so other code can assign it directly without any setter. Every is* check
     * reads this one field.
     */
    public String state = SILENCE;

    public void setState(String newState) {
        this.state = newState;
    }

    /**
     * This is the same comparison as the fixed predicates, but the caller picks the value.
     * isStateOf(null) is true only after the state has been set to null.
     */
    public boolean isStateOf(String value) {
        return TextUtils.equals(value, this.state);
    }

    public boolean isListening() {
        return TextUtils.equals(this.state, LISTENING);
    }



    public boolean isUnderstanding() {
        return TextUtils.equals(this.state, UNDERSTANDING);
    }

    public boolean isSpeaking() {
        return TextUtils.equals(this.state, SPEAKING);
    }

    public boolean isStandby() {
        return TextUtils.equals(this.state, STANDBY);
    }

    public boolean isSilence() {
        return TextUtils.equals(this.state, SILENCE);
    }

    public boolean isTips() {
        return TextUtils.equals(this.state, TIPS);
    }

    public void setSilence() {
        this.state = SILENCE;
    }

    public void setListening() {
        this.state = LISTENING;
    }

    public void setUnderstanding() {
        this.state = UNDERSTANDING;
    }
    public void setSpeaking() {
        this.state = SPEAKING;
    }

    public void setStandby() {
        this.state = STANDBY;
    }

    public void setTips() {
        this.state = TIPS;
    }

    public String getState() {
        return this.state;
    }

}
