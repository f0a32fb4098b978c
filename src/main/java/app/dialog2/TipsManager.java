/*
 * Supplies prompt texts and prompt audio for dialog timeout and error cases. A text comes from a
 * JSON array configured under dm/errorHandle when one is present. Otherwise it comes from a
 * built-in table of categories, each holding numbered levels of alternative phrasings. getTip
 * reads a separate custom-tips object instead. Audio is read as <name>.wav from a tips directory,
 * stripped of its first 44 bytes and cached per name. All state is static, including one Random
 * shared by every random pick.
 */
package app.dialog2;

import android.text.TextUtils;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.io.File;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bus2.Logger;
import app.config2.ConfigManager;
import app.prefs.LogTags;

public class TipsManager {

    public static final String tag = LogTags.withProcessorTag("tips");

    private static class TipsConfig {

        /**
         * Each top-level key is a category mapping level strings such as "1" to arrays of
         * alternative phrasings; only vadtimeout has levels 2 and 3.
         */
        public String defaultTipsJson = "" +
            "{\n" +
            "    \"vadtimeout\": {\n" +
            "        \"1\" :[\n" +
            "            \"没听到您讲话，请再说一遍\",\n" +
            "            \"您好像没有说话，可以再说一遍吗\",\n" +
            "            \"我好像没听到在说话，请再说一遍\",\n" +
            "            \"没听清，可以再说一遍吗\",\n" +
            "            \"未检测到您说话，请再说一遍\"\n" +
            "        ],\n" +
            "        \"2\": [\n" +
            "            \"还是没听到您说话，请问您需要我做什么\",\n" +
            "            \"还是没有检测到您的声音，可以再说一遍吗\",\n" +
            "            \"您说的话还是没有听到，请再说一遍\"\n" +
            "        ],\n" +
            "        \"3\":[\n" +
            "            \"一直没听到您讲话，我先退下了，您可以再次唤醒我\",\n" +
            "            \"听不到您说话，我先退下了，随时为您服务\",\n" +
            "            \"没有听到您讲话，我先退下了，您可以随时唤醒我\"\n" +
            "        ]\n" +
            "    },\n" +
            "    \"dmtimeout\": {\n" +
            "        \"1\" :[\n" +
            "            \"网络不稳定，请稍后再试\",\n" +
            "            \"网络不给力，请检查网络\"\n" +
            "        ]\n" +
            "    },\n" +
            "    \"dmerror\": {\n" +
            "        \"1\" :[\n" +
            "            \"客户端温馨提示：连续听不懂的情况，请检查您的产品是否支持此说法，再见\"\n" +
            "        ]\n" +
            "    },\n" +
            "    \"ttstimeout\": {\n" +
            "        \"1\" :[\n" +
            "            \"网络不稳定，语音播放失败\",\n" +
            "            \"网络不给力，我没法说话了\"\n" +
            "        ]\n" +
            "    },\n" +
            "    \"asrEmptyWords\": {\n" +
            "        \"1\" :[\n" +
            "            \"我没听清，请你再说一遍\"\n" +
            "        ]\n" +
            "    },\n" +
            "    \"nluEmptyWords\": {\n" +
            "        \"1\" :[\n" +
            "            \"我听不懂你说了什么，请你再说一遍\"\n" +
            "        ]\n" +
            "    },\n" +
            "    \"exitWords\": {\n" +
            "       \"1\" : [\n" +
            "            \"我帮不了你啦，有需要再叫我\"\n" +
            "        ]\n" +
            "    },\n" +
            "    \"offlineWords\": {\n" +
            "        \"1\" :[\n" +
            "            \"网络离线了，我听不懂你说什么\"\n" +
            "        ]\n" +
            "    }\n" +
            "}";

        /**
         * Holds the caller's own object from setCustomTips, including the zero-prefixed aliases
         * added there.
         */
        public JSONObject customTips;

        public JSONObject parsedTips;

        /**
         * Parses the built-in table once and caches it; a parse failure is printed and leaves
         * parsedTips null, so the next call tries again.
         */
        private JSONObject getParsedTips() {
            if (parsedTips == null) {
                try {
                    parsedTips = new JSONObject(defaultTipsJson);
                } catch (JSONException ex) {
                    AIJavaException.printException(ex);
                }
            }

            return parsedTips;
        }

        /**
         * Finds the category, then the array under the decimal string of aid, and returns a random
         * element. For ("vadtimeout", 2) there are three phrasings, so nextInt(3) picks index 0, 1
         * or 2, while a one-element array always gives index 0. An unknown category or level
         * returns an empty string.
         */
        public String pickText(String tipName, int aid) {
            getParsedTips();
            String resultText = "";
            JSONObject jObj = parsedTips.optJSONObject(tipName);
            Logger.d(tag, "1 = " + parsedTips);
            if (jObj != null) {
                JSONArray tipArr = jObj.optJSONArray(aid + "");
                Logger.d(tag, "2 = " + tipArr);
                if (tipArr != null) {
                    int cnt = tipArr.length();
                    int idx = 0;
                    if (cnt > 1) {
                        idx = random.nextInt(cnt);
                    }
                    Logger.d(tag, "3 = " + idx);
                    resultText = tipArr.optString(idx);
                    Logger.d(tag, "4 = " + resultText);
                }
            }

            // 一个随机挑选的文案
            return resultText;
        }

