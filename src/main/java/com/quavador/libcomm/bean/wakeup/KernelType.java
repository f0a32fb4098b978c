/*
 * Which wake-up engine a WakeupCfg asks for: single-mic, multi-mic (signal processing plus
 * wake-up) or increment (hot words).
 */
package com.quavador.libcomm.bean.wakeup;

public enum KernelType {
    TYPE_WAKEUP,
    TYPE_FESPX,
    TYPE_WAKEUP_INCREMENT
}
