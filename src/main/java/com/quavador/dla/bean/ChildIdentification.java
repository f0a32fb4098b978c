/*
 * Whether child identification is on.
 */
package com.quavador.dla.bean;

public class ChildIdentification {
    private int state;

    public void setState(int state) {
        this.state = state;
    }
}
