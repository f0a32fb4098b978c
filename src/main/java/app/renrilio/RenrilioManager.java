/*
 * Wraps a voiceprint engine. The constructor picks model files from the type value and initialises
 * the engine. After that, start, feed and notifyWakeupResult drive the engine, and every engine
 * result comes back through engineListener into RenrilioPublisher. The publisher turns result JSON
 * into state, result or error messages on the bus client. A Query result is the exception: it is
 * handed to queryModel, which blocks on a semaphore for up to three seconds. The fields result and
 * resultSemaphore are shared between the listener callbacks and queryModel, while configSnapshot
 * and startParams exist only so getConfigInfo can report the last init and start settings.
 */
package app.renrilio;

import android.text.TextUtils;

import app.bus2.Logger;
import app.engine.EngineFactory;
import app.prefs.LogTags;

import com.quavador.dui.BusClient;
import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.export.bean.RenrilioIntent;
import com.quavador.libcomm.abslite.IRenrilioEngine;
import com.quavador.libcomm.bean.renrilio.RenrilioCfg;
import com.quavador.libcomm.business.call.RenrilioCallUtil;
import com.quavador.libcomm.business.config.PlayerConfig;
import com.quavador.libcomm.business.topic.RenrilioTopicUtil;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 声纹管理类
** */
public class RenrilioManager {
    final String logTag = LogTags.withRenrilioTag("proxy");
    private BusClient busClient;

    final RenrilioPublisher publisher = new RenrilioPublisher();
    private IRenrilioEngine engine;

    /**
     * Drives three choices: the default model file in initEngine, whether feed sends PCM (0 or 1)
     * or TLV (any other value), and whether start applies channel counts (only when not 0).
     */
    private int type = 0;
    /**
     * Created fresh by each queryModel call and released by handleResult when a Query result
     * arrives; queryModel sets it back to null afterwards.
     */
    Semaphore resultSemaphore;
    /**
     * Holds the last Query result JSON until queryModel reads it and resets it to empty.
     */
    private String result = "";
    private String startParams = "";
    private String configSnapshot;

    /**
     * Groups all bus publishing, using the outer busClient and logTag; its methods are reached
     * only through engineListener.
     */
    class RenrilioPublisher {

        // 发送Vprint识别引擎的结果
        void handleResult(final String data) {
            try {
                Logger.logDebugObjects(logTag, "result = " + data);
                // Malformed JSON throws here, and the whole result is dropped after the exception
                // is printed, so nothing is published for it.
                JSONObject jsonObject = new JSONObject(data);
                String option = jsonObject.optString("option");
                // The four *Start options only acknowledge that an operation began, so they
                // publish success without reading state; for example {"option":"TestStart"}
                // publishes {"option":"TestStart","state":"success"}.
                if (TextUtils.equals(option, "RegisterStart") || TextUtils.equals(option, "TestStart")
                        || TextUtils.equals(option, "UpdateStart") || TextUtils.equals(option, "AppendStart")) {
                    publishState(option, "success");
                    return;
                }
                // optInt yields 0 when state is missing, so an enrolment result without a state
                // field is treated as success below.
                int state = jsonObject.optInt("state");
                if (TextUtils.equals(option, "Register") || TextUtils.equals(option, "Update") || TextUtils.equals(option, "Append")
                        || TextUtils.equals(option, "UnRegisterALL") || TextUtils.equals(option, "UnRegister")) {
                    // State 8 publishes continue, 0 publishes success and any other value
                    // publishes failed; for example Register with state 3 publishes failed.
                    if (state == 8) {
                        publishState(option, "continue");
                    } else if (state == 0) {
                        // Only Register, Update and Append also publish a stop message before
                        // their success state; UnRegister and UnRegisterALL just publish success.
                        if (TextUtils.equals(option, "Register") || TextUtils.equals(option, "Update")
                                || TextUtils.equals(option, "Append")) {
                            RenrilioTopicUtil.publishRenrilioStop(busClient);
                        }
                        publishState(option, "success");
                    } else {
                        publishState(option, "failed");
                    }
                    return;
                }
                // Test results are forwarded as the raw JSON string, unchanged.
                if (TextUtils.equals(option, "Test")) {
                    publishResult(data);
                }
                // Query is not published: the data is stored for queryModel, and the semaphore
                // that queryModel created before asking the engine is released.
                if (TextUtils.equals(option, "Query")) {
                    synchronized (RenrilioManager.this) {
                        if (resultSemaphore != null) {
                            result = data;
                            resultSemaphore.release();
                        }
                    }
                }
            } catch (JSONException e) {
                AIJavaException.printException(e);
                return;
            }
        }

