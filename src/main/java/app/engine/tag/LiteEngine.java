/*
 * Base for engines whose lifecycle methods only log under a composed tag, "AI-lite-engine_" plus
 * getTag(), optionally followed by "_" and a suffix. The tag is built once in the constructor and
 * rebuilt when applyConfig supplies a non-empty suffix.
 */
package app.engine.tag;

import android.text.TextUtils;

import app.engine.config.EngineParams;

import com.quavador.common.Log;

/**
 * 能力 引擎类
 */
public abstract class LiteEngine {

    public String suffix;//tag后缀
    public String tag;//给log使用

    public LiteEngine() {
        buildTag();
    }

    private void buildTag(){
        // In the constructor suffix has not been assigned yet, so the first tag never carries a
        // suffix; with getTag() "vad" it is "AI-lite-engine_vad".
        if (TextUtils.isEmpty(suffix)) {
            tag = "AI-lite-engine_"+getTag();
        } else {
            tag = "AI-lite-engine_"+getTag() + "_" + suffix;
        }
    }

    public final void applyConfig(TagSuffixConfig config, EngineParams... params) {
        if (config == null) {
            return;
        }

        // An empty suffix leaves both the tag and the params untouched; suffix "2" turns the tag
        // into "AI-lite-engine_vad_2".
        if (!TextUtils.isEmpty(config.getTagSuffix())) {
            suffix = config.getTagSuffix();
            buildTag();

            for (EngineParams param : params){
                if (param == null){
                    continue;
                }
                // Params receive the rebuilt tag, including the suffix.
                param.setTag(tag);
            }
        }
    }

    //得到每个模块的tag
    public abstract String getTag();

    public final void init() {
        Log.in(tag, "init");
    }

    public void start() {
        Log.in(tag, "start");
    }


    public void stop() {
        Log.in(tag, "stop");
    }

    public void cancel() {
        Log.in(tag, "cancel");
    }

    public void destroy() {
        Log.in(tag, "destroy");
    }

}
