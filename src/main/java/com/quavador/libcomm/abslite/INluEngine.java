package com.quavador.libcomm.abslite;

import com.quavador.libcomm.bean.nlu.LocalNluConfig;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @描述 本地语义理解抽象api
 */
public interface INluEngine {

    /**
     * 初始化函数
     *
     * @param config
     * @param listener
     */
    void init(LocalNluConfig config, OnNluListener listener);

    /**
     * @desc 使用本地导航理解
     */
    void startNavi(String text, String slot);

    /**
     * 开始语义理解
     *
     * @param text   需要语义理解的文本
     * @param slot   语义理解的领域 有navi和dui两
     * @param params 动态语法列表
     */
    void startDui(String text, String slot, String params);

    /**
     * 销毁语义理解引擎
     */
    void destroy();

    /**
     * 取消语义理解
     */
    void cancel();

    /**
     * 结束语义理解
     */
    void stop();

    /**
     * 获得当前使用的语义理解引擎版本号
     *
     * @return 当前使用的语义理解引擎版本号
     */
    String getVersion();

    /**
     * @param contents
     * @desc 更新动态语法列表
     */
    void updateLdmContents(Map<String, List<String>> contents);

    /**
     * @desc 更新动态语法列表
     */
    void updateLdmContents(String name, List<String> content);

    /**
     * @desc 获取动态语法列表
     */
    List<String> getLdmContents(String recordName);

    /**
     * 接收 DDS dispatch 过来的事件，同步到预理解中，可以实现场景记忆功能
     *
     * @param instructions json对象，只用 name 和 data 字段。
     *                     {
     *                     name:
     *                     data:
     *                     }
     */
    void syncPreNlu(JSONObject instructions);

    /**
     * 语义理解事件回调
     */
    interface OnNluListener {
        /**
         * 初始化回调
         */
        void onInit();

        /**
         * 识别结果回调 当识别结果有可能在结束识别后被取消时，可用此回调替换识别结束回调。
         *
         * @param eventType   NLU执行结果
         * @param resultsJson 结果列表JSON
         */
        void onResult(String eventType, String resultsJson);

        /**
         * 错误回调
         *
         * @param callbackType 回调类型
         * @param errorId
         * @param error
         */
        void onError(String callbackType, String errorId, String error);
    }
}
