/*
 * Declares a wakeup engine. It is configured by a WakeupCfg and a config string, given wake words
 * and black words, started with a per-session WakeupCfg.WakeupParam, fed audio, then stopped or
 * destroyed. Results flow back through OnWakeupListener: wake results as JSON, beam, merged,
 * global and echo-cancelled audio, direction-of-arrival values, per-channel cut data and cost
 * interception events.
 */
package com.quavador.libcomm.abslite;

import com.quavador.libcomm.bean.wakeup.WakeupCfg;
import com.quavador.libcomm.bean.wakeup.WordBean;

import java.util.Collection;

import org.json.JSONObject;

public interface  IWakeupEngine extends IEngine{

    void init(WakeupCfg wakeupCfg, OnWakeupListener listener);

    void set(String wakeupConfig);

    void setWakeupWords(Collection<WordBean> wakeupWords);

    void setBlackWords(String []blackWords);

    void start(WakeupCfg.WakeupParam wakeupParam);

    void resetDriveMode();

    void feed(byte[] buffer);

    void stop();

    void destroy();

    String getStartConf();

    String getNewConf();

    int getValueOf(String wakeupKey);

    interface OnWakeupListener {
       void onInit(int status);

       void onResult(String json);

       void onError(int errorId, String error);

       void onNearInformation(String s);

       void onResultDataReceived(byte[] resultData, byte[] beamData);

       void onMergeDataReceived(byte[] buffer, int angler);

       void onGlobalDataReceived(byte[] buffer);

       void onAecDataReceived(byte[] buffer, int doa);

       void onDoaResult(int index, int doa);

       void onRenrilioCutDataReceived(int channelIndex, byte[] data, int doa);

       void onIntercept(String recordName, String type, JSONObject customIntercept, int costType);


    }
}
