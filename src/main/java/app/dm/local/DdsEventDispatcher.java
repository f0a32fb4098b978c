/*
 * Forwards events to the shared SpeechInterceptor and keeps no state of its own. Each static
 * method wraps its argument in a one-entry JSONObject whose key is the event name. It passes that
 * object to AbstractCostInterceptor.getInputObj with source "dds" and a direction, which is
 * "receive", "callback" or a string the caller supplies. It then dispatches the result under the
 * same event name, so the payload key and the dispatch key always match. Error handling differs by
 * method, and the method comments below say how.
 */
package app.dm.local;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.export.interceptor.AbstractCostInterceptor;
import com.quavador.export.interceptor.SpeechInterceptor;

import app.engine.FlowHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DdsEventDispatcher extends FlowHelper {

    /**
     * Sends text under "wakeup.result" with direction "receive". The whole body sits inside a
     * catch of Exception, so a failure raised by the interceptor itself is printed and never
     * reaches the caller.
     */
    public static void notifyName(String text) {
        try {
            JSONObject object = new JSONObject();
            // JSONObject.put returns the same instance, so object2 is object itself and not a
            // copy.
            JSONObject object2 = object.put("wakeup.result", text);
            JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                    "receive", object2);
            SpeechInterceptor.getInstance().doInterceptor("wakeup.result", msg);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * Identical to notifyName except that the direction is "callback". Interceptors can tell the
     * two wakeup events apart only by that direction.
     */
    public static void notifyTag(String text) {
        try {
            JSONObject object = new JSONObject();
            JSONObject object2 = object.put("wakeup.result", text);
            JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                    "callback", object2);
            SpeechInterceptor.getInstance().doInterceptor("wakeup.result", msg);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    /**
     * Stores json under DDS_LOCAL_FINAL_ASR. Only the put is guarded: if it throws, the
     * still-empty object is dispatched anyway, and interceptor exceptions propagate to the caller.
     * In org.json, putting a null value removes the key, so a null json sends an empty payload.
     */
    public static void notifyExtra(JSONObject json) {
        JSONObject object = new JSONObject();
        try {
            object.put("DDS_LOCAL_FINAL_ASR", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                "receive", object);
        SpeechInterceptor.getInstance().doInterceptor("DDS_LOCAL_FINAL_ASR", msg);
    }

    /**
     * Same shape as notifyExtra, but the payload key is DDS_LOCAL_FIRST_ASR.
     */
    public static void notifyFinal(JSONObject json) {
        JSONObject object = new JSONObject();
        try {
            object.put("DDS_LOCAL_FIRST_ASR", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                "receive", object);
        SpeechInterceptor.getInstance().doInterceptor("DDS_LOCAL_FIRST_ASR", msg);
    }


    /**
     * Dispatches {"DDS_VAD_BEGIN":{"status":1}}. The keys are non-null literals, so neither put
     * can throw here.
     */
    public static void notifyStart() {
        JSONObject object = new JSONObject();
        try {
            JSONObject object2 = new JSONObject().put("status", 1);
            object.put("DDS_VAD_BEGIN", object2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                "receive", object);
        SpeechInterceptor.getInstance().doInterceptor("DDS_VAD_BEGIN", msg);
    }


    /**
     * Counterpart of notifyStart: it sends status 2 under DDS_VAD_END.
     */
    public static void notifyEnd() {
        JSONObject object = new JSONObject();
        try {
            JSONObject object2 = new JSONObject().put("status", 2);
            object.put("DDS_VAD_END", object2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                "receive", object);
        SpeechInterceptor.getInstance().doInterceptor("DDS_VAD_END", msg);
    }

    /**
     * Sends json under DDS_DMTaskCallback with direction "callback". A null json yields an empty
     * payload.
     */
    public static void notifyTagJson(JSONObject json) {
        JSONObject object = new JSONObject();
        try {
            object.put("DDS_DMTaskCallback", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                "callback", object);
        SpeechInterceptor.getInstance().doInterceptor("DDS_DMTaskCallback", msg);
    }


    public static void notifyNameJson(JSONObject json) {
        JSONObject object = new JSONObject();
        try {
            object.put("DDS_DM_OUTPUT", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                "receive", object);
        SpeechInterceptor.getInstance().doInterceptor("DDS_DM_OUTPUT", msg);
    }


    public static void notifyJson(JSONObject json) {
        JSONObject object = new JSONObject();
        try {
            object.put("DDS_CLOUD_FIRST_ASR", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                "receive", object);
        SpeechInterceptor.getInstance().doInterceptor("DDS_CLOUD_FIRST_ASR", msg);
    }


    /**
     * Uses the same DDS_DMTaskCallback key as notifyTagJson but with direction "receive", which is
     * the only thing that separates the two.
     */
    public static void notifyErrorJson(JSONObject json) {
        JSONObject object = new JSONObject();
        try {
            object.put("DDS_DMTaskCallback", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                "receive", object);
        SpeechInterceptor.getInstance().doInterceptor("DDS_DMTaskCallback", msg);
    }


    /**
     * Parses text as a JSON object first. If parsing fails, for example with text "[1]", the
     * JSONException is caught and an empty payload is still dispatched under DDS_CLOUD_FINAL_ASR.
     */
    public static void notifyMessage(String text) {
        JSONObject object = new JSONObject();
        try {
            object.put("DDS_CLOUD_FINAL_ASR", new JSONObject(text));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                "receive", object);
        SpeechInterceptor.getInstance().doInterceptor("DDS_CLOUD_FINAL_ASR", msg);
    }


    /**
     * The caller's message replaces the fixed direction as the second argument to getInputObj.
     * errorName is stored as a plain string, and a null errorName leaves the payload empty.
     */
    public static void notifyErrorDetail(String message, String errorName) {
        JSONObject object = new JSONObject();
        try {
            object.put("DDS_TTS", errorName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                message, object);
        SpeechInterceptor.getInstance().doInterceptor("DDS_TTS", msg);
    }

    /**
     * Same pattern as notifyErrorDetail, with str stored under DDS_PLAYER.
     */
    public static void notifyPair(String message, String str) {
        JSONObject object = new JSONObject();
        try {
            object.put("DDS_PLAYER", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                message, object);
        SpeechInterceptor.getInstance().doInterceptor("DDS_PLAYER", msg);
    }

    /**
     * A null json is replaced with an empty JSONObject, so the DDS_LDM_NLU key is always present.
     * This differs from notifyExtra, where a null value drops the key.
     */
    public static void notifyErrorPayload(String message, JSONObject json) {

        JSONObject object = new JSONObject();
        try {
            object.put("DDS_LDM_NLU", (json == null ? new JSONObject() : json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                message, object);
        SpeechInterceptor.getInstance().doInterceptor("DDS_LDM_NLU", msg);

    }


    /**
     * Same null substitution as notifyErrorPayload, under DDS_LDM_DM.
     */
    public static void notifyPayload(String message, JSONObject json) {
        JSONObject object = new JSONObject();
        try {
            object.put("DDS_LDM_DM", (json == null ? new JSONObject() : json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                message, object);
        SpeechInterceptor.getInstance().doInterceptor("DDS_LDM_DM", msg);
    }


    /**
     * Sends an int under "doa.result" with direction "receive". Unlike the wakeup pair, only
     * JSONException is caught, so interceptor exceptions reach the caller.
     */
    public static void notifyCode(int code) {
        try {
            JSONObject object = new JSONObject();
            JSONObject jsonObject = object.put("doa.result", code);
            JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                    "receive", jsonObject);
            SpeechInterceptor.getInstance().doInterceptor("doa.result", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same key as notifyCode, but with a String value and direction "callback". The put happens
     * inline inside the try, so if it throws, nothing is dispatched at all.
     */
    public static void notifyError(String type) {
        try {
            JSONObject object = new JSONObject();
            JSONObject msg = AbstractCostInterceptor.getInputObj("dds",
                    "callback", object.put("doa.result", type));
            SpeechInterceptor.getInstance().doInterceptor("doa.result", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
