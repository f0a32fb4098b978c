/*
 * Sends text to the DUI speech synthesis service and plays the returned audio. The request URL is
 * built once in the constructor from the product id and key. Each getTTS call builds a JSON body
 * with a fresh random request id, posts it, and on success plays the returned file through
 * MediaUtils. Failures are only logged, so callers get no signal that speech did not play.
 */
package com.cyratra.getTTS;

import android.util.Log;

import com.cyratra.yz_duivoice.Utils.MediaUtils;
import com.cyratra.yz_duivoice.Utils.SPUtils;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;
import com.cyratra.yz_duivoice.Utils.OkHttpUtils.CallBackUtil;
import com.cyratra.yz_duivoice.Utils.OkHttpUtils.OkhttpUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

import okhttp3.Call;

public class TTSHttpClient {

    private static final String TAG = TTSHttpClient.class.getName();

    private static final String productId="YOUR_PRODUCT_ID";
    private static final String apiKey = "YOUR_API_KEY";

    private MediaUtils mediaUtils;
    private static TTSHttpClient instance = null;
    private String url = null;
    /**
     * Overwritten by every getTTS call and shared by all callers of the single instance.
     */
    private String requestParams = null;

    private TTSHttpClient(){
        // The voice is set both here in the query and in the request body, so changing it means
        // editing both places.
        String host = SPUtils.getInstance(YZ_DUIVoiceApplication.getApplication()).get("TTS_SERVER", "https://tts.dui.ai");
        url = String.format("%s/runtime/v2/synthesize?productId=%s&voiceId=zhilingfa&apikey=%s", host, productId,apiKey);
        mediaUtils = MediaUtils.getInstance();
    }

    public static TTSHttpClient getInstance(){
        if (null == instance){
            synchronized (TTSHttpClient.class){
                if (null == instance){
                    instance = new TTSHttpClient();
                }
            }
        }
        return instance;
    }

    public void getTTS(String text) {
        // text is JSON-quoted so that quotes or backslashes cannot break the request body
        requestParams=String.format("{\n" +
                "    \"context\": {\n" +
                "        \"productId\": \"%s\"\n" +
                "    },\n" +
                "    \"request\": {\n" +
                "        \"requestId\": \"%s\",\n" +
                "        \"audio\": {\n" +
                "            \"audioType\": \"mp3\",\n" +
                "            \"sampleBytes\": 2,\n" +
                "            \"sampleRate\": 16000,\n" +
                "            \"channel\": 1\n" +
                "        },\n" +
                "        \"tts\": {\n" +
                "            \"text\": %s,\n" +
                "            \"textType\": \"text\",\n" +
                "            \"speed\": 0.9,\n" +
                "            \"volume\": 100,\n" +
                "            \"voiceId\": \"zhilingfa\"\n" +
                "        }\n" +
                "    }\n" +
                "}", productId, UUID.randomUUID(), JSONObject.quote(text));
        // Every call gives the file callback the same directory and name, /sdcard/Music/tts and
        // tts.mp3. The path played on success is that of the File the callback returns.
        OkhttpUtil.okHttpPostJson(url, requestParams, new CallBackUtil.CallBackFile("/sdcard/Music/tts","tts.mp3") {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(TAG, "onFailure: e = " + e.getMessage());
            }

            @Override
            public void onResponse(File response) {
                Log.d(TAG, "onResponse: response = " + response.getAbsolutePath());
                mediaUtils.playUri(response.getAbsolutePath());
            }
        });
    }

}
