/*
 * Builds the system messages (DLAAction type 1) for the phone: the same envelope as the will
 * message, {"name","apikey","userid","deviceid","do":<action value>,"data":...}, on the topic
 * app_<userId>_<deviceId>. The data is the bean as JSON, a list bean's items as a JSON array, or
 * an empty object when the action has no bean. Also makes the binding's URLs with their query and
 * the QR code image of a URL.
 */
package com.quavador.system;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavador.dla.IList;
import com.quavador.dla.enums.DLAAction;
import com.quavador.dla.message.HandlerResult;
import com.quavador.dla.message.MessageHandler;
import com.quavador.dla.param.Param;
import com.quavador.json.JsonSerializer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class SystemMessageHandler implements MessageHandler {

    @Override
    public final <T> HandlerResult build(Param param, DLAAction action, T msg) throws Exception {
        JSONObject json = new JSONObject();
        json.put("name", param.getName());
        json.put("apikey", param.getApiKey());
        json.put("userid", param.getUserId());
        json.put("deviceid", param.getDeviceId());
        json.put("do", action.getValue());
        if (msg == null) {
            json.put("data", new JSONObject());
        } else if (msg instanceof IList) {
            json.put("data", new JSONArray(JsonSerializer.getInstance().toJson(((IList) msg).getList())));
        } else {
            json.put("data", new JSONObject(JsonSerializer.getInstance().toJson(msg)));
        }
        String topic = "app_" + param.getUserId() + "_" + param.getDeviceId();
        return new HandlerResult(topic, json.toString());
    }

    /**
     * The url with the params appended as its query, in the map's order: "u" with {a=1, b=2}
     * gives "u?a=1&b=2".
     */
    public static String getQRCodeUrl(String url, Map<String, Object> params) {
        StringBuilder builder = new StringBuilder(url);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.append(builder.indexOf("?") < 0 ? '?' : '&');
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * The QR code of the text, black on white, width by height pixels; null if it can't be encoded.
     */
    public static Bitmap generate(String text, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
