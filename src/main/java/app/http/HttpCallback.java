/*
 * Receiver for asynchronous responses: body bytes arrive through onData, and failures arrive
 * through onError with a status or error code.
 */
package app.http;

import java.util.Map;

public interface HttpCallback {

    /**
     * 空结果
     */
    String EMPTY_RESULT_MESSAGE = "empty result!";

    int ERROR_NOT_FOUND = 404;

    void onData(byte[] data, int length);

    boolean onHeaders(Map<String, Object> headers);

    void onError(int code, String message);
}
