/*
 * Starts a resource update over the agent bus and shows its progress and result to the user. The
 * constructor subscribes the shared UpdateMessageObserver to the three local_update topics, which
 * route further update events back to this object. update stores the listener, records free
 * internal storage under a local key, and then publishes an "update.start" agent event. The
 * display helpers post ResultNotifier, NotificationShower and ProgressNotifier runnables to the
 * main looper, so they may be called from any thread. release unsubscribes the observer and clears
 * agent and context; after it, update publishes nothing, and the display helpers, which need
 * context, must not be called.
 */
package com.quavador.dui.dds.update;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.costtime.LocalKeysStore;
import app.dds.updater.NotificationShower;
import app.dds.updater.ProgressNotifier;
import app.dds.updater.ResultNotifier;
import app.dds.updater.UpdateMessageObserver;
import app.bus2.Logger;

import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDSConfig;
import com.quavador.dui.dds.agent.Agent;
import com.quavador.dui.dds.agent.MessageObserver;
import com.quavador.dui.dds.utils.AssetsUtil;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.AgentTopicUtil;

import org.json.JSONObject;

/** 该类的功能就是用来完成整个升级的过程 */
public class DDSUpdater {

    public static final String TAG = "DDSUpdater";

    public Context context;
    public DDSConfig configs;
    public DDSUpdateListener listener;
    public Agent agent;
    public Notification.Builder builder;
    /**
     * Built during field initialisation, before the constructor body runs, so it already exists
     * when the constructor subscribes it.
     */
    public MessageObserver messageObserver = new UpdateMessageObserver(this);
    public Dialog dialog;

    /**
     * 所有提示消息
     * <p>
     * 0 资源加载成功
     * 1 服务授权失败
     * 2 解码失败
     * 3 未发现新的版本
     * 4 请先升级您的客户端
     * 5 网络异常, 无法连接至服务器
     * 6 解码失败
     * 7 补丁安装失败
     * 8 备份压缩文件不存在
     * 9 提取压缩文件失败
     * 10 还未设置产品ID，请先扫码绑定
     * 11 无效客户端版本
     * 12 无效用户ID
     * 13 无效设备ID
     * 14 资源地址无效
     * 15 无效的产品分支
     * 16 无法找到资源
     * 17 资源校验失败
     * 18 无效的授权token
     */
    public String[] ddsUpdateResultMsg = new String[]{
            "资源加载成功",
            "服务授权失败",
            "解码失败",
            "未发现新的版本",
            "请先升级您的客户端",
            "网络异常, 无法连接至服务器",
            "解码失败",
            "补丁安装失败",
            "备份压缩文件不存在",
            "提取压缩文件失败",
            "还未设置产品ID，请先扫码绑定",
            "无效客户端版本",
            "无效用户ID",
            "无效设备ID",
            "资源地址无效",
            "无效的产品分支",
            "无法找到资源",
            "资源校验失败",
            "无效的授权token",
            "当前产品中内核资源版本过低，请前往DUI控制台对应的产品中，选择最新的内核资源版本并重新发布产品。",
            "未知错误",
    };

    /**
     * agent must be non-null, because subscribe is called on it directly.
     */
    public DDSUpdater(Context context, DDSConfig configs, Agent agent) {
        this.context = context;
        this.configs = configs;
        this.agent = agent;

        final String[] topics = {"local_update.found", "local_update.finish", "local_update.percentage"};
        agent.subscribe(topics, messageObserver);
    }

    /** 获取内部可用存储空间 */
    private long getAvailableStorage() {
        // Logged as well as returned, so the stored storage value can be matched against the log.
        long availableInternalMemorySize = AssetsUtil.getAvailableInternalMemorySize();
        Logger.logInfoObjects(TAG, "available space->", String.valueOf(availableInternalMemorySize));
        return availableInternalMemorySize;
    }

    public final boolean isUseNotificationBar() {
        String config = configs.getConfig("USE_UPDATE_NOTIFICATION");
        // Only the exact string "true" enables the notification bar; a missing value or "TRUE"
        // gives false.
        return TextUtils.equals(config, "true");
    }

    /**
     * 执行升级
     *
     * @param listener 升级结果监听
     */
    public void update(DDSUpdateListener listener) {
        // Logs true when the listener is null.
        Logger.logVerboseObjects(TAG, "DDSUpdater.update input =", (listener == null));
        // Stored before anything else, so it is kept even when no bus client exists and no event
        // is sent.
        this.listener = listener;
        try {
            JSONObject event = new JSONObject();
            event.put("event", "update.start");
            BusClient busClient = getBusClient();
            // Without a bus client, neither the storage key nor the start event is written.
            if (busClient != null) {
                // Saved before the event is published, so the value is in place by the time the
                // update begins.
                LocalKeysStore.getInstance().saveKey("/local_keys/available_storage", String.valueOf(getAvailableStorage()), false);
                AgentTopicUtil.publishAgentEvent(busClient, event);
            }
        } catch (Exception e) {
            // Failures such as a JSON error are only printed; the caller and listener get no
            // signal.
            AIJavaException.printException(e);
        }

    }

    //////////////////////////////////////////////////////////////////
    /////////////////////////showMessage画面信息显示//////////////////////
    //////////////////////////////////////////////////////////////////

    public final BusClient getBusClient() {
        if (agent != null) {
            // Returns null after release, which turns update into a no-op.
            return agent.getBusClient();
        }
        return null;
    }

    /**
     * 显示更新结果的提示信息
     *
     * @param msg 结果信息
     */
    public final void showUpdateResultNotification(final String msg) {
        // Posting to the main looper makes the notifier run on the UI thread whatever thread calls
        // this.
        Handler UIHandler = new Handler(context.getMainLooper());
        UIHandler.post(new ResultNotifier(this, msg));
    }

    /**
     * 显示更新过程中的提示信息
     *
     * @param title   title
     * @param message message
     */
    public final void showUpdatingNotification(String title, String message) {
        Handler UIHandler = new Handler(context.getMainLooper());
        UIHandler.post(new NotificationShower(this, title, message));
    }

    public final void updateProgress(Float progressValue) {
        Handler UIHandler = new Handler(context.getMainLooper());
        // Each progress value is posted as its own runnable, so updates reach the UI in posting
        // order.
        UIHandler.post(new ProgressNotifier(this, progressValue));
    }


    public void release() {
        // The observer leaves the bus and both references are dropped, so none of the display
        // helpers can run after this.
        if (agent != null) {
            agent.unSubscribe(messageObserver);
        }
        agent = null;
        context = null;
    }
}
