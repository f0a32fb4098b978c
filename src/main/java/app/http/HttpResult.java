/*
 * Mutable holder for the outcome of a synchronous request, filled by AIHttpClient.toHttpResult. It
 * carries success and code, plus either the body text in result or the error body in errorMsg. The
 * defaults mean it was never filled: success is false, code is 0 and both strings are null.
 */
package app.http;

public class HttpResult {

    public boolean success = false;
    public int code = 0;
    public String errorMsg;
    public String result;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getResult() {
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "HttpResult{" +
                "isSuccess=" + success +
                ", code=" + code +
                ", errorMsg='" + errorMsg + '\'' +
                ", result='" + result + '\'' +
                '}';
    }

    public int getCode() {
        return code;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
