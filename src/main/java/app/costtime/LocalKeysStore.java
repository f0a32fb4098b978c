/*
 * Process-wide key/value store for local settings. A static map is filled from the local_keys
 * database when the singleton is built; every read consults only that map. Writes update the map
 * at once and, when override is set, post a persist task to a dedicated HandlerThread, so saves
 * reach the database one at a time in posting order. Typed getters parse the cached string and
 * return the caller's default for empty or unparsable values. A one-time migration copies values
 * from keys.json or shared preferences and then stores a done flag.
 */
package app.costtime;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.quavador.dui.manager.AIJavaException;
import com.quavador.libbase.file.FileIOUtils;
import com.quavador.libcomm.business.LocalKeys;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.bus2.Logger;
import app.database.LocalKeyStore;
import app.prefs.PreferenceStore;
import app.util2.ContextHolder;

/**
 * 描述：本地keys存取工具类，读写先经内存缓存，写入由后台线程持久化
 */

public class LocalKeysStore {
    public static final String TAG = "LocalKeysUtil";
    public static volatile LocalKeysStore instance;
    /**
     * Static and shared across instances; the constructor clears and refills it from the database,
     * dropping values saved with override false.
     */
    public static Map<String, String> cache = new ConcurrentHashMap<>();
    public LocalKeyStore store;
    /**
     * Created with the instance before the constructor body runs, so the constructor can start its
     * thread first.
     */
    public LocalKeysWriter writer = new LocalKeysWriter();
    /**
     * LocalKeysSaveTask reaches the database through this; a null argument throws
     * NullPointerException.
     */
    public static LocalKeyStore getStore(LocalKeysStore o) {
        return o.store;
    }

    public LocalKeysStore() {
        LocalKeysWriter.start(writer);
        cache.clear();
        store = new LocalKeyStore(ContextHolder.getContext(), "local_keys");
        Map<String, String> localKeys = store.getAll();
        cache.putAll(localKeys);
        Logger.logDebugObjects(TAG, "init localKeys = ", cache.toString());
    }
    public static LocalKeysStore getInstance() {
        // Double-checked locking on the volatile field, so concurrent first callers share one
        // instance.
        if (instance == null) {
            synchronized (LocalKeysStore.class) {
                if (instance == null) {
                    instance = new LocalKeysStore();
                }
            }
        }
        return instance;
    }

    public static final int MODE_LUA = 1;
    public static final int MODE_SHARED_PREFS = 2;

    public void loadLuaKeys(){
        new LocalKeysLoader().loadLuaToJava();
    }
    /**
     * Afterwards the next getInstance builds a fresh store with a new writer thread; saves posted
     * on the old writer after this are dropped.
     */
    public synchronized void release() {
        cache.clear();
        instance = null;
        LocalKeysWriter.stop(writer);
        store.close();
    }
    private class LocalKeysLoader{

        /**
         * Switched to MODE_SHARED_PREFS when the default preference store holds "true" under the
         * lua2java key.
         */
        public int mode = MODE_LUA;

        /*
         * keys.json的文件作为一个中转站
         * LuaToJava的作用是提前把lua里的存的配置值读到java中
         * 并保存下来，这样下次读取配置key时，不需要再次从Lua中读
         */
        public JSONObject keysJson;

        public void loadLuaToJava() {
            try {
                //判断本地是否有这个key，有则不需要再重新读取lua key值
                boolean hasDbData = getBoolean("/local_keys/lua2java",false);
                Logger.logDebugObjects(TAG,"hasDbDate = ",hasDbData);
                if (hasDbData) {
                    return;
                }
                //兼容
                mode = TextUtils.equals("true",
                        PreferenceStore.getDefault().getStringOrEmpty("/local_keys/lua2java"))
                        ? MODE_SHARED_PREFS : MODE_LUA;

                if(mode == MODE_LUA){
                    // If the file is empty, keysJson stays null and loadLuaKey saves nothing, yet
                    // the done flag is still written.
                    String keysJson = FileIOUtils.readFile2String(PlayerConfig.getInstance().getDataPath("keys.json"));
                    Logger.logDebugObjects(TAG,"LuaToJava keysJson = ",keysJson);
                    if(!TextUtils.isEmpty(keysJson)){
                        this.keysJson = new JSONObject(keysJson);
                        Logger.logDebugObjects(TAG,"mKeysJsonObject = ",this.keysJson.toString());
                    }
                }

                // The declared fields of each LocalKeys group supply the full key names to
                // migrate.
                loadKeysFrom(LocalKeys.Daemon.class);
                loadKeysFrom(LocalKeys.Auth.class);
                loadKeysFrom(LocalKeys.Update.class);
                loadKeysFrom(LocalKeys.Tts.class);
                loadKeysFrom(LocalKeys.Dms.class);
                loadKeysFrom(LocalKeys.Wakeup.class);
                loadKeysFrom(LocalKeys.Asr.class);
                loadKeysFrom(LocalKeys.Upload.class);

                Logger.logDebugObjects(TAG,"LuaToJava mCacheMap = ",cache.toString());
                //标记已读取，防止再次获取lua key
                saveKey("/local_keys/lua2java",true);
            } catch (JSONException e) {
                AIJavaException.printException(e);
            }
        }

