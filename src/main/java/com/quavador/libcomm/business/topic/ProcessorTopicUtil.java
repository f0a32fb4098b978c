/*
 * Publishes dialog-processing messages onto a BusClient: user input as text or intent, dialog and
 * skill control, DM data, task and wake-up callbacks, tips and avatar clicks. Each method drops
 * the call when the client is null, and most JSONObject or JSONArray arguments are replaced by an
 * empty instance when null, so a payload is always present. dms.wait.operation, input.dm.data,
 * input.dm.error, dms.task.operation and wkup.operation go through publishSticky; the rest use
 * publish. The short overloads of publishDialogCtrl and publishInputText delegate to their fuller
 * forms at the end of the class, which hold the publish logic.
 */
package com.quavador.libcomm.business.topic;

import app.prefs.JsonUtils;
import base.outline.common.util.StringUtils;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * processor发布总线消息util
 */
public class ProcessorTopicUtil {
    /**
     * 发送”ui.avatar.click”消息。当avatar被点击时输出。
     *
     * @param type 点击后的动作
     * @param data 欢迎语
     */
    public static void publishAvatarClick(BusClient busClient, String type, String data) {
        if (busClient == null) {
            return;
        }
        // type is sent under action and data under greeting, so the parameter names and the key
        // names differ.
        busClient.publish("ui.avatar.click",
                StringUtils.of("action", type, "greeting", data));
    }

    /**
     * 发送”ui.avatar.click_qsg”消息。
     *
     * @param action 点击后的动作
     * @param greeting 欢迎语
     */
    public static void publishAvatarClickQsg(BusClient busClient, String action, String greeting) {
        if (busClient == null) {
            return;
        }
        // This has the same payload shape as ui.avatar.click; only the topic differs.
        busClient.publish("ui.avatar.click_qsg",
                StringUtils.of("action", action, "greeting", greeting));
    }

    /**
     * 发送”context.input.text”消息。
     *
     * @param text 输入文本
     */
    public static void publishContextInputText(BusClient busClient, String text) {
        if (busClient == null) {
            return;
        }
        // The payload is a plain string, not JSON, and context.output.text below does the same.
        busClient.publish("context.input.text", text);

    }

    /**
     * 发送”context.output.text”消息。
     *
     * @param text 输出文本
     */
    public static void publishContextOutputText(BusClient busClient, String text) {
        if (busClient == null) {
            return;
        }
        busClient.publish("context.output.text", text);
    }

    /**
     * 发送”dialog.ctrl”消息。对话控制。
     *
     * @param type 控制类型
     */
    public static void publishDialogCtrl(BusClient busClient, String type) {
        if (busClient == null) {
            return;
        }
        // Passes a null object, which the full overload replaces with a fresh JSONObject, so the
        // message holds just the type key.
        publishDialogCtrl(busClient, type, null);
    }

    /**
     * 发送”dm.timeout”消息。
     *
     */
    public static void publishDmTimeout(BusClient busClient) {
        if (busClient == null) {
            return;
        }
        // Topic-only message; receivers get no payload.
        busClient.publish("dm.timeout");
    }

    /**
     * 发送”dms.wait.operation”消息。
     *
     * @param enable 是否等待用户操作
     */
    public static void publishDmsWaitOperation(BusClient busClient, boolean enable) {
        if (busClient == null) {
            return;
        }
        // This is a sticky publish with the flag passed under the key name enable.
        busClient.publishSticky("dms.wait.operation",
                StringUtils.withKey(enable, JsonUtils.newBuilder(), "enable"));
    }

    /**
     * 发送”duplex.simulate”消息。
     *
     * @param enable 模拟全双工状态
     */
    public static void publishDuplexSimulate(BusClient BusClient, boolean enable) {
        if (BusClient == null) {
            return;
        }
        // The parameter is named BusClient like its type, and in this method that simple name
        // resolves to the argument, not the class. The key name passed for the flag is state, not
        // enable.
        BusClient.publish("duplex.simulate",
                StringUtils.withKey(enable, JsonUtils.newBuilder(), "state"));
    }

    /**
     * 发送”endskill.ctrl”消息。
     *
     */
    public static void publishEndSkillInDialog(BusClient busClient) {
        if (busClient == null) {
            return;
        }
        busClient.publish("endskill.ctrl");
    }

    /**
     * 发送“input.dm.data”消息。
     *
     * @param data 技能数据
     */
    public static void publishInputDmData(BusClient busClient, JSONObject data) {
        if (busClient == null) {
            return;
        }
        // A null argument becomes an empty object, so subscribers never receive null. This is sent
        // with publishSticky, as is input.dm.error below, while input.dm.sync and input.intent use
        // publish.
        busClient.publishSticky("input.dm.data", data == null ? new JSONObject() : data);
    }

    /**
     * 发送“input.dm.error”消息。
     *
     * @param data 错误数据
     */
    public static void publishInputDmError(BusClient busClient, JSONObject data) {
        if (busClient == null) {
            return;
        }
        busClient.publishSticky("input.dm.error", data == null ? new JSONObject() : data);
    }

    /**
     * 发送“input.dm.sync”消息。
     *
     * @param data 同步数据
     */
    public static void publishInputDmSync(BusClient busClient, JSONObject data) {
        if (busClient == null) {
            return;
        }
        // Same null-to-empty rule, but sent with plain publish.
        busClient.publish("input.dm.sync", data == null ? new JSONObject() : data);
    }

    /**
     * 发送“input.intent”消息。以intent数据作为输入
     *
     * @param data intent数据
     */
    public static void publishInputIntent(BusClient busClient, JSONObject data) {
        if (busClient == null) {
            return;
        }
        busClient.publish("input.intent", data == null ? new JSONObject() : data);
    }

