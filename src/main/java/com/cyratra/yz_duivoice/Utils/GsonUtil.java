/*
 * Maps JSON text to a bean class with Gson.
 */
package com.cyratra.yz_duivoice.Utils;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson gson = new Gson();

    /**
     * Returns null for null or empty text; malformed JSON throws Gson's JsonSyntaxException.
     * @param json
     * @param clazz
     * @return
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