        /**
         * Null when no custom tips are set or the name is empty; a missing key gives optString's
         * empty string.
         */
        private String getCustomTip(String tipName) {
            String result = null;
            if (customTips != null && !TextUtils.isEmpty(tipName)) {
                result = customTips.optString(tipName);
            }
            return result;
        }
    }

    public static TipsConfig config = new TipsConfig();

    /**
     * Header-stripped audio per tip name; a file that could not be read is cached as an empty
     * array.
     */
    public static Map<String, byte[]> wavCache = new ConcurrentHashMap<>();

    public static Random random = new Random();

    public static String getTag() {
        return tag;
    }

    public static Random getRandom() {
        return random;
    }


    /*
     *
     * 读取库中经清洗过的原始音频，用于播放
     *
     */
    public static byte[] loadWav(String tipName) {
        if (TextUtils.isEmpty(tipName)) {
            return null;
        }

        // For a name whose file was missing this returns the cached empty array, so only the first
        // lookup of that name returns null.
        if (wavCache.containsKey(tipName)) {
            return wavCache.get(tipName);
        }

        // The TIPS_PATH setting wins; otherwise the duicore resource directory named tips is used.
        String tipPath = PlayerConfig.getInstance().getStringConfig("TIPS_PATH");
        if (TextUtils.isEmpty(tipPath)) {
            tipPath = PlayerConfig.getInstance().getDuicoreResPath("tips");
        }

        String filePath = new StringBuilder().append(tipPath)
                .append(File.separator)
                .append(tipName)
                .append(".wav")
                .toString();

        Logger.d(tag, "getRaw filePath = " + filePath);

        // FIXME 这里没有考虑wav文件格式中的列表块导致的44字节可能不同的情况
        byte[] fileBytes = FileIOUtils.readFile2BytesByChannel(filePath);
        if (fileBytes != null) {
            // strip wav header
            int toRead = (fileBytes.length - 44);
            // Keeps everything after the first 44 bytes: a 10044-byte file yields 10000 bytes,
            // which are cached before returning.
            byte[] output = new byte[fileBytes.length - 44];
            System.arraycopy(fileBytes, 44, output, 0, toRead);
            wavCache.put(tipName, output);

            return output;
        } else {
            wavCache.put(tipName, "".getBytes());
            return null;
        }
    }


    /*
     *
     * 个性化tips
     *
     */
    public static void setCustomTips(JSONObject customTips) {
        Logger.d(tag, "setCustomTips = " + customTips);

        // Stored by reference, so the aliases added below also appear in the object the caller
        // passed in.
        config.customTips = customTips;

        // Each all-digit key not starting with 0 gets a copy of its value under a 0-prefixed key,
        // so "12" is also reachable as "012". names() is read before the loop, so the added keys
        // are not revisited.
        if (customTips != null && customTips.length() > 0) {
            JSONArray names = customTips.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String name = names.optString(i);
                    if (!TextUtils.isEmpty(name) && TextUtils.isDigitsOnly(name) && !name.startsWith("0")) {
                        try {
                            config.customTips.put("0" + name, config.customTips.getString(name));
                        } catch (JSONException e) {
                            AIJavaException.printException(e);
                        }
                    }
                }
            }
        }
    }


    /**
     * Level 1 is used when no configured array exists.
     */
    public static String getText(String tipName) {

        return getTextByIndex(tipName, 1);
    }

    /**
     * A configured value starting with [ is parsed as a JSON array and one element is picked at
     * random, ignoring index. Anything else, including an empty value, falls back to the built-in
     * table at that level. Null is returned only when the configured text fails to parse.
     */
    public static String getTextByIndex(String tipName, int index) {
        try {
            String ptips = ConfigManager.getInstance().getConfigByPath("dm", "errorHandle", tipName);
            Logger.d(tag, "getText name = " + tipName + ", ptips = " + ptips);
            if (!TextUtils.isEmpty(ptips) && ptips.startsWith("[")) {
                JSONArray array = new JSONArray(ptips);
                int iAid = 0;// 返回第一个
                int len = array.length();
                if (len > 1) {// 多条, 随机获取
                    iAid = random.nextInt(len);
                }
                return array.optString(iAid);
            } else {
                return config.pickText(tipName, index);
            }
        } catch (JSONException e) {
            AIJavaException.printException(e);
        }

        return null;
    }

    /*
     *
     * 获取tip文字
     */
    public static String getTip(String tipName) {
        // Reads only the custom tips from setCustomTips, never the configured or built-in texts.
        return config.getCustomTip(tipName);
    }


}
