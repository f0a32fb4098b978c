package com.quavador.libcomm.abslite;

import com.quavador.libcomm.bean.asr.LanveVelConfig;
import com.quavador.libcomm.bean.asr.LanveVelParams;

import org.json.JSONArray;

/**
 * @描述 本地识别抽象引擎:提供作为类本地识别方能使用的接口 编写业务逻辑时，只需要面向此进行开发即可。
 */
public interface ILanveVelEngine {
    /**
     * 初始化本地识别模块
     *
     * @param config
     * @param listener
     */
    void init(LanveVelConfig config, OnAsrListener listener);

    /**
     * 开始本地识别
     *
     * @param params
     */
    void start(LanveVelParams params);

    /**
     * 主动让识别计算结果，之后会再次回调
     */
    void stop();

    /**
     * 立即强制结束所有状态，忽略之后的回调
     */
    void cancel();

    /**
     * 喂音频到本地识别
     *
     * @param data
     */
    void feed(byte[] data);

    /**
     * 销毁整个识别模块
     */
    void destroy();

    /**
     * 更新离线识别的net bin, 调用此接口后音频需要进行重采样操作
     *
     * @param path asset目录完整路径
     */
    void updateNetBinPath(String path);

    /**
     * 更新语法
     *
     * @param gramJson 命令词语法,参考示例如下 自动机模块更新语法，更新后 sdk 会回调 onRegisterDecoderCallback 告知更新是否成功
     *                 [
     *                 {
     *                 "name":"name_cn",
     *                 "alias":"item_21_cn",
     *                 "words":[
     *                 "负嚣",
     *                 "负隅"
     *                 ]
     *                 },
     *                 {
     *                 "name":"name_cn",
     *                 "alias":"item_22_cn",
     *                 "words":[
     *                 "chuang",
     *                 "chuang chuang"
     *                 ]
     *                 }
     *                 ]
     */
    void updateVocab(JSONArray gramJson);

    /**
     * 获取当前版本
     *
     * @return
     */
    String getVersion();

    /**
     * 本地识别事件回调
     */
    interface OnAsrListener {
        /**
         * 初始完毕 调用start后可以正常音频处理
         */
        void onInit() throws Exception;

        /**
         * 通知上层开始说话了
         *
         * @throws Exception
         */
        void beginningOfSpeech() throws Exception;

        /**
         * 当检测到有语音结束时回调给用户
         *
         * @throws Exception
         */
        void endOfSpeech() throws Exception;

        /**
         * 传入音频数据,即喂给识别模块的音频作为一些附加操作 唤醒完成后 dsp回调的虚拟音箱音频内容, 消除回音后的音频降噪后音频等等。
         *
         * @param bufferbytes
         * @throws Exception
         */
        void bufferReceived(final byte[] bufferbytes) throws Exception;

        /**
         * 收到识别结果回调
         *
         * @param isLast     是否为最终结果
         * @param resultJson 识别结果json
         * @throws Exception
         */
        void onResult(boolean isLast, String resultJson) throws Exception;

        /**
         * 当在录音过程中，录音音量大小发生变化时回调
         */
        void rmsChanged(float rmsdB) throws Exception;

        /**
         * 当出现识别错误时回调
         *
         * @param callbackType 回调类型
         * @param errorJson    错误信息json
         * @throws Exception
         */
        void onError(String callbackType, String errorJson) throws Exception;

        /**
         * 自动机模块语法更新完成，更新后 sdk 会回调 content = OneshotEngine.
         *
         * @param success
         */
        void onRegisterDecoderCallback(boolean success) throws Exception;

    }
}
