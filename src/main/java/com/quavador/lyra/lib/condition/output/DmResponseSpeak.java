/*
 * An immutable pair of a speech type ("text") and the text to speak, placed in DskResponse's
 * speak field.
 */
package com.quavador.lyra.lib.condition.output;

public class DmResponseSpeak {

    public final String type;
    public final String text;

    public DmResponseSpeak(String type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
