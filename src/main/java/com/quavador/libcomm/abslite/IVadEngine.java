/*
 * Declares a voice activity detection engine. It is configured with a VadConfig and a VadListener
 * and takes audio through two feed overloads. It reports init status, errors, volume, speech begin
 * and end, and audio buffers back through the listener.
 */
package com.quavador.libcomm.abslite;

import com.quavador.libcomm.bean.vad.VadConfig;

public interface IVadEngine extends IEngine {

    void init(VadConfig vadConfig, VadListener listener);

    /**
     * 设置vad每次允许的最大停顿时长，停顿超过该时长，vad会发起检测
     *
     * @param vadPauseTime 单位ms
     */
    void setPauseTime(int vadPauseTime);

    void start();


    /**
     * 将音频文件转化成Options传入
     *
     * @param Options
     * @param buffer
     */
    void feed(byte[] Options, byte[] buffer);

    /**
     * 将音频文件转化成Bytes传入
     * 音源需为16K, 16bit, 双声道 网络或其他来源的数据，可以先调用此接口，把params设置为null
     *
     * @param buffer
     */
    void feed(byte[] buffer);


    void stop();

    void cancel();

    void destroy();



    interface VadListener {

        /**
         * The status value is passed through as the engine reports it, and no meaning is defined
         * for it here.
         */
        void onInit(int status);

        void onError(String errorId, String error);

        void onRms(float rms);

        void onVadEnd();

        void onVadBegin();

        void onBuffer(byte[] buffer);
    }
}
