/*
 * An immutable pair of an error id and a message, placed in DskResponse's error field;
 * DskDmUtils.buildError creates one from its arguments.
 */
package com.quavador.lyra.lib.condition.output;

public class DmResponseError {

    public final String errId; //	错误处理动作标识
    public final String errMsg;

    public DmResponseError(String errId, String errMsg) {
        this.errId = errId;
        this.errMsg = errMsg;
    }

    public String getErrId() {
        return errId;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
