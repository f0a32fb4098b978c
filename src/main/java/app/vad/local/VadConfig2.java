/*
 * Mutable settings for the local VAD controller: input topic, pickup, pause time, timeouts,
 * resource path, hw value, duplex mode and the oneshot switches. Most setters return this so calls
 * can be chained, but setOneshotForced, setSimulateOneshot and setOneshotRunning return void and
 * end a chain. isOneshotActive merges the user oneshot switch with the forced one.
 */
package app.vad.local;

import org.json.JSONException;
import org.json.JSONObject;

public class VadConfig2 {
    /**
     * pickup and resBinPath have no default and stay null until set. LocalVadNode compares pickup
     * using TextUtils.equals, which accepts null.
     */
    public String pickup;
    public boolean oneshotEnable;
    public boolean oneshotRunning;
    /**
     * vadEnable is the only switch that defaults to true. Together with isOneshotActive, it
     * decides whether LocalVadNode subscribes to audio topics.
     */
    public boolean vadEnable = true;
    /**
     * LocalVadNode subscribes to this topic name; its default, local_aec.pcm, is the topic that
     * onMessage routes as two-channel audio.
     */
    public String input;
    public int pauseTime;
    public String resBinPath;
    public int oneshotMidTime;
    public int oneshotEndTime;
    public int hw;
    public boolean disableSignal;
    /**
     * LocalVadNode re-initializes the configurator only when a policy string differs from this
     * value, which defaults to HALF_DUPLEX.
     */
    public String duplexMode;
    public boolean useVadInFullDuplexMode;
    /**
     * LocalVadNode sets the forced flag when quickstart wakeup is configured. oneshotRunning is
     * set true by wakeup results and false on avatar.silence.
     */
    public boolean simulateOneshot;
    public boolean oneshotForced;
    public int timeout;
    public int maxTimeout;

    public VadConfig2() {
        // hw, simulateOneshot and oneshotForced are not assigned here, so they keep Java's 0 and
        // false defaults.
        this.oneshotEnable = false;
        this.oneshotRunning = false;
        this.input = "local_aec.pcm";
        // Defaults: pauseTime 300, oneshotMidTime 500, oneshotEndTime 0, timeout 8000 and
        // maxTimeout 0.
        this.pauseTime = 300;
        this.oneshotMidTime = 500;
        this.oneshotEndTime = 0;
        this.timeout = 8000;
        this.maxTimeout = 0;
        this.disableSignal = false;
        this.duplexMode = "HALF_DUPLEX";
        this.useVadInFullDuplexMode = false;
    }

    public String getDuplexMode() {
        return duplexMode;
    }

    public int getPauseTime() {
        return pauseTime;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getMaxTimeout() {
        return maxTimeout;
    }

    public int getHw() {
        return hw;
    }

    public boolean isVadEnable() {
        return vadEnable;
    }

    public boolean isOneshotEnable() {
        return oneshotEnable;
    }

    public int getOneshotMidTime() {
        return oneshotMidTime;
    }

    public int getOneshotEndTime() {
        return oneshotEndTime;
    }

    public boolean isOneshotRunning() {
        return oneshotRunning;
    }

    public String getInput() {
        return input;
    }

    public String getPickup() {
        return pickup;
    }

    public boolean isDisableSignal() {
        return disableSignal;
    }

    public boolean isOneshotForced() {
        return oneshotForced;
    }

    /**
     * True when either switch is on; for example, oneshotEnable false with oneshotForced true
     * still returns true.
     */
    public boolean isOneshotActive() {
        return oneshotEnable || oneshotForced;
    }

    public boolean isUseVadInFullDuplexMode() {
        return useVadInFullDuplexMode;
    }

    public boolean isSimulateOneshot() {
        return simulateOneshot;
    }

    public String getResBinPath() {
        return resBinPath;
    }

    public VadConfig2 setPauseTime(int value) {
        pauseTime = value;
        return this;
    }

    public VadConfig2 setMaxTimeout(int value) {
        maxTimeout = value;
        return this;
    }

    public VadConfig2 setDisableSignal(boolean value) {
        disableSignal = value;
        return this;
    }

    /**
     * Returns void, unlike most setters here, so it cannot be used in a chain.
     */
    public void setOneshotForced(boolean val) {
        oneshotForced = val;
    }

    public void setSimulateOneshot(boolean val) {
        simulateOneshot = val;
    }

    public VadConfig2 setResBinPath(String val) {
        resBinPath = val;
        return this;
    }

    public VadConfig2 setOneshotEnable(boolean val) {
        oneshotEnable = val;
        return this;
    }

    public VadConfig2 setVadEnable(boolean val) {
        vadEnable = val;
        return this;
    }

    public VadConfig2 setHw(int val) {
        hw = val;
        return this;
    }

    public VadConfig2 setTimeout(int value) {
        timeout = value;
        return this;
    }

    public VadConfig2 setInput(String val) {
        input = val;
        return this;
    }

    public VadConfig2 setPickup(String val) {
        pickup = val;
        return this;
    }

    public VadConfig2 setOneshotMidTime(int val) {
        oneshotMidTime = val;
        return this;
    }

    public VadConfig2 setOneshotEndTime(int val) {
        oneshotEndTime = val;
        return this;
    }

    public VadConfig2 setDuplexMode(String val) {
        duplexMode = val;
        return this;
    }

    public VadConfig2 setUseVadInFullDuplexMode(boolean val) {
        useVadInFullDuplexMode = val;
        return this;
    }

    public void setOneshotRunning(boolean val) {
        oneshotRunning = val;
    }

    @Override
    public String toString() {
        // Prints every field except oneshotForced, under the label VadConfig.
        return "VadConfig{oneshotEnable=" + oneshotEnable +
                ", oneshotRunning=" + oneshotRunning +
                ", vadEnable=" + vadEnable +
                ", input='" + input + '\'' +
                ", pickup='" + pickup + '\'' +
                ", pauseTime=" + pauseTime +
                ", resBinPath='" + resBinPath + '\'' +
                ", oneshotMidTime=" + oneshotMidTime +
                ", oneshotEndTime=" + oneshotEndTime +
                ", hw=" + hw +
                ", timeout=" + timeout +
                ", maxTimeout=" + maxTimeout +
                ", disableSignal=" + disableSignal +
                ", duplexMode='" + duplexMode + '\'' +
                ", useVadInFullDuplexMode=" + useVadInFullDuplexMode +
                ", simulateOneshot=" + simulateOneshot +
                '}';
    }

    /**
     * The same fields as toString, as a JSON object's text.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("oneshotEnable", oneshotEnable).put("oneshotRunning", oneshotRunning)
                    .put("vadEnable", vadEnable).put("input", input).put("pickup", pickup)
                    .put("pauseTime", pauseTime).put("resBinPath", resBinPath)
                    .put("oneshotMidTime", oneshotMidTime).put("oneshotEndTime", oneshotEndTime)
                    .put("hw", hw).put("timeout", timeout).put("maxTimeout", maxTimeout)
                    .put("disableSignal", disableSignal).put("duplexMode", duplexMode)
                    .put("useVadInFullDuplexMode", useVadInFullDuplexMode)
                    .put("simulateOneshot", simulateOneshot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
