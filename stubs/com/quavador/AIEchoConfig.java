// Stand-in for the engine library's com.quavador.AIEchoConfig (vendor SDK, not available).
package com.quavador;

/**
 * Echo-cancellation settings: resource, total channels (mics plus reference), mic count, mic type.
 */
public class AIEchoConfig {
    private String aecResource;
    private int channels;
    private int micNumber;
    private int micType;

    public void setAecResource(String aecResource) {
        this.aecResource = aecResource;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getChannels() {
        return channels;
    }

    public void setMicNumber(int micNumber) {
        this.micNumber = micNumber;
    }

    public int getMicNumber() {
        return micNumber;
    }

    public void setMicType(int micType) {
        this.micType = micType;
    }
}
