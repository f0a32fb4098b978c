/*
 * Helpers for the OAuth flow: query-string conversion to and from an Android Bundle, PKCE verifier
 * and challenge generation, and a simple alert dialog. genCodeVerifier draws 32 bytes from one
 * shared random generator, and base64urlencode turns bytes into URL-safe text without padding.
 * genCodeChallenge hashes the verifier with SHA-256 and encodes the hash the same way, which
 * yields the verifier and challenge pair used by PKCE.
 */
package com.quavador.dui.oauth.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Set;

public class CommonUtil {

    /**
     * One SecureRandom instance, shared by every verifier generation.
     */
    public static Random mRandom =new SecureRandom();

    /**
     * Parses "a=1&b=x%20y" into a="1" and b="x y". Pieces without exactly one '=' (such as "flag"
     * or "a=b=c"), or with an empty side, are dropped. A repeated key keeps its last value, and
     * null input gives an empty Bundle.
     */
    public static Bundle decodeUrl(String s) {
        Bundle params = new Bundle();
        if (s != null) {
            String probeKey;
            String probeValue;
            String array[] = s.split("&");
            for (String parameter : array) {
                String v[] = parameter.split("=");
                if (v != null && v.length == 2) {
                    probeKey = v[0];
                    probeValue = v[1];
                    if (!TextUtils.isEmpty(probeKey) && !TextUtils.isEmpty(probeValue)) {
                        params.putString(URLDecoder.decode(probeKey), URLDecoder.decode(probeValue));
                    }
                }
            }

        }

        return params;
    }

    /**
     * Reverse of decodeUrl for string values. It returns null for a null or empty Bundle, skips
     * keys for which getString gives null, and joins the rest as key=value separated by '&' in
     * keySet order. If every key is skipped, the result is an empty string.
     */
    public static String encodeUrl(Bundle parameters) {
        if (parameters == null || parameters.isEmpty()) {
            return null;
        }
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        Set<String> keys = parameters.keySet();
        for (String key : keys) {
            String value = parameters.getString(key);
            if (value == null) {
                continue;
            }
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(key));
            sb.append("=");
            sb.append(URLEncoder.encode(value));
        }

        return sb.toString();

    }
    /**
     * 32 random bytes encode to a 43-character URL-safe string.
     */
    public static String genCodeVerifier() {
        byte[] buffer = new byte[32];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) mRandom.nextInt(256);
        }
        return base64urlencode(buffer);
    }

    public static String base64urlencode(byte[] data) {
        // Base64.DEFAULT pads the output and ends it with a newline. For 32 bytes, which is what
        // both callers pass, that gives 43 characters, one '=' and a newline. Cutting at the first
        // '=' leaves the 43 characters, and then '+' and '/' are swapped for '-' and '_'.
        return Base64.encodeToString(data, Base64.DEFAULT).split("=")[0].replace("+", "-").replace("/", "_");
    }

    /**
     * Returns the 32-byte digest of the UTF-8 bytes of data, or null if hashing throws.
     */
    public static byte[] sha256(String data) {
        MessageDigest messageDigest;
        byte[] bcd = null;

        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            if (messageDigest ==null) {
                return null;
            }
            //update(byte[])方法，输入原数据
            messageDigest.update(data.getBytes("UTF-8"));
            //digest()方法，获得32字节的hash值
            bcd = messageDigest.digest();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return bcd;
    }

    /**
     * The challenge is the URL-safe base64 of SHA-256 of the verifier, 43 characters long.
     */
    public static String genCodeChallenge(String codeVerifier) {
        return base64urlencode(sha256(codeVerifier));
    }


    /**
     * Builds the dialog and shows it at once; a touch outside the dialog dismisses it.
     */
    public static void showAlert(Context context, String title, String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        AlertDialog mAlertDialog = alertBuilder.create();
        mAlertDialog.setTitle(title);
        mAlertDialog.setMessage(message);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();
    }
    /**
     * Logs a fresh verifier, its length (43) and the challenge derived from it.
     */
    private void test() {
        // code verifier 和   code challenge
        String codeVerifier = CommonUtil.genCodeVerifier();
        Log.i("xxx", "codeVerifier:" + codeVerifier);
        Log.i("xxx", "codeVerifier len :" + codeVerifier.length());
        String codeChallenge = CommonUtil.genCodeChallenge(codeVerifier);
        Log.i("xxx", "codeChallenge:" + codeChallenge);
    }
}