    /**
     * 发送“input.text”消息。以文本作为输入。
     *
     * @param query 输入文本
     */
    public static void publishInputText(BusClient busClient, String query) {
        // This overload has no null check of its own; the three-argument overload does the check
        // and receives null for options.
        publishInputText(busClient, query, null);
    }

    /**
     * 发送“endskill.StopTts”消息。
     *
     */
    public static void publishStopTtsByEndSkill(BusClient busClient) {
        if (busClient == null) {
            return;
        }
        busClient.publish("endskill.StopTts");
    }

    /**
     * 发送“dms.task.callback”消息。
     *
     * @param data 任务回调数据
     */
    public static void publishTaskCallback(BusClient busClient, JSONObject data) {
        if (busClient == null) {
            return;
        }
        // Null becomes an empty object so the callback always carries JSON.
        busClient.publish("dms.task.callback", data == null ? new JSONObject() : data);
    }

    /**
     * 发送“dms.task.operation”消息。
     *
     * @param taskInfo 任务信息
     */
    public static void publishTaskOperation(BusClient busClient, JSONObject taskInfo) {
        if (busClient == null) {
            return;
        }
        // The same null-to-empty rule applies. This task topic is sticky, while dms.task.callback
        // and dms.task.operation.enable use publish.
        busClient.publishSticky("dms.task.operation", taskInfo == null ? new JSONObject() : taskInfo);
    }

    /**
     * 发送“dms.task.operation.enable”消息。
     *
     * @param enable 开关
     */
    public static void publishTaskOperationEnable(BusClient busClient, boolean enable) {
        if (busClient == null) {
            return;
        }
        busClient.publish("dms.task.operation.enable",
                StringUtils.withKey(enable, JsonUtils.newBuilder(), "enable"));
    }

    /**
     * 发送”tip.ctrl”消息。Tips的状态设置。
     *
     * @param status tips状态
     */
    public static void publishTipCtrl(BusClient busClient, String status) {
        if (busClient == null) {
            return;
        }
        // status is wrapped under the key status, and its allowed values are not checked here.
        busClient.publish("tip.ctrl",
                StringUtils.of("status", status));
    }

    /**
     * 发送“tip.custom_tips”消息。设置自定义tips提示
     *
     * @param data
     */
    public static void publishTipCustomTips(BusClient busClient, JSONObject data) {
        if (busClient == null) {
            return;
        }
        busClient.publish("tip.custom_tips", data == null ? new JSONObject() : data);
    }

    /**
     * 发送“update.dispatch.event”消息。
     *
     * @param data
     */
    public static void publishUpdateDispatchEvent(BusClient busClient, JSONObject data) {
        if (busClient == null) {
            return;
        }
        busClient.publish("update.dispatch.event", data == null ? new JSONObject() : data);
    }

    /**
     * 发送“update.permanent_skill”消息。
     *
     * @param params
     */
    public static void publishUpdatePermanentSkill(BusClient busClient, JSONArray params) {
        if (busClient == null) {
            return;
        }
        // A null array becomes an empty JSONArray, so the message still carries a list, just an
        // empty one.
        busClient.publish("update.permanent_skill", params == null ? new JSONArray() : params);
    }

    /**
     * 发送“command://vision.wakeup.result”消息。
     *
     * @param result 唤醒判定的结果
     */
    public static void publishVisionWakeupResult(BusClient busClient, boolean result) {
        if (busClient == null) {
            return;
        }
        busClient.publish("command://vision.wakeup.result",
                StringUtils.withKey(result, JsonUtils.newBuilder(), "wakeup"));
    }

    /**
     * 发送“wkup.callback”消息。
     *
     * @param data
     */
    public static void publishWkupCallback(BusClient busClient, JSONObject data) {
        if (busClient == null) {
            return;
        }
        busClient.publish("wkup.callback", data == null ? new JSONObject() : data);
    }

    /**
     * 发送“wkup.operation.enable”消息。
     *
     * @param data
     */
    public static void publishWkupOperationEnable(BusClient busClient, JSONObject data) {
        if (busClient == null) {
            return;
        }
        busClient.publish("wkup.operation.enable", data == null ? new JSONObject() : data);
    }

    /**
     * 发送“wkup.operation”消息。
     *
     * @param data
     */
    public static void publishWkupOperationRet(BusClient busClient, JSONObject data) {
        if (busClient == null) {
            return;
        }
        // The topic is wkup.operation, without the Ret of the method name. It is sticky, unlike
        // wkup.callback and wkup.operation.enable.
        busClient.publishSticky("wkup.operation", data == null ? new JSONObject() : data);
    }

    /**
     * Writes ctrl into the given object under type and publishes that same object on dialog.ctrl.
     * A caller's JSONObject is changed in place, and any existing type value is replaced. If put
     * throws JSONException, nothing is published and the exception goes to
     * AIJavaException.printException.
     */
    public static void publishDialogCtrl(BusClient busClient, String ctrl, JSONObject object) {
        if (busClient == null) {
            return;
        }
        // Null becomes a fresh object, so the one-argument overload, which always passes null,
        // still sends an object whose only key is type.
        if (object == null) {
            object = new JSONObject();
        }
        try {
            object.put("type", ctrl);
            busClient.publish("dialog.ctrl", object);
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }

    }

    /**
     * This is the full form of publishInputText: query goes under text and options under type, so
     * the one-argument overload passes null for type.
     */
    public static void publishInputText(BusClient busClient, String query, String options) {
        if (busClient == null) {
            return;
        }
        busClient.publish("input.text",
                StringUtils.of("text", query, "type", options));
    }
}
