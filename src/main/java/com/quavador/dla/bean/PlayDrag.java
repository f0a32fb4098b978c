/*
 * Where playback was dragged to (the phone's device_drag carries the same "progress").
 */
package com.quavador.dla.bean;

public class PlayDrag {
    private int progress;

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
