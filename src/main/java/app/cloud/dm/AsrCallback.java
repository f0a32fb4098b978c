/*
 * Base callback whose hooks all do nothing; subclasses override only the events they handle.
 */
package app.cloud.dm;

/**
 * 云端桥接层事件回调。
 */
public class AsrCallback {
    public void onInit(int error) {
    }

    public void onResult(AsrResult result) {
    }

    public void onError(BridgeError error) {
    }

    public void onStarted(String recordId) {
    }
}
