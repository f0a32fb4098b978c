/*
 * Callbacks through which a wakeup engine wrapper hands audio streams, DOA, near-field
 * information, wakeup results and intercepts to its owner. Most methods may throw;
 * WakeupEngineWrapper catches and prints such exceptions separately for each call.
 */
package app.wakeup.callback;

import com.quavador.dds.libwakeup.bean.CoreWakeupResult;

import org.json.JSONObject;

public interface WakeupCallback2 {
    void onGlobalDataReceived(byte[] data);

    /**
     * wakeup 数据回调
     */
    void onMergeData(byte[] data, int length) throws Exception;

    /**
     * wakeup 数据回调，唤醒结果
     */
    void onResult(CoreWakeupResult wakeupResBean) throws Exception;

    public void onRenrilioCutData(int wakeupChanIndex, byte[] data, int length) throws Exception;

    public void onAecData(byte[] data, int length) throws Exception;

    public void onDoaResult(String doa, String type) throws Exception;

    public void onNearInformation(String msg) throws Exception;

    public void onResultData(byte[] data, byte[] retData) throws Exception;

    /**
     * The only method declared without throws, so implementations cannot pass checked exceptions
     * out of it.
     */
    public void onIntercept(String origin, String scene, JSONObject slots,int sensibility);

    public void onVoip(byte[] data ) throws Exception;

}
