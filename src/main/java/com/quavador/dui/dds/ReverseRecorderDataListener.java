/*
 * Lets the app rework each recorded frame before the recorder publishes it (for example to
 * reorder channels): onChange gets the frame and returns the frame to publish, or null to keep
 * it.
 */
package com.quavador.dui.dds;

public interface ReverseRecorderDataListener {
    byte[] onChange(byte[] data);
}
