/*
 * Keeps one MQTT connection for the device. init builds the client with a random id and the broker
 * from SP_DLA "mqttServer", then connects with the config's user name and password. Each
 * successful connect subscribes to a topic equal to the stored device name. Each arriving message
 * is parsed as JSON, and its "do" field is passed with the payload to the MessageHandler. A lost
 * connection or failed connect calls connect again at once. publish and clearRetained send only
 * while connected, and release disconnects and drops the client so a later init builds a new one.
 */
package com.quavador.dla.net;

import android.content.Context;
import android.util.Log;

import com.quavador.dla.DLAConfig;
import com.quavador.dla.storage.PrefStore;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

/**
 * The same object serves as the client callback and as the action listener for connect, so
 * onSuccess and onFailure refer to connect attempts.
 */
public final class MqttProxy implements IMqttActionListener, MqttCallback {

    private MqttAndroidClient client;
    private MqttConnectOptions options;
    private DLAConfig config;
    private MessageHandler handler;
    private Context context;

    /**
     * Context, config and handler are replaced on every call, but a client is built only when none
     * exists, so a second init keeps the existing client and options.
     */
    public final void init(Context context, DLAConfig config, MessageHandler handler) {
        this.context = context;
        this.config = config;
        this.handler = handler;
        Log.e("MqttProxy", "initMqttClient");
        if (client == null) {
            options = new MqttConnectOptions();
            // cleanSession false asks the broker to keep this client id's subscription across
            // reconnects; since the id is new per built client, that state lasts only for this
            // client.
            options.setCleanSession(false);
            // Both values are in seconds: a 10 s connect timeout and a 20 s keep-alive ping
            // interval.
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(20);
            try {
                //TLS  or SSL
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, null, null);
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                options.setSocketFactory(sslSocketFactory);
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
            // A 36-character UUID minus its 4 dashes gives a 32-character client id.
            String clientId = UUID.randomUUID().toString().replaceAll("-", "");
            Log.i("MqttProxy", "clientId is " + clientId);
            // The broker: the setting SP_DLA "mqttServer", else the platform's.
            String serverUri = PrefStore.of(context, "SP_DLA")
                    .getString("mqttServer", "tcp://iot-hub.voiceplatform.example:1883");
            client = new MqttAndroidClient(context, serverUri, clientId);
            Log.e("MqttProxy", "url is " + serverUri);
            // Set before connect, so connectionLost and messageArrived are wired from the first
            // session.
            client.setCallback(this);
            // 这里调用了 onSuccess 或 onFailure  回调
            connect();
        }
    }

    /**
     * The payload uses the platform default charset, and QoS and retained keep MqttMessage
     * defaults. When not connected the message is dropped, and any exception, including one from a
     * null message, is only printed.
     */
    public final void publish(String topic, String message) {
        try {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setPayload(message.getBytes());
            Log.d("MqttProxy", "connected " + (client != null && client.isConnected()));
            if (client != null && client.isConnected()) {
                Log.d("MqttProxy", "publishMessage topic = " + topic + " , message = " + mqttMessage);
                client.publish(topic, mqttMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除 retained消息
     */
    public final void clearRetained(String topic) {
        try {
            MqttMessage mqttMessage = new MqttMessage();
            // An empty retained payload makes the broker delete the retained message stored for
            // that topic.
            mqttMessage.setRetained(true);
            mqttMessage.setPayload(new byte[0]);
            if (client != null && client.isConnected()) {
                Log.d("MqttProxy", "clearRetainedMsg topic = " + topic + " , message = " + mqttMessage);
                client.publish(topic, mqttMessage);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once when connected. Credentials are read from config on every attempt. Before
     * init or after release, options is null and the resulting exception is only printed.
     */
    public final void connect() {
        try {
            if (client != null && client.isConnected()) {
                return;
            }
            Log.e("MqttProxy", "userName is -> " + config.getMqttUserName() + "\tpassword is -> ******");
            options.setUserName(config.getMqttUserName());
            options.setPassword(config.getMqttPassword().toCharArray());
            options.setSocketFactory(SocketFactory.getDefault());
            client.connect(options, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves client set, so connect can reuse it later.
     */
    public final void disconnect() {
        Log.d("MqttProxy", "disconnect");
        try {
            if (client != null) {
                client.disconnect();
            }
        } catch (Exception e) {
            // also paho's service refusing a client it no longer knows, or never connected
            e.printStackTrace();
        }
    }

    /**
     * disconnect swallows its own errors, so unregisterResources still runs; nulling the fields
     * lets the next init build a new client with a new id.
     */
    public final void release() {
        Log.d("MqttProxy", "release");
        try {
            disconnect();
            if (client != null) {
                client.unregisterResources();
            }
            client = null;
            options = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void connectionLost(Throwable cause) {
        // Without a cause nothing is logged or retried.
        if (cause == null) {
            return;
        }
        Log.e("MqttProxy", "connectionLost -> " + cause.toString());
        Log.i("MqttProxy", "连接断开，尝试重新连接");
        // Reconnects immediately, with no delay or retry limit.
        connect();
    }

    @Override
    public final void messageArrived(String topic, MqttMessage message) throws Exception {
        // A missing "do" field yields an empty action; a payload that is not JSON throws
        // JSONException out to the paho client before the handler is reached.
        String payload = message.toString();
        Log.i("MqttProxy", " receive topic-> " + topic + " payload-> " + payload);
        JSONObject jsonObject = new JSONObject(payload);
        String action = jsonObject.optString("do", "");
        Log.d("MqttProxy", "action-> " + action);
        if (handler != null) {
            handler.onMessage(action, payload);
        }
    }

    @Override
    public final void deliveryComplete(IMqttDeliveryToken token) {
        Log.d("MqttProxy", "deliveryComplete -> " + token.toString());

    }

    /**
     * Runs after every successful connect, including reconnects, and subscribes to the device-name
     * topic at QoS 0.
     */
    @Override
    public final void onSuccess(IMqttToken asyncActionToken) {
        Log.e("MqttProxy", "onSuccess -> " + asyncActionToken.toString());
        try {
            String deviceName = PrefStore.of(context, "SP_DLA").getStringOrEmpty("deviceName");
            Log.d("MqttProxy", "deviceName is : " + deviceName + " subscribe : " + deviceName);
            client.subscribe(deviceName, 0);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        Log.i("MqttProxy", "连接失败，尝试重新连接");
        Log.i("MqttProxy", asyncActionToken.toString());
        Log.i("MqttProxy", exception.toString());
        connect();
    }
}
