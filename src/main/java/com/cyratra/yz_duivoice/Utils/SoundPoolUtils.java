/*
 * Keeps one SoundPool of short clips on the music stream, looked up by string keys that map to
 * sample ids; the network-error clip is loaded when the singleton is first created. play pauses
 * the stream it last started before starting a new one, so clips played through this class do not
 * overlap.
 */
package com.cyratra.yz_duivoice.Utils;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.cyratra.yz_duivoice.R;
import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;

import java.util.HashMap;
import java.util.Map;

public class SoundPoolUtils {

    private static final String TAG = "SoundPoolUtils";

    public static final String KEY_ID_NET_ERR = "KEY_ID_NET_ERR";


    private static volatile SoundPoolUtils instance = null;
    private SoundPool soundPool = null;
    private Map<String, Integer> idMap = null;
    /**
     * Stream id of the last clip started by play; it is 0 before the first call.
     */
    private int currPlayID = 0;

    private SoundPoolUtils() {
        idMap = new HashMap<>();
        initSoundPool();
    }

    private void initSoundPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            // At most five clips can sound at once.
            builder.setMaxStreams(5);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            // Constructor form for older API levels, with the same five-stream limit on the music
            // stream.
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        }

        // Loading is asynchronous, so the id is stored before the sample is ready, and playing it
        // too early may give no sound.
        idMap.put(KEY_ID_NET_ERR, soundPool.load(YZ_DUIVoiceApplication.getApplication(), R.raw.media_net_err, 1));

        // Only logs; nothing waits for this callback.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Log.d(TAG, "onLoadComplete: 音频准备好了");
            }
        });
    }

    public static SoundPoolUtils getInstance() {
        if (instance == null) {
            synchronized (SoundPoolUtils.class) {
                if (instance == null) {
                    instance = new SoundPoolUtils();
                }
            }
        }
        return instance;
    }

    public int load(String soundName, int resId) {
        int id =  soundPool.load(YZ_DUIVoiceApplication.getApplication(), resId, 1);
        Log.d(TAG, "load: soundPoolId = " + id);
        // SoundPool returns 0 when loading fails, so failed loads are not stored; a name loaded
        // twice points to the newer sample.
        if (id != 0) {
            idMap.put(soundName, id);
        }
        return id;
    }

    public int play(String soundName) {

        soundPool.pause(currPlayID);
        // Plays at full volume on both channels, priority 0, with no looping and at normal rate;
        // the name must have been loaded first.
        int streanID = soundPool.play(idMap.get(soundName), 1, 1, 0, 0, 1);
        // pause() expects a stream id, so remember the stream just started
        currPlayID = streanID;
        Log.d(TAG, "play: streamId = " + streanID + "   id = " + idMap.get(soundName));
        return streanID;
    }
}
