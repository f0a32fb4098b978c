/*
 * Wraps one native lasaBus server handle. init creates the handle on the loopback address, and
 * release deletes it. publish, publishSticky and removeSticky each build a frame of command, topic
 * and payload and post it through server_post. send passes ready-made frames straight through.
 * serverId is the shared state: 0 means no server, so init must run before anything is posted.
 */
package app.bus;

import android.util.Log;

import com.quavador.lasaBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LASA 服务端，用于发布总线消息
 */
public class LasaServer {
    public static final String TAG = "LasaServer";

    /**
     * Holds the handle returned by server_new. release resets it to 0, so a second release does
     * nothing.
     */
    public long serverId = 0;

    /**
     * LASA server init
     */
    public void init(lasaBus.lasa_callback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", "127.0.0.1:50001");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        serverId = lasaBus.server_new(jsonObject.toString(), callback);
        Log.d(TAG, "init serverId:" + serverId);
    }

    public boolean publishSticky(String topic, List<Object> appendData) {
        return postTopic("publishsticky", topic, appendData);
    }

    public void release() {
        if (serverId != 0) {
            int ret = lasaBus.server_delete(serverId);
            Log.d(TAG, "release server ret: " + ret);
            serverId = 0;
        }
    }

    public int send(String topic, byte[][] data) {
        return lasaBus.server_send(serverId, topic, data);
    }

    public boolean publish(String topic, List<Object> data) {
        return postTopic("publish", topic, data);
    }

    public boolean removeSticky(String topic) {
        return postTopic("removesticky", topic, null);
    }

    /**
     * The frame layout is [command, topic, data...]. For example, publish("t", [b, 7]) gives four
     * entries: "publish", "t", b unchanged, and the bytes of "7". Strings are encoded with the
     * platform default charset, and a null element throws NullPointerException. A native return
     * value of 0 counts as success.
     */
    private boolean postTopic(String command, String topic, List<Object> data) {
        int dataSize = data == null ? 0 : data.size();
        byte[][] list = new byte[dataSize + 2][];
        list[0] = command.getBytes();
        list[1] = topic.getBytes();
        if (list.length > 2) {
            for (int i = 0; i < dataSize; i++) {
                Object obj = data.get(i);
                byte[] dataBytes = (obj instanceof byte[]) ? (byte[]) obj : obj.toString().getBytes();
                list[i + 2] = dataBytes;
            }
        }
        int ret = lasaBus.server_post(serverId, list);
        Log.d(TAG, command + " topic: " + topic + "  ret: " + ret);
        return ret == 0;
    }
}
