/*
 * Receives wakeup engine callbacks for LocalWakeupNode and turns them into node state changes and
 * bus publications, doing nothing while the node is not running. onResult is the main path: it
 * filters a raw result, records it as the last wakeup result, optionally requests dortador analysis
 * and hands it to handleWakeupSuccess. The session id it stores from the wakeup word is what
 * onIntercept and onDoaResult later use to find the current result. The audio callbacks feed the
 * dortador queue, renrilio info and PCM, global PCM and near-wakeup information to the bus.
 */
package app.wakeup.controller;

import android.os.SystemClock;
import android.text.TextUtils;

import app.bus2.Logger;
import app.wakeup.callback.WakeupCallback2;

import com.quavador.dds.libwakeup.bean.CoreWakeupResult;
import com.quavador.dds.libwakeup.bean.WakeupResult;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libcomm.business.topic.DortadorTopicUtil;
import com.quavador.libcomm.business.topic.WakeupTopicUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WakeupEventListener implements WakeupCallback2 {
    public final LocalWakeupNode manager;

    public WakeupEventListener(LocalWakeupNode manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(CoreWakeupResult data) {
        if (!manager.isRunning()) return;

        Logger.logInfoObjects(LocalWakeupNode.TAG,new StringBuilder("onWakeupCallback, data = ")
                .append(data.toString()).toString());

        if(LocalWakeupNode.isNearWakeupBreak(manager, data.getOrigin())) {
            Logger.logDebugObjects(LocalWakeupNode.TAG, "current is near_wakeup and not be selected");
            return;
        }

        // Set before the repeat check, so onIntercept and onDoaResult look up this word even when
        // this result is dropped below.
        LocalWakeupNode.setWakeupSessionId(manager, data.getWakeupWord());

        long currentTime = SystemClock.elapsedRealtime();
        // Example: with a minimum interval of 1000 ms, a result with the same status 600 ms after
        // the last accepted one is dropped, while a result with a different status passes at any
        // gap.
        long diff = currentTime - LocalWakeupNode.getConfig(manager).getLastWkpTime();
        //降低唤醒成功后，快速重复唤醒的概率。
        if (data.getStatus() == LocalWakeupNode.getConfig(manager).getLastWkpStatus() &&
                diff < LocalWakeupNode.getConfig(manager).getWakeupSpaceTime()) {
            Logger.logWarnObjects(LocalWakeupNode.TAG, new StringBuilder("many wakeup in ")
                    .append(LocalWakeupNode.getConfig(manager).getWakeupSpaceTime())
                    .append(" ms, ignore this time")
                    .toString());

            return;
        }

        // Time and status are updated only for results that pass the repeat check, so dropped
        // repeats do not extend the window.
        LocalWakeupNode.getConfig(manager).setLastWkpTime(currentTime);
        LocalWakeupNode.getConfig(manager).setLastWkpStatus(data.getStatus());


        WakeupResult result = LocalWakeupNode.getWordManager(manager).getWakeupResult(data.getWakeupWord());
        if (result == null) {
            Logger.logWarnObjects(LocalWakeupNode.TAG, "wakeupResult is null, return...");
            return;
        }
        // The engine status is copied onto the looked-up result before the renrilio check, which
        // reads it back from the result.
        result.setStatus(data.getStatus());

        // 忽略vprint二次唤醒
        if (LocalWakeupNode.getWordManager(manager).mHw == 0 && result.getStatus() == 2) {
            Logger.logDebugObjects(LocalWakeupNode.TAG, "renrilio second wkp, ignore");
            return;
        }

        // vprint注册状态下，屏蔽大唤醒词
        if (LocalWakeupNode.isRegisterMajor(manager, result)) {
            Logger.logWarnObjects(LocalWakeupNode.TAG, "current mode is renrilio register, ignore");
            return;
        }

        // Stored before the dortador request and success handling, so later tasks such as the ogg
        // upload read this result.
        LocalWakeupNode.setLastWakeupResult(manager,result);

        // 如果是大唤醒词；且打开asrpp开关，则对唤醒音频进行识别
        if (TextUtils.equals(result.getType(), "major") && LocalWakeupNode.getConfig(manager).isGenderEnable()) {
            // Builds a comma-separated service list: "gender" always, becoming "gender,age" when
            // age is enabled.
            StringBuffer checkServiceList = new StringBuffer();
            // gender为必包含项
            checkServiceList.append("gender");

            // age开关
            if (LocalWakeupNode.getConfig(manager).isAgeEnable()) {
                checkServiceList.append(",age");
            }

            // The request only publishes on the bus; handleWakeupSuccess below runs straight away
            // without waiting for the dortador answer.
            DortadorTopicUtil.publishRequestDortadorResult(LocalWakeupNode.getBusClientOf(manager),
                    LocalWakeupNode.extractDortadorPcm(manager, result), checkServiceList.toString());
            Logger.logDebugObjects(LocalWakeupNode.TAG, "异步获取asrpp的结果");
        }

        LocalWakeupNode.handleWakeupSuccess(manager, result, null, false);
    }

    @Override
    public void onIntercept(String wakeupWord, String wakeupLabelPath, JSONObject resultRes, int score) {
        if (!manager.isRunning()) return;

        WakeupResult result = LocalWakeupNode.getWordManager(manager).getWakeupResult(LocalWakeupNode.getWakeupSessionId(manager));
        if (result == null) {
            Logger.logWarnObjects(LocalWakeupNode.TAG, "wakeupResult is null, return...");
            return;
        }
        // 对话中的快速唤醒词，标记quickStartInDialog
        String wakeupType = result.getType();
        if (LocalWakeupNode.isDialogActive(manager) && TextUtils.equals(wakeupType, "quickstart")) {
            try {
                // Changes the caller's JSONObject in place; a JSON error is only printed and the
                // callback ends normally.
                resultRes.put("quickStartInDialog", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResultData(byte[] data,byte[] chunkMerge) {
        if (!manager.isRunning()) return;

        // Empty audio or a missing bus client drops the chunk before handleAudioPcm runs.
        if (data.length == 0 || LocalWakeupNode.getBusClientOf(manager) == null) {
            return;
        }
        byte[] pcm = LocalWakeupNode.handleAudioPcm(manager, data, chunkMerge);

        // Queues PCM only when dortador or age is enabled and, in addition, either the mode is not 0
        // or upload is enabled.
        if ((!(LocalWakeupNode.getWordManager(manager).mHw == 0) || LocalWakeupNode.getConfig(manager).isNrEnable())
                && (LocalWakeupNode.getConfig(manager).isGenderEnable() || LocalWakeupNode.getConfig(manager).isAgeEnable())) {
            // 队列存储asrpp数据
            LocalWakeupNode.DortadorQueue.enqueue(LocalWakeupNode.getDortadorQueue(manager), pcm);
        }
    }

    @Override
    public void onAecData(byte[] data, int length) {
    }

    @Override
    public void onRenrilioCutData(int dataType, byte[] data, int renrilioSize) {
        if (!manager.isRunning()) return;

        if (!LocalWakeupNode.getConfig(manager).isRenrilioEnable()) {
            return;
        }

        // type = 0：vprint返回的信息
        // type = 1、2：切割出来的音频
        if (dataType == 0) {
            String info = new String(data).trim();
            Logger.logDebugObjects(LocalWakeupNode.TAG, "renrilio String is " + info);

            try {
                String wakeupType = "major";
                // Only in mode 0 is the info parsed as JSON to find the word's type; in any other
                // mode the type stays "major" and the info is published without parsing.
                if (LocalWakeupNode.getWordManager(manager).mHw == 0) {
                    // Info that is not valid JSON goes to the catch, and nothing is published.
                    JSONObject wakeupRes = new JSONObject(info);
                    String wakeupWord = wakeupRes.optString("wakeupWord");

                    WakeupResult wakeupResult = LocalWakeupNode.getWordManager(manager).getWakeupResult(wakeupWord);
                    if (wakeupResult == null) {
                        Logger.logWarnObjects(LocalWakeupNode.TAG, "wakeupResult is null, return...");
                        return;
                    }
                    wakeupType = wakeupResult.getType();
                }

                if (TextUtils.equals(wakeupType, "major")) {
                    Logger.logDebugObjects(LocalWakeupNode.TAG, "major word in renrilio, publish renrilio info");
                    WakeupTopicUtil.publishLocalWakeupRenrilioResult(LocalWakeupNode.getBusClientOf(manager), info);
                }
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }

        } else if (dataType == 1 || dataType == 2) {
            // Any dataType other than 0, 1 or 2 is ignored.
            Logger.logSampledDefault(Logger.getCallerTag(), LocalWakeupNode.TAG,
                    "onRenrilioCutDataReceived -> dataType: ", dataType, " size: ", renrilioSize);
            WakeupTopicUtil.publishLocalRenrilioPcm(LocalWakeupNode.getBusClientOf(manager), data);
        }
    }

    @Override
    public void onMergeData(byte[] data, int length) {
    }

    @Override
    public void onDoaResult(String newAngle, String originAngle) {
        if (!manager.isRunning()) return;
        WakeupResult result = LocalWakeupNode.getWordManager(manager).getWakeupResult(LocalWakeupNode.getWakeupSessionId(manager));
        if (result == null) {
            Logger.logWarnObjects(LocalWakeupNode.TAG, "wakeupResult is null, return...");
            return;
        }
        String type = result.getType();
        String word = result.getWord();
        LocalWakeupNode.getDoaHandler(manager).handleDoa(originAngle, newAngle, word, type);
    }

    @Override
    public void onVoip(byte[] voipData) {
    }

    @Override
    public void onGlobalDataReceived(byte[] global) {
        if (!manager.isRunning()) return;
        Logger.logSampledDefault(Logger.getCallerTag(), LocalWakeupNode.TAG,
                "onGlobalDataReceived =", global != null ? Integer.valueOf(global.length) : null);
        WakeupTopicUtil.publishLocalGlobalPcm(LocalWakeupNode.getBusClientOf(manager), global);
    }

    /**
     * 近场唤醒信息
     */
    @Override
    public void onNearInformation(String nearInfo) {
        if (!manager.isRunning()) return;

        // The near-wakeup string is published unchanged.
        WakeupTopicUtil.publishSysNearWakeupUserInfo(LocalWakeupNode.getBusClientOf(manager), nearInfo);

    }
}
