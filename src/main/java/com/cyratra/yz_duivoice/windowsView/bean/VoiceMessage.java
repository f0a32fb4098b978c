/*
 * One line of text for the voice overlay, with a type code (see the MESSAGE_TYPE_* constants in
 * VoiceMessageView). Instances come from VoiceMessagePool and are reused, so callers overwrite both
 * fields before passing a message on.
 */
package com.cyratra.yz_duivoice.windowsView.bean;

public class VoiceMessage {

    private int messageType;
    private String message;

    public VoiceMessage() {
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "VoiceMessage{" +
                "messageType=" + messageType +
                ", message='" + message + '\'' +
                '}';
    }
}
