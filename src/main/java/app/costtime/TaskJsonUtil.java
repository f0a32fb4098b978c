/*
 * Edits a task JSONObject in place: replacing its speech text, attaching a selected inspire item,
 * or setting shouldEndSession. Each method logs the object before and after the change. Any
 * exception is printed and swallowed, including the NullPointerException a null taskObj raises
 * while building the first log line, so callers get no failure signal.
 */
package app.costtime;

import org.json.JSONObject;

import app.bus2.Logger;

/**
 * 描述：任务JSONObject 更新属性Item
 */
public class TaskJsonUtil {

    public static final String TAG = "CommonUtil";

    /**
     * 修改nlg
     */
    public static void changeTaskNlg(JSONObject taskObj, String nlg) {
        try {
            Logger.logDebugObjects(TAG, "changeTaskNlg nlg = " + nlg + ", taskObj = "
                    + taskObj.toString());
            // ssml and speakUrl are removed and not replaced, so afterwards the object holds only
            // nlg and display, both set to the new text.
            taskObj.remove("nlg");
            taskObj.remove("ssml");
            taskObj.remove("speakUrl");
            taskObj.remove("display");
            taskObj.put("nlg", nlg);
            taskObj.put("display", nlg);
            Logger.logDebugObjects(TAG, "changeTaskNlg result = " + taskObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新属性Item
     */
    public static void changeTaskInspireItem(JSONObject taskObj, JSONObject inspireObj) {
        try {
            Logger.logDebugObjects(TAG, "changeTaskInspireItem inspireObj =", inspireObj + ", " +
                    "taskObj =", taskObj.toString());
            // put replaces any earlier selectInspireItem, and a null inspireObj removes that key
            // instead.
            taskObj.put("selectInspireItem", inspireObj);
            Logger.logDebugObjects(TAG, "changeTaskInspireItem result =", taskObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改是否结束多轮会话
     */
    public static void changeTaskShouldEndSession(JSONObject taskObj, boolean shouldEndSession) {
        try {
            Logger.logDebugObjects(TAG, "changeTaskShouldEndSession shouldEndSession = " + shouldEndSession + ", " +
                    "taskObj = " + taskObj.toString());
            taskObj.put("shouldEndSession", shouldEndSession);
            Logger.logDebugObjects(TAG, "changeTaskShouldEndSession result = " +
                    taskObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
