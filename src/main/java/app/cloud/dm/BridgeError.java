/*
 * Mutable holder for an error code, a message and an optional detail; the shorter constructors
 * pass null for the parts they leave out. Two predefined code-and-message pairs are kept as
 * constants.
 */
package app.cloud.dm;

public class BridgeError {
    /**
     * Meant to go with ERROR_MESSAGE_FIRST; nothing here links a code to its message, so callers
     * must pass both.
     */
    public static final int ERROR_CODE_FIRST = 70912;
    public static final String ERROR_MESSAGE_FIRST = "没有网络或者dns解析失败";
    /**
     * Meant to go with ERROR_MESSAGE_SECOND, in the same way as the first pair.
     */
    public static final int ERROR_CODE_SECOND = 70911;
    public static final String ERROR_MESSAGE_SECOND = "网络错误";
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public BridgeError(int code) {
        this(code, null, null);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public BridgeError(int code, String errorMessage) {
        this(code, errorMessage, null);
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public BridgeError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
