/*
 * Receives a bind result: the bound user on success, or an error code and message.
 */
package com.quavador.dla;

import com.quavador.dla.bean.UserBean;

public interface DLABindListener {
    void onSuccess(UserBean userBean);

    void onError(int errorCode, String error);
}
