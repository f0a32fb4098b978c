/*
 * Process-wide voiceprint client that joins the message bus as a node and relays voiceprint
 * results, states and errors to a single registered listener. Creating the instance starts the
 * node. When the node joins, the bus client is stored and the three topics are subscribed,
 * provided a listener exists. Commands such as start, stop and enable go out through the agent's
 * bus client, and only after DDS reports that initialization is complete. destroy stops the node
 * and clears the singleton, so the next getInstance builds a fresh instance.
 */
package com.quavador.dui.dds.agent.renrilio;

import android.util.Log;

import app.audio2.CompatibleTool;

import app.bus2.Logger;

import com.quavador.dui.BaseNode;
import com.quavador.dui.BusClient;
import com.quavador.dui.dds.DDS;
import com.quavador.dui.dds.exceptions.DDSNotInitCompleteException;
import com.quavador.libbase.export.bean.RenrilioIntent;
import com.quavador.libcomm.business.call.RenrilioCallUtil;
import com.quavador.libcomm.business.topic.RenrilioTopicUtil;

import org.json.JSONObject;

public class RenrilioEngine {
    public static final String TAG = "RenrilioEngine";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    public static volatile RenrilioEngine mInstance;

    public RenrilioListener mListener;

    public BusClient mBc;
    public String[] mTopicList = {"sys.renrilio.result", "sys.renrilio.state", "sys.renrilio.error"};

    public RenrilioEngine() {
        mNode.start();
    }

    /**
     * Returns the current instance, or null, and never creates one.
     */
    public static RenrilioEngine getInstanceSnapshot() {
        return mInstance;
    }

    public static RenrilioEngine getInstance() {
        if (mInstance == null) {
            synchronized (RenrilioEngine.class) {
                if (mInstance == null) {
                    mInstance = new RenrilioEngine();
                }
            }
        }
        return mInstance;
    }

    /**
     * getMode, start, stop, setRenrilioEnable and setRenrilioListener all call this first, so nothing
     * is published or registered before DDS finishes initializing.
     */
    private void checkInitComplete() throws DDSNotInitCompleteException {
        // 2 表示初始化完成
        if (DDS.getInstance().getInitStatus() != 2) {
            throw new DDSNotInitCompleteException();
        }
    }

    /**
     * 获取声纹模式
     */
    public String getMode() throws DDSNotInitCompleteException {
        checkInitComplete();
        String result = RenrilioCallUtil.callRenrilioMode(DDS.getInstance().getAgent().getBusClient());
        Logger.logWarnArgs(TAG, "getMode result =", result);
        return result;
    }

    /**
     * Type codes come from onMessage: 0 for results, 1 for state and 2 for errors; any other code,
     * or a missing listener, drops the message.
     */
    private void onCallback(String json, int type) {
        if (mListener == null) {
            return;
        }
        if (type == 0) {
            mListener.onResults(json);
        } else if (type == 1) {
            mListener.onState(json);
        } else if (type == 2) {
            mListener.onError(json);
        }
    }

    public BaseNode mNode = new BaseNode() {
        @Override
        public String getName() {
            return RenrilioEngine.TAG;
        }

        @Override
        public String getAddress() {
            return DDS.BUS_SERVER_ADDR;
        }

        @Override
        public BusClient.RPCResult onCall(String method, Object... args) throws Exception {
            return null;
        }

        @Override
        public void onMessage(String topic, Object... args) throws Exception {
            Log.e(RenrilioEngine.TAG, "onMessage topic: " + topic);
            switch (topic) {
                case "sys.renrilio.state":
                    // The state payload must be a JSONObject, and only its "state" field reaches
                    // the listener; the result payload must already be a String, while the error
                    // payload is converted by toStringSafe.
                    String state = CompatibleTool.optString((JSONObject) args[0], "state");
                    RenrilioEngine.this.onCallback(state, 1);
                    break;
                case "sys.renrilio.result":
                    RenrilioEngine.this.onCallback((String) args[0], 0);
                    break;
                case "sys.renrilio.error":
                    RenrilioEngine.this.onCallback(CompatibleTool.toStringSafe(args[0]), 2);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onJoin() {
            super.onJoin();
            // bc is the node's client field, set once the node has joined; storing it lets later
            // listener changes subscribe or unsubscribe.
            RenrilioEngine.this.mBc = bc;
            RenrilioEngine.this.subscribe();
        }

        @Override
        public void onExit() {
            RenrilioEngine.this.unSubscribe();
        }
    };

    /**
     * 启动声纹
     */
    public void start(RenrilioIntent intent) throws DDSNotInitCompleteException {
        // A null intent is ignored before the init check runs, so it never throws.
        if (intent == null) {
            return;
        }
        checkInitComplete();
        Logger.logWarnArgs(TAG, "start input =", intent.toJSONObject().toString());
        RenrilioTopicUtil.publishRenrilioStart(DDS.getInstance().getAgent().getBusClient(), intent);
    }

    /**
     * 停止声纹
     */
    public void stop() throws DDSNotInitCompleteException {
        checkInitComplete();
        Logger.logWarnArgs(TAG, "stop");
        RenrilioTopicUtil.publishRenrilioStop(DDS.getInstance().getAgent().getBusClient());
    }


    public void setRenrilioEnable(boolean enable) throws DDSNotInitCompleteException {
        checkInitComplete();
        RenrilioTopicUtil.publishRenrilioEnable(DDS.getInstance().getAgent().getBusClient(), enable);
    }

    /**
     * 设置声纹listener
     *
     * @param listener {@link RenrilioListener}
     */
    public void setRenrilioListener(RenrilioListener listener) throws DDSNotInitCompleteException {
        checkInitComplete();
        Logger.logWarnArgs(TAG, "setRenrilioListener input =", listener != null);
        mListener = listener;
        // If the node has not joined yet, subscribe does nothing now and onJoin subscribes later;
        // a null listener unsubscribes, so no topics arrive.
        if (mListener != null) {
            subscribe();
        } else {
            unSubscribe();
        }
    }

    private void subscribe() {
        if (mBc != null && mListener != null) {
            mBc.subscribe(mTopicList);
        }
    }

    private void unSubscribe() {
        if (mBc != null) {
            mBc.unsubscribe(mTopicList);
        }
    }

    public void destroy() {
        // Acts on the stored singleton rather than on this, so calling it through an old reference
        // stops the current instance's node.
        if (mInstance != null) {
            if (mInstance.mNode != null) {
                mInstance.mNode.stop();
            }
            mInstance = null;
        }
    }
}