        public void loadKeysFrom(Class claz) {
            Field[] fields = claz.getDeclaredFields();
            for (Field field : fields) {
                try {
                    // A static field ignores the String passed as receiver; an instance field or a
                    // null value throws, and the catch skips that field.
                    Object value = field.get(field.getName());
                    String key = value.toString();
                    if (mode == MODE_LUA) {
                        //从keys.json读取
                        loadLuaKey(key);
                    } else if (mode == MODE_SHARED_PREFS) {
                        loadSpKey(key);
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }

        /**
         * 从keys.json中读取key对应的值，非空则保存
         *
         * @param key 完整的本地key
         */
        public void loadLuaKey(String key) {
            // Example: "/local_keys/tts/speaker" becomes "tts.speaker", the dotted name that is
            // looked up in keys.json.
            String newKey = key.replace("/local_keys/", "");
            if (newKey.contains("/")) {
                newKey = newKey.replace("/", ".");
            }
            if(keysJson != null){
                String value = keysJson.optString(newKey);
                Logger.logDebugObjects(TAG,"luaReadAndSave key = ", newKey,", value = ",value);
                if (!TextUtils.isEmpty(value)) {
                    // Only non-empty values are copied, and with override true so they also reach
                    // the database.
                    saveKey(key, value, true);
                }
            }

        }


        public void loadSpKey(String key) {
            // Shared-preference mode reads the value stored under the same full key name.
            String sp = PreferenceStore.getDefault().getStringOrEmpty(key);
            Logger.logDebugObjects(TAG,"spReadAndSave key = ", key,", value = ",sp);
            if(!TextUtils.isEmpty(sp)){
                saveKey(key, sp, true);
            }
        }

    }

    /**
     * 添加写入任务
     * @param key
     * @param vaule
     */
    public synchronized void saveKey(String key, Object vaule) {
        saveKey(key, vaule,true);
    }
    /**
     * A null value is stored as an empty string, which every getter treats as unset and answers
     * with its default.
     */
    public synchronized void saveKey(String key, Object vaule,boolean override) {
        persistKey(key, vaule == null ? "" : vaule.toString(), override);
    }



    private String readCached(String key){
        String result = cache.get(key);
        Logger.logSampledDefault(Logger.getCallerTag(),TAG, "read", key, result
        );
        return result;
    }

    public synchronized String getString(String key) {
        return getString(key,"");
    }

    public synchronized String getString(String key,String defValue) {
        String result =readCached(key);
        // An empty cached string counts as missing, so the default is returned.
        if(!TextUtils.isEmpty(result)){
            defValue = result;
        }

        Logger.logSampledDefault(Logger.getCallerTag(),TAG, key, defValue);
        return defValue;
    }

    public synchronized int getInt(String key, int defaultValue) {
        String result =readCached(key);
        if(TextUtils.isEmpty(result)){
            return defaultValue;
        }
        try {
            // Example: "42" gives 42, while "4.2" or "abc" throws, is swallowed, and leaves the
            // default.
            defaultValue = Integer.valueOf(result);
        }catch (Exception e){

        }

        return defaultValue;
    }
    public synchronized long getLong(String key, long defaultValue) {
        String result =readCached(key);
        if(TextUtils.isEmpty(result)){
            return defaultValue;
        }
        try {
            defaultValue = Long.valueOf(result);
        }catch (Exception e){

        }

        return defaultValue;
    }

    public synchronized float getFloat(String key, float defaultValue) {
        String result = readCached(key);
        if(TextUtils.isEmpty(result)){
            return defaultValue;
        }
        try {
            defaultValue = Float.valueOf(result);
        }catch (Exception e){

        }

        return defaultValue;
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        String result = readCached(key);
        if(TextUtils.isEmpty(result)){
            return defaultValue;
        }

        // A non-empty value that is not exactly "true", such as "TRUE" or "1", gives false rather
        // than the default.
        return TextUtils.equals("true", result);
    }



    /**
     * The map is updated first, so a read right after a save sees the new value before the
     * background write has run.
     */
    private void persistKey(String key,String value,boolean override){
        cache.put(key,value);
        if(override){
            LocalKeysWriter.save(writer,key,value);
        }
        Logger.logSampledDefault(Logger.getCallerTag(),TAG,"save",key,value,override,"");
    }
    /**
     * Returns the live shared map rather than a copy; edits through it skip persistence.
     */
    public static Map getCache() {
        return cache;
    }


    /**
     * Owns the single background thread whose handler runs database saves one at a time in posting
     * order.
     */
    class LocalKeysWriter {

        /**
         * Captured so each save task writes through the store that posted it.
         */
        final LocalKeysStore owner = LocalKeysStore.this;
        public HandlerThread thread = new HandlerThread("dds-LocalKeys");
        public Handler handler;

        public static void start(LocalKeysWriter writer){
            writer.startThread();
        }
        public static void stop(LocalKeysWriter writer){
            writer.clearState();
        }

        public static void save(LocalKeysWriter writer,String key, String value){
            writer.postSave(key,value);
        }
        private void startThread() {
            thread.start();
            // The thread must be started before this line, since the handler binds to its looper;
            // getLooper waits until that looper exists.
            handler = new Handler(thread.getLooper());
        }

        private void clearState() {
            try {
                thread.quitSafely();
                thread.join();
                thread = null;
                handler = null;
            }catch(Exception e){
               AIJavaException.printException(e);
            }
        }
        private void postSave(String key, String vaule){
            // A null handler, as after clearState, makes the save silently dropped; the value then
            // stays only in the cache.
            if(handler != null){
                handler.post(new LocalKeysSaveTask(this,key,vaule));
            }
        }
    }
}
