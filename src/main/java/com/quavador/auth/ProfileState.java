/*
 * Mutable holder for an authorization result: validity, error message, auth type and trial count.
 * Its setters return this, so a result can be built in one chain, such as new
 * ProfileState().setAuthType(AUTH_TYPE.TRIAL).setTimesLimit(5).markValid().
 */
package com.quavador.auth;

import com.quavador.common.AuthError;

/**
 * ProfileState
 * <br> { 鉴权配置信息，可判断是否鉴权成功、鉴权类型及试用次数等。 }
 *
 */
public class ProfileState {

    // 是否有效
    public boolean valid = false;
    /**
     * Stays null until setAuthErrMsg is called, and toString then prints null.
     */
    public AuthError.AUTH_ERR_MSG authErrMsg;
    // 鉴权类型
    public AUTH_TYPE authType =  AUTH_TYPE.ONLINE;
    // 可试用次数
    public int timesLimit = -1;

    public boolean isValid() {
        return valid;
    }

    /**
     * There is no method to set valid back to false; only a direct write to the public field does
     * that.
     */
    public final ProfileState markValid() {
        this.valid = true;
        return this;
    }

    public AuthError.AUTH_ERR_MSG getAuthErrMsg() {
        return authErrMsg;
    }

    public final ProfileState setAuthErrMsg(AuthError.AUTH_ERR_MSG authErrMsg) {
        this.authErrMsg = authErrMsg;
        return this;
    }

    public AUTH_TYPE getAuthType() {
        return authType;
    }

    public final ProfileState setAuthType(AUTH_TYPE authType) {
        this.authType = authType;
        return this;
    }

    public int getTimesLimit() {
        return timesLimit;
    }

    /**
     * Before this is called, timesLimit holds its initial value of -1.
     */
    public final ProfileState setTimesLimit(int timesLimit) {
        this.timesLimit = timesLimit;
        return this;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ProfileState{");
        sb.append("valid=").append(valid);
        sb.append(", authErrMsg=").append(authErrMsg);
        sb.append(", authType=").append(authType);
        sb.append(", timesLimit=").append(timesLimit);
        sb.append('}');
        return sb.toString();
    }

    /**
     * A new ProfileState starts as ONLINE until setAuthType changes it.
     */
    public enum AUTH_TYPE {
        OFFLINE,
        TRIAL,
        ONLINE
    }


}
