/*
 * The play mode (the phone's device_play_mode carries the same "model").
 */
package com.quavador.dla.bean;

public class PlayMode {
    private int model;

    public void setModel(int model) {
        this.model = model;
    }
}
