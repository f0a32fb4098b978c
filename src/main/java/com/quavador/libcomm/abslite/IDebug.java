/*
 * Declares the debug controls of the speech SDK. Callers can set the native log level, read the
 * native library versions, choose a directory for saved echo-cancelled and reference audio, and
 * switch far-field audio dumping on with a type code. The doc comments require that the log level
 * and audio debug be set after init, which sets the level to 5.
 */
package com.quavador.libcomm.abslite;

/**
 * @Description 实现日志等级以及识别过程中的pcm等音频数据的保存路径
 */
public interface IDebug {

    /**
     * Interface fields are implicitly public static final, so every implementing class inherits
     * this as a shared log tag.
     */
    String TAG = "IDebug";

    /**
     * 设置jni层的日志等级，默认日志等级是4（error），必须在init后设置
     *
     * @param level 0-7（verbose,debug,info,notice,warn,error,alert,critical）
     */
    void setLogLevel(int level);

    /**
     * 获取当前语音识别SDK所有动态库的版本,数组第一个元素为engine so版本，第二个元素为vad engine so版本
     *
     * @return 返回当前语音识别SDK所有动态库的版本
     */
    String[] getSoVersion();

    /**
     * 设置远场录音数据消除回音后的录音文件和记录aec回音消除模块区间数据的参考数据的输出目录
     *
     * @param path
     */
    void setAudioSavePath(String path);

    /**
     * 是否开启设置是否开启远场debug功能，必须在 init之后设置生效
     *
     * @param enable 是否开启远场debug功能
     * @param type 2-保存唤醒的结果音频和讯飞的唤醒音频，8-dump hybrid 单通道数据speech_enhance_hybrid.wav，
     *             VPrint数据save.wav、tsvad_0_16k.wav、tsvad_1_16k.wav、tsvad_2_16k.wav，12-dump hybrid
     *             单通道数据speech_enhance_hybrid.wav和输出aec_dsc降噪数据dsc.wav，
     *             VPrint数据save.wav、tsvad_0_16k.wav、tsvad_1_16k.wav、tsvad_2_16k.wav，
     */
    void setAudioDebug(boolean enable, int type);


    /**
     * 初始化 日志等级 设置为5，等同于关闭debug模式
     */
    void init();

}
