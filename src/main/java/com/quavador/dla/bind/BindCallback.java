package com.quavador.dla.bind;

import com.quavador.dla.bean.UserBean;

public interface BindCallback {
    /**
     * @param userBean the bound user
     * @param useLocalBeanForAudioPut true if the user was already stored locally when binding started
     */
    void onBound(UserBean userBean, boolean useLocalBeanForAudioPut);
}
