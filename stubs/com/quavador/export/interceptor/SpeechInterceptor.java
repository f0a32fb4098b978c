// Stand-in for the engine library's com.quavador.export.interceptor.SpeechInterceptor (vendor SDK,
// not available).
package com.quavador.export.interceptor;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide hook registry: doInterceptor(type, msg) hands msg to every interceptor of that type
 * and tells whether one of them consumed it.
 */
public class SpeechInterceptor {
    private static final SpeechInterceptor INSTANCE = new SpeechInterceptor();
    private final List<IInterceptor> interceptors = new CopyOnWriteArrayList<>();

    public interface IInterceptor {
        String getType();

        boolean onInterceptor(String action, Object value);
    }

    public static SpeechInterceptor getInstance() {
        return INSTANCE;
    }

    public void addInterceptor(IInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public boolean doInterceptor(String type, JSONObject msg) {
        boolean consumed = false;
        for (IInterceptor i : interceptors) {
            if (type != null && type.equals(i.getType())) {
                consumed |= i.onInterceptor(type, msg);
            }
        }
        return consumed;
    }
}