        private void publishResult(final String result) {
            Logger.logDebugObjects(logTag, "sendRenrilioResult = " + result);
            RenrilioTopicUtil.publishRenrilioResult(busClient, result);
        }

        //发布声纹操作状态
        private void publishState(final String option, final String state) {
            // Builds {"option":...,"state":...}; if a put throws, stateJson stays empty and that
            // empty string is still published.
            JSONObject jsonObject = new JSONObject();
            String stateJson = "";
            try {
                jsonObject.put("option", option);
                jsonObject.put("state", state);
                stateJson = jsonObject.toString();
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
            Logger.logDebugObjects(logTag, "sendRenrilioState = " + stateJson);
            RenrilioTopicUtil.publishRenrilioState(busClient, stateJson);

        }


        /**
         * Passes the engine's error code and data straight through, with the message text chosen
         * by the caller.
         */
        void publishErrorLocal(final int what, final String message, final String data) {
            RenrilioTopicUtil.publishRenrilioError(busClient, what, message, data);
        }

    }

    /**
     * Engine init runs inside the constructor, so type must be assigned before initEngine reads
     * it.
     */
    public RenrilioManager(final BusClient client, int type) {
        busClient = client;
        this.type = type;
        initEngine();
    }

    private void initEngine() {
        Logger.logDebugObjects(logTag, "init...");
        //默认性别模型
        String genderModel = PlayerConfig.getInstance().getStringConfig("GENDER_BIN");
        // A configured GENDER_BIN path wins; otherwise the bundled dortador_gender.bin resource is
        // used.
        if (TextUtils.isEmpty(genderModel)) {
            genderModel = PlayerConfig.getInstance().getDuicoreResPath("renrilio/dortador_gender.bin");
        }
        //声纹模型保存路径
        String genderHwModel = PlayerConfig.getInstance().getDataPath("model_data/renrilio_mode_hw_" + type + ".bin");
        //默认声纹模型
        String renrilioModel = PlayerConfig.getInstance().getStringConfig("RENRILIO_BIN");
        // With no RENRILIO_BIN config, the type picks the bundled model: 0 to 2 use renrilio_1, 3 and
        // 8 use renrilio_6, 5 and 7 use renrilio_2, and 6 uses renrilio_4. Any other type, such as 4,
        // keeps whatever getStringConfig returned.
        if (TextUtils.isEmpty(renrilioModel)) {
            switch (type) {
                case 0:
                case 1:
                case 2:
                    renrilioModel = PlayerConfig.getInstance().getDuicoreResPath("renrilio/renrilio_1.bin");
                    break;
                case 3:
                case 8:
                    renrilioModel = PlayerConfig.getInstance().getDuicoreResPath("renrilio/renrilio_6.bin");
                    break;
                case 5:
                case 7:
                    renrilioModel = PlayerConfig.getInstance().getDuicoreResPath("renrilio/renrilio_2.bin");
                    break;
                case 6:
                    renrilioModel = PlayerConfig.getInstance().getDuicoreResPath("renrilio/renrilio_4.bin");
                    break;
            }
        }

        RenrilioCfg cfg = new RenrilioCfg();
        cfg.setDortadorResBin(genderModel);
        cfg.setRenrilioModelPath(genderHwModel);
        cfg.setRenrilioResBin(renrilioModel);
        // Captured before init so getConfigInfo can report the exact config passed to the engine.
        configSnapshot = cfg.toString();
        Logger.logDebugObjects(logTag, "init config = " + configSnapshot);
        // engineListener is handed over here, so every later engine callback flows into
        // RenrilioPublisher.
        engine = EngineFactory.createRenrilioEngine();
        engine.init(cfg, engineListener);
    }

