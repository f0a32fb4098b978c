/*
 * The device's state.
 */
package com.quavador.dla.bean;

public class DeviceState {
    /**
     * Written only through setState; this class has no getter for it.
     */
    private int state;

    /**
     * Any int is stored as given, without a range check.
     */
    public void setState(int state) {
        this.state = state;
    }
}
