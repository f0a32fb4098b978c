/*
 * A custom message to the phone: the header's message name and the data sent beside it.
 */
package com.quavador.dla.bean;

public class CustomBean {
    private String message;
    private String data;

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
