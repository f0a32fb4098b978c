/*
 * Formats one line per bus publish or receive, only at VERBOSE level. Sends read "target < topic"
 * and receives read "name > topic", followed by the first two arguments. Audio payloads are shown
 * only as a byte length. Lines are passed to sampled logging.
 */
package app.bus2;

import android.util.Log;

/**
 * Bus发送接收处日志
 */
public class BusLog {
    public static final String TAG = "buslog";

    /**
     * Bus Publish处日志
     */
    public static void logSend(String class1to, String topic, Object... objs) {
        if (Logger.level > Log.VERBOSE) {
            return;
        }
        String tag = TAG;
        StringBuffer sb = new StringBuffer();
        sb.append(class1to);
        sb.append(" < ");
        sb.append(topic);
        int l = 0;

        // Sends also treat recorder.stream.data as audio, while receives check only for "pcm". The
        // first argument's length is shown only when it is a byte[]. Any other type is shown as 0.
        if (topic.contains("pcm") || topic.equals("recorder.stream.data")) { //捕获topic是recorder.stream.data的消息
            // 音频数据不打印，只打印长度
            if (objs != null && objs.length > 0) {
                sb.append(", obj[0] = ");
                l = objs[0] instanceof byte[] ? ((byte[]) objs[0]).length : 0;
                sb.append(l);
            }

        } else {
            if (objs != null && objs.length > 0) {
                sb.append(", obj[0] = ");
                sb.append(objs[0] != null ? objs[0].toString() : "null");
            }
        }
        if (objs != null && objs.length > 1) {
            sb.append(", obj[1] = ");
            sb.append(objs[1] != null ? objs[1].toString() : "null");
        }
        // getCallerTag returns logSend's own method name and line, so every send shares one sample
        // counter. Each call is written at verbose, and every hundredth is also written at debug.
        Logger.logSampledDefault(Logger.getCallerTag(), tag, sb.toString());
    }

    public static void logReceive(String class1name, String topic, Object... objs) {
        try {
            if (Logger.level > Log.VERBOSE) {
                return;
            }
            String tag = TAG;
            StringBuilder sb = new StringBuilder();
            sb.append(class1name);
            sb.append(" > ");
            sb.append(topic);
            int l = 0;

            if (topic.contains("pcm")) {
                // 音频数据不打印，只打印长度
                if (objs != null && objs.length > 0) {
                    sb.append(", obj[0] = ");
                    l = objs[0] != null ? ((byte[]) objs[0]).length : 0;
                    sb.append(l);
                }

            } else {
                if (objs != null && objs.length > 0) {
                    sb.append(", obj[0] = ");
                    sb.append(objs[0] != null ? objs[0].toString() : "null");
                }
            }
            if (objs != null && objs.length > 1) {
                sb.append(", obj[1] = ");
                sb.append(objs[1] != null ? objs[1].toString() : "null");
            }
            Logger.logSampledDefault(Logger.getCallerTag(), tag, sb.toString());
        } catch (Exception e) {
            // Reached for example when a pcm topic carries a non-byte[] first argument. Only the
            // name and topic are logged.
            Logger.logInfoObjects(TAG, "logReceiver err name =", class1name, ", topic =", topic);
        }
    }

    public static void init() {

    }
}
