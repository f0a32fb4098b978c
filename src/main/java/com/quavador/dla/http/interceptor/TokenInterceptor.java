/*
 * OkHttp interceptor that checks every response body for one of the token-expired codes agreed
 * with the server. On a match it asks refreshToken for a new token, and if that value is non-empty
 * it sends the original request once more with the new Authorization header. Otherwise it returns
 * a copy of the original response with its body restored, because the check has already consumed
 * the body stream.
 */
package com.quavador.dla.http.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.quavador.dla.bean.UserBean;
import com.quavador.dla.http.HttpClient;
import com.quavador.dla.http.HttpResult;
import com.quavador.dla.storage.AppContext;
import com.quavador.dla.storage.PrefStore;
import com.quavador.json.JsonSerializer;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * token 过期 校验
 */
public final class TokenInterceptor implements Interceptor {
    private static final String TAG = "TokenInterceptor";

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // The media type is saved before the body is consumed, so the rebuilt body keeps the same
        // content type.
        MediaType mediaType = response.body().contentType();
        //获取返回值的时候注意：response的body的内容只能读取一次，读取完成后就会被清空，所以需要保存读取到的body里面的内容
        String content = response.body().string();
        // Only the code field in the body decides expiry; the HTTP status is not looked at.
        if (isTokenExpired(content)) { //根据和服务端的约定判断token过期
            Log.i(TAG, "静默自动刷新Token,然后重新请求数据");
            String newToken = refreshToken();
            // With no new token, the original response is returned with the saved body text.
            if (TextUtils.isEmpty(newToken)) {
                return response.newBuilder()
                        .body(ResponseBody.create(mediaType, content))
                        .build();
            }
            // The old Authorization header is removed before the new one is added, so the retried
            // request carries exactly one.
            Request newRequest = chain.request()
                    .newBuilder()
                    .removeHeader("Authorization")
                    .addHeader("Authorization", newToken)
                    .build();
            // The retried response is returned as it is, with no second expiry check, so at most
            // one refresh happens per request.
            return chain.proceed(newRequest);
        } else {
            //创建一个新的response对象
            return response.newBuilder()
                    .body(ResponseBody.create(mediaType, content))
                    .build();
        }
    }

    /**
     * 根据Response，判断Token是否失效 ，需根据服务器返回状态码来设定
     *
     * @param response
     * @return
     */
    private static boolean isTokenExpired(String response) throws IOException {
        Log.i(TAG, "body : " + response);
        try {
            // A body that is not a JSON object throws JSONException, which is caught and counted
            // as not expired.
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("code")) {
                // The code is read as a string, so the number 401 and the string "401" both match.
                String code = jsonObject.optString("code", "");
                if (code.equals("103108")
                        || code.equals("103601")
                        || code.equals("4011")
                        || code.equals("401")) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 静默自动刷新Token
     *
     * @return
     */
    private static String refreshToken() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The stored user record is a JSON string in the SP_DLA preferences under the key
            // userBean; it supplies the refresh token that is sent as rememToken.
            String userBeanString = PrefStore.of(AppContext.getContext(), "SP_DLA").getString("userBean", "");
            UserBean userBean;
            if (TextUtils.isEmpty(userBeanString)) {
                userBean = null;
            } else {
                userBean = JsonSerializer.getInstance().fromJson(userBeanString, UserBean.class);
            }
            if (userBean == null) {
                return "";
            }
            jsonObject.put("rememToken", userBean.getRefreshToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token service: the setting SP_DLA "tokenServer", else the platform's.
        String tokenServer = PrefStore.of(AppContext.getContext(), "SP_DLA")
                .getString("tokenServer", "https://account.platform.example");
        HttpResult result = HttpClient.getInstance().postJson(tokenServer + "/internal/external/rememToken/refresh",
                jsonObject.toString());
        // The reply is read further only if the call succeeded with HTTP status 200 and its JSON
        // code field is "0"; the token is then taken from data.TOKEN.value.
        if (result != null && result.isSuccess() && result.getCode() == 200) {
            //处理请求成功的返回数据
            String body = result.getResult();
            Log.d(TAG, "getNewToken body received");
            try {
                JSONObject replyJson = new JSONObject(body);
                String code = replyJson.optString("code");
                if (code.equals("0")) {
                    //说明token刷新成功
                    String token = replyJson.optJSONObject("data")
                            .optJSONObject("TOKEN")
                            .optString("value");
                    Log.d(TAG, "new token is " + (TextUtils.isEmpty(token) ? "empty" : "received"));
                    return token;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

}
