/*
 * One wake-word change as the wake-up node receives it (read with Gson from the SDK's
 * serialized intents): key "OPERATION_CATEGORY" such as ADD_MAIN, and the words it applies to.
 */
package com.quavador.dds.libwakeup.bean;

import com.quavador.libcomm.bean.wakeup.WordBean;

import java.util.List;

public class WakeupWordIntent {
    public String key;
    public List<WordBean> value;

    public String getKey() {
        return key;
    }

    public List<WordBean> getValue() {
        return value;
    }
}
