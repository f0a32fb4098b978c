/*
 * Contract for answering a named native command with its string arguments by returning a
 * JSONObject.
 */
package com.quavador.dui.dsk.duiwidget;

import org.json.JSONObject;

public interface NativeCommandObserver {

    String COMMAND_SCHEME = "command://";

    JSONObject onNativeCommandCall(String command, String args);

}
