/*
 * Defines the callback that handles dialogue-task results, with each result's kind given as a Type
 * that carries a string value.
 */
package com.quavador.dui.dds.agent;

import org.json.JSONObject;

public interface DMTaskCallback {

    enum Type {
        DM_OUTPUT("dm.output"),
        RT_OUTPUT("rt.output"),
        CDM_ERROR("cdm.error");

        public String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Scans the constants and compares their value strings exactly, so "rt.output" yields
         * RT_OUTPUT, while an unknown or null string yields null.
         */
        public static Type getTypeByVal(String value) {
            for (Type type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }

    }

    /**
     * @param params 输入的参数
     * @param type   类型
     * @return 返回处理结果
     */
    JSONObject onDMTaskResult(JSONObject params, Type type);

}
