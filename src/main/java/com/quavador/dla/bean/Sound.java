/*
 * The device's volume (the phone's device_sound carries the same "volume").
 */
package com.quavador.dla.bean;

public class Sound {
    private int volume;

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
