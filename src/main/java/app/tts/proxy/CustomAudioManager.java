/*
 * Holds the list of custom audio clips, each with a name, file path and type, and returns a clip's
 * audio bytes by name. The list is loaded from the local key store on construction, falls back to
 * the player config, and is replaced by saveCustomAudio. getAudioBytes reads the file and then
 * decodes mp3 or strips the wav header.
 */
package app.tts.proxy;

import android.text.TextUtils;

import app.bus2.Logger;
import app.codec.mp3.Mp3Codec;
import app.costtime.LocalKeysStore;
import app.lib.FileManager;
import app.prefs.LogTags;

import com.quavador.libbase.AIGsonUtil;
import com.quavador.dui.dds.agent.tts.bean.CustomAudioBean;
import com.quavador.libcomm.business.config.PlayerConfig;

import java.util.List;

public class CustomAudioManager
{
    public final String TAG = LogTags.withTtsTag("CustomAudio");
    public CustomAudioManager()
    {
        loadFromStorage();
    }

    public Mp3Codec mp3Decoder;
    public List<CustomAudioBean> audioList;

    private void loadFromStorage()
    {
        String customAudio = LocalKeysStore.getInstance().getString("/local_keys/tts/customaudio");
        if (TextUtils.isEmpty(customAudio))
        {
            customAudio = PlayerConfig.getInstance().getStringConfig("CUSTOM_AUDIO");
        }
        try
        {
            // Only a value starting with "[" is parsed as a JSON list; anything else, or a parse
            // failure swallowed below, leaves audioList null.
            if (!TextUtils.isEmpty(customAudio) && customAudio.startsWith("["))
            {
                audioList =  AIGsonUtil.getInstance().jsonToList(customAudio, CustomAudioBean.class);
                Logger.logDebugObjects(TAG, "CustomAudio init -> " + (audioList != null ? audioList.toString() : "CustomAudio is null"));
            }
        }
        catch (Exception ignored)
        {
        }
    }

    public String getCustomAudioJson()
    {
        // Returns null when no list was loaded.
        String customAudio = null;
        if (audioList != null)
        {
            customAudio = AIGsonUtil.getInstance().toJson(audioList);
            Logger.logDebugObjects(TAG, "getCustomAudio = " + customAudio); 
        }
        return customAudio;
    }

    public byte[] getAudioBytes(String name)
    {
        String customAudioPath = "";
        String customAudioType = "";
        if (audioList != null)
        {
            for (CustomAudioBean audioBean : audioList)
            {
                // The first clip with a matching name wins; with no match, no list, or a missing
                // path or type, the method returns null.
                if (audioBean.getName().equals(name))
                {
                    customAudioPath = audioBean.getPath();
                    customAudioType = audioBean.getType();
                    break;
                }
            }
        }
        Logger.logDebugObjects(TAG, "read customAudioPath = " + customAudioPath + ", type = " + customAudioType);
        if (!TextUtils.isEmpty(customAudioPath) && !TextUtils.isEmpty(customAudioType))
        {
            byte[] customAudioBytes = FileManager.INSTANCE.readFile(customAudioPath);
            if (customAudioBytes == null ) return null;
            switch (customAudioType) 
            {
            case "mp3":
                // The decoder is created on first use and re-initialized on each later use instead
                // of being rebuilt.
                if (mp3Decoder == null)
                {
                    mp3Decoder = new Mp3Codec(null);
                }
                else 
                {
                    mp3Decoder.initDecoder();
                }
                customAudioBytes = mp3Decoder.decode(customAudioBytes);
                break;
            case "wav": // 只支持标准 44 字节头的 wav
                byte[] dst = new byte[customAudioBytes.length - 44];
                System.arraycopy(customAudioBytes, 44, dst, 0, dst.length);
                customAudioBytes = dst;
                break;
            }
            // A type other than mp3 or wav returns the file bytes unchanged.
            return customAudioBytes;
        }
        return null; 
    }

    public void saveCustomAudio(String customAudio)
    {
        Logger.logDebugObjects(TAG, "setCustomAudio -> " + customAudio);
        // The raw string is stored even when it is not a list. The in-memory list changes only for
        // a value starting with "[", so other values keep the old list until the next load.
        LocalKeysStore.getInstance().saveKey("/local_keys/tts/customaudio", customAudio);
        if (!TextUtils.isEmpty(customAudio) && customAudio.startsWith("["))
        {
            audioList = AIGsonUtil.getInstance().jsonToList(customAudio, CustomAudioBean.class);
            Logger.logDebugObjects(TAG, "setCustomAudio success -> " + (audioList != null ? audioList.toString() : "null"));
        }
    }

}
