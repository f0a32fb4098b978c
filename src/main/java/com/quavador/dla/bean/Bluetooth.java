/*
 * The device's Bluetooth switch (the phone's device_bluetooth carries the same "state").
 */
package com.quavador.dla.bean;

public class Bluetooth {
    private int state;

    public void setState(int state) {
        this.state = state;
    }
}
