// Stand-in for the engine library's com.quavador.lite.AISampleRate (vendor SDK, not available).
package com.quavador.lite;

public enum AISampleRate {
    SAMPLE_RATE_16K(16000);

    private final int value;

    AISampleRate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
