/*
 * Told once the SDK's start has ended: true when the kernel is ready, false when it cannot run.
 */
package com.quavador.dui.dds;

public interface DDSInitListener {

    void onInitComplete(boolean isFull);
}
