/*
 * Adapter for NativeCommandObserver: the synchronous call returns null and the asynchronous hook
 * does nothing, so subclasses override only what they need.
 */
package com.quavador.dui.dsk.duiwidget;

import org.json.JSONObject;

public class NativeCommandAsyncObserver implements NativeCommandObserver {

    @Override
    public JSONObject onNativeCommandCall(String command, String args) {
        return null;
    }

    public void onNativeCommandAsync(String command, String args) {

    }

}
