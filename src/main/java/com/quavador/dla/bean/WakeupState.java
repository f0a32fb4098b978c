/*
 * Whether voice wake-up is on.
 */
package com.quavador.dla.bean;

public class WakeupState {
    private int state;

    public void setState(int state) {
        this.state = state;
    }
}
