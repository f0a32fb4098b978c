/*
 * Reports the outcome of an upload as a success flag plus an error id and message, with plain
 * getters and setters.
 */
package com.quavador.libcomm.bean.upload;

public class UploadResult {
    /**
     * Starts false, so a result reads as failed until setSuccess(true) is called; errId and errMsg
     * stay null unless set.
     */
    public boolean success = false;
    public String errId;
    public String errMsg;

    public String getErrId() {
        return errId;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrId(String errId) {
        this.errId = errId;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "UploadResult{" +
                "success=" + success +
                ", errId='" + errId + '\'' +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }
}
