/*
 * Describes a custom audio clip by name and file path, and derives its format type from the path's
 * extension whenever the path is set.
 */
package com.quavador.dui.dds.agent.tts.bean;

import android.text.TextUtils;

public class CustomAudioBean {
    public String name;
    public String path;
    public String type;

    private void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public CustomAudioBean setName(String name) {
        this.name = name;
        return this;
    }

    public CustomAudioBean setPath(String path) {
        this.path = path;

        // The suffix check is case-sensitive and any other suffix becomes "pcm": "a.wav" gives
        // "wav", but "a.MP3" gives "pcm"; an empty or null path keeps the previous type.
        if (!TextUtils.isEmpty(path)) {
            if (path.endsWith(".mp3")) {
                this.type = "mp3";
            } else if (path.endsWith(".wav")) {
                this.type = "wav";
            } else {
                this.type = "pcm";
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return "CustomAudioBean{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
