/*
 * Filters wakeup and text-input events so that the caller can skip near-duplicates. intercept
 * first checks a wakeup against the last accepted wakeup within 600 ms. If that check does not
 * drop it, intercept checks wakeup and input-text events against each other within 800 ms. Both
 * checks share valueMap and timeMap, which hold the latest payload and arrival time for each
 * topic. Both checks are synchronized on the instance, so concurrent callers see these maps
 * consistently. A true result means the event should not be handled.
 */
package app.bus2;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 拦截器 {@link #intercept(String, Object[])}
 */
public class WakeupInterceptor {
    public static final String TAG = "MessageInterceptor";

    public static final String WAKEUP_RESULT_TOPIC = "local_wakeup.result";
    public static final String INPUT_TEXT_TOPIC = "input.text";

    public static final WakeupInterceptor INSTANCE = new WakeupInterceptor();

    /**
     * Holds the latest argument array for each topic. Only the first element is read, either as a
     * JSONObject or as JSON text.
     */
    public final Map<String, Object[]> valueMap = new HashMap<>();
    /**
     * Holds the arrival time in epoch milliseconds for each topic. A missing entry means no
     * comparison is made.
     */
    public final Map<String, Long> timeMap = new HashMap<>();

    public WakeupInterceptor(){

    }

    public static WakeupInterceptor getInstance(){
        return INSTANCE;
    }

    /**
     * A wakeup that passes the first check is recorded a second time by the second check, which
     * overwrites its time with a slightly later one. An input.text event skips the first check
     * entirely. Any other topic returns false and leaves both maps untouched.
     */
    public boolean intercept(String topic, Object[] objs) {
        boolean result = false;
        if (WAKEUP_RESULT_TOPIC.equals(topic)) {
            result = onInterceptorWakeup(topic, objs, 600);
        }
        if (!result) {
            if (WAKEUP_RESULT_TOPIC.equals(topic) || INPUT_TEXT_TOPIC.equals(topic)) {
                result = onInterceptorWakeupAndInputText(topic, objs, 800);
            }
        }
        return result;
    }

    /**
     * 拦截重复的唤醒topic：local_wakeup.result
     *
     * @param topic  唤醒topic
     * @param objs   唤醒内容（JSONObject）
     * @param millis 拦截时间间隔（ms）
     * @return 是否拦截，true：拦截，不处理
     */
    private synchronized boolean onInterceptorWakeup(String topic, Object[] objs, int millis) {
        Logger.logDebugObjects(TAG, "topic: " + topic + " objs: " + Arrays.toString(objs));
        boolean ret = false;
        // Example: the last accepted wakeup arrived at 1000 and the new one at 1400. Because 400 <
        // 600, the payloads are compared. At 1700 the gap is 700, so no comparison is made.
        Long oldTime = timeMap.get(WAKEUP_RESULT_TOPIC);
        long newTime = System.currentTimeMillis();

        if (oldTime != null && (newTime - oldTime) < millis) {
            try {
                Object localWakeupData = (valueMap.get(WAKEUP_RESULT_TOPIC) != null && valueMap.get(WAKEUP_RESULT_TOPIC).length > 0) ? valueMap.get(WAKEUP_RESULT_TOPIC)[0] : null;
                // 本次唤醒和历史唤醒间隔较小，可能是同一句唤醒（打断词）
                // 判断本次唤醒和历史唤醒的内容是否一致
                Object newWakeupData = (objs != null && objs.length > 0) ? objs[0] : null;
                if (localWakeupData != null && newWakeupData != null) {
                    JSONObject jsonLocalWakeup = localWakeupData instanceof JSONObject ? (JSONObject) localWakeupData : new JSONObject(String.valueOf(localWakeupData));
                    JSONObject jsonNewWakeup = newWakeupData instanceof JSONObject ? (JSONObject) newWakeupData : new JSONObject(String.valueOf(newWakeupData));
                    String localWakeupType = jsonLocalWakeup.optString("type");
                    String newWakeupType = jsonNewWakeup.optString("type");
                    // Only a cross pair counts, where one wakeup is hotword or command and the
                    // other is major or minor. Two major wakeups with the same word are never
                    // dropped here.
                    if (("hotword".equals(localWakeupType) || "command".equals(localWakeupType)) && ("major".equals(newWakeupType) || "minor".equals(newWakeupType))
                            || ("hotword".equals(newWakeupType) || "command".equals(newWakeupType)) && ("major".equals(localWakeupType) || "minor".equals(localWakeupType))) {
                        // Spaces are stripped first, so "ni hao" and "nihao" match. Two missing
                        // words both become empty strings and also match.
                        String localWakeupWord = jsonLocalWakeup.optString("word").replace(" ", "");
                        String newWakeupWord = jsonNewWakeup.optString("word").replace(" ", "");
                        if (localWakeupWord.equals(newWakeupWord)) {
                            ret = true;
                        }
                    }
                }
                Logger.logInfoObjects(TAG, "onInterceptorWakeup intercept ", ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only accepted wakeups update the stored payload and time. A dropped duplicate therefore
        // never extends the window, which stays measured from the last accepted wakeup.
        if (!ret) {
            valueMap.put(topic, objs);
            timeMap.put(topic, newTime);
        }
        return ret;
    }

    private synchronized boolean onInterceptorWakeupAndInputText(String topic, Object[] objs, int millis) {
        Logger.logDebugObjects(TAG, "topic: " + topic + " objs: " + Arrays.toString(objs));
        boolean ret = false;

        // The current event is recorded before the comparison so that it forms one half of the
        // pair being tested.
        valueMap.put(topic, objs);
        timeMap.put(topic, System.currentTimeMillis());

        Long wakeupTime = timeMap.get(WAKEUP_RESULT_TOPIC);
        Long inputTime = timeMap.get(INPUT_TEXT_TOPIC);

        // The absolute difference is used because either event may come first. Example: a wakeup
        // at 5000 and input at 5500 differ by 500 < 800, so the pair is checked.
        if (wakeupTime != null && inputTime != null && Math.abs(wakeupTime - inputTime) < millis) {
            try {
                Object localWakeupData = (valueMap.get(WAKEUP_RESULT_TOPIC) != null && valueMap.get(WAKEUP_RESULT_TOPIC).length > 0) ? valueMap.get(WAKEUP_RESULT_TOPIC)[0] : null;
                Object inputTextData = (valueMap.get(INPUT_TEXT_TOPIC) != null && valueMap.get(INPUT_TEXT_TOPIC).length > 0) ? valueMap.get(INPUT_TEXT_TOPIC)[0] : null;
                // Returning here still leaves the current event recorded.
                if (localWakeupData == null || inputTextData == null) {
                    return false;
                }
                JSONObject jsonInputText = inputTextData instanceof JSONObject ? (JSONObject) inputTextData : new JSONObject(String.valueOf(inputTextData));
                JSONObject jsonLocalWakeup = localWakeupData instanceof JSONObject ? (JSONObject) localWakeupData : new JSONObject(String.valueOf(localWakeupData));
                String localWakeupType = jsonLocalWakeup.optString("type");
                String localWakeupWord = jsonLocalWakeup.optString("word").replace(" ", "");
                String inputTextWord = jsonInputText.optString("text").replace(" ", "");

                // Only the types and non-emptiness are tested. The wakeup word and the input text
                // are not compared with each other.
                if (("hotword".equals(localWakeupType) || "command".equals(localWakeupType)) && "globalAsrInputText".equals(jsonInputText.optString("type"))
                        && !TextUtils.isEmpty(localWakeupWord) && !TextUtils.isEmpty(inputTextWord)) {
                    ret = true;
                }
                if (ret) {
                    // Forgets the dropped event's time, so it cannot pair again with a later
                    // event. For a wakeup, this also leaves the 600 ms duplicate check with no
                    // earlier time to compare against.
                    timeMap.remove(topic);
                }

                Logger.logInfoObjects(TAG, "onInterceptorWakeupAndInputText intercept ", ret);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return ret;
    }
}
