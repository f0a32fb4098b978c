/*
 * Turns a JSON string that describes a playback request into public fields: text, type, URL, id,
 * source, priority, audio focus and an optional nested object of cloud stream parameters. All
 * parsing happens once, in the constructor.
 */
package com.quavador.libcomm.bean.tts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播报请求参数
 **/
public class TtsReq {

    /**
     * 播报文本
     */
    public String text;
    /**
     * 播报类型
     */
    public String type;
    /**
     * url地址， 用于播放远端mp3或其他媒体
     */
    public String speakUrl;
    /**
     * 播放id
     */
    public String ttsId;
    /**
     * 资源使用方
     */
    public String from;
    /**
     * 优先级
     */
    public String priority;
    /**
     * 播放使用的音频焦点
     */
    public String audiofocus;
    /**
     * 云端播报信息
     */
    public JSONObject cdmTtsStreamDataParams;

    /**
     * If params is not valid JSON, the stack trace is printed and the constructor still returns
     * normally, with every field left null.
     */
    public TtsReq(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optString turns a missing key into an empty string rather than null, so a request
            // without "text" gets text equal to "".
            text = jsonObject.optString("text");
            type = jsonObject.optString("type");
            speakUrl = jsonObject.optString("speakUrl");
            ttsId = jsonObject.optString("ttsId");
            from = jsonObject.optString("from");
            priority = jsonObject.optString("priority");
            audiofocus = jsonObject.optString("audiofocus");
            // optJSONObject returns null when the key is absent or holds a non-object, such as a
            // string.
            cdmTtsStreamDataParams = jsonObject.optJSONObject("cdmTtsStreamDataParams");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // The nested JSON object is printed through its own toString, inside quotes.
        return "TtsReq{" +
                "text='" + text + '\'' +
                ", type='" + type + '\'' +
                ", speakUrl='" + speakUrl + '\'' +
                ", ttsId='" + ttsId + '\'' +
                ", from='" + from + '\'' +
                ", priority='" + priority + '\'' +
                ", audiofocus='" + audiofocus + '\'' +
                ", cdmTtsStreamDataParams='" + cdmTtsStreamDataParams + '\'' +
                '}';
    }
}
