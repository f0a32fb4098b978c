/*
 * No-op HttpCallback: onData and onError do nothing, and onHeaders always returns false.
 */
package app.http;

import java.util.Map;

public class EmptyHttpCallback implements HttpCallback {

    @Override
    public void onData(byte[] data, int length) {

    }

    @Override
    public boolean onHeaders(Map<String, Object> headers) {
        return false;
    }

    @Override
    public void onError(int code, String message) {

    }

}