    public void start(RenrilioIntent renrilioIntent) {
        String info = getWakeupRenrilioInfo();
        // Channel counts from the wakeup side override the intent only when type is not 0 and the
        // call returned text. For example, {"aecChan":1,"bfChan":2} sets AEC 1 and BF 2. Both keys
        // are read before either is set, so a missing key leaves the intent unchanged.
        if (!TextUtils.isEmpty(info) && type != 0) {
            try {
                JSONObject infoJson = new JSONObject(info);
                int aecChan = infoJson.getInt("aecChan");
                int bfChan = infoJson.getInt("bfChan");
                renrilioIntent.setBfChannelNum(bfChan);
                renrilioIntent.setAecChannelNum(aecChan);
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }

        }
        // Recorded after the channel override, so getConfigInfo shows the values actually sent to
        // the engine.
        startParams = renrilioIntent.toString();
        Logger.logDebugObjects(logTag, "start params = " + startParams);
        engine.start(renrilioIntent);
    }

    //通知声纹引擎唤醒结果
    public void notifyWakeupResult(final String jsonData) {
        Logger.logDebugObjects(logTag, "setWakeupResult = " + jsonData);
        // The wakeup result JSON is passed to the engine unchanged, as an event.
        engine.notifyEvent(jsonData);
    }

    // feed声纹数据，根据类型以TLV或者PCM方式送入
    public void feed(byte[] data) {
        Logger.logSampledDefault(Logger.getCallerTag(), logTag, "feed" , data.length);
        // Types 0 and 1 feed raw PCM; every other type goes through feedTLV.
        if (type == 0
                || type == 1) {
            engine.feedPcm(data);
        } else {
            engine.feedTLV(data);
        }
    }

    public void stop() {

    }

    public void cancel() {
        if (engine != null) {
            engine.cancel();
        }
    }

    /**
     * Blocking request that waits up to three seconds for the engine's Query result; on timeout it
     * returns the empty string, because result is only filled by a Query callback.
     */
    public String queryModel() {
        // Created before the engine call, so a Query result that arrives immediately still finds a
        // semaphore to release.
        resultSemaphore = new Semaphore(0);
        engine.queryModel();
        try {
            // The boolean from tryAcquire is ignored; the method returns whatever result holds
            // once the wait ends.
            resultSemaphore.tryAcquire(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
        // Read, then reset to empty, so each query starts without the previous answer.
        String result;
        synchronized (this) {
            result = this.result;
            this.result = "";
            resultSemaphore = null;
        }
        return result;
    }

    public void release() {
        Logger.logDebugObjects(logTag, "release begin...");
        if (engine != null) {
            engine.destroy();
        }
        Logger.logDebugObjects(logTag, "release suceess...");
    }


    private RenrilioPublisher getPublisher() {
        return publisher;
    }

    //获取唤醒阵列和回声的通道数
    private String getWakeupRenrilioInfo() {
        // Asks the wakeup side over the bus for its channel counts as JSON with aecChan and bfChan
        // keys, which start parses.
        return RenrilioCallUtil.callWakeupRenrilioInfo(busClient);
    }

    public String getConfigInfo() {
        // Produces, for example, "NewCfg:\t<cfg>\nStartCfg:\t<intent>\n"; StartCfg stays empty
        // until start has run.
        return "NewCfg:\t" + configSnapshot + "\n" + "StartCfg:\t" + startParams + "\n";
    }

    /**
     * onInit is ignored, errors go to publishErrorLocal with the fixed message onError, and
     * results go to handleResult.
     */
    private IRenrilioEngine.OnRenrilioListener engineListener = new IRenrilioEngine.OnRenrilioListener() {

        @Override
        public void onInit(int result) {
        }

        @Override
        public void onError(int what, String data, String option) {
            getPublisher().publishErrorLocal(what, "onError", data);
        }

        @Override
        public void onResults(String result) {
            getPublisher().handleResult(result);
        }

    };

}
