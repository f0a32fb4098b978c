/*
 * Abstract base for recognizer parameter sets that adds audio attributes, timeout, caching, debug,
 * source and output-directory settings on top of BaseConfig. Subclasses must supply getName and
 * isValid, and may override isRequired, buildJson and setSourceUrl. The constructor calls init,
 * which runs before any subclass field initialisers, as Java constructs the superclass first.
 */
package app.params;

import android.media.AudioAttributes;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

public abstract class BaseAsrParams extends BaseConfig implements Cloneable{
    public AudioAttributes audioAttributes;
    public int timeout = 3;
    public boolean enableCache = true;
    public String outputDir = "";
    public boolean debug = false;
    public String source = "cloud";
    public boolean enabled = false;
    public String sourceUrl;

    public BaseAsrParams(){
        init();
    }

    public abstract String getName();

    public abstract boolean isValid();


    public final boolean isEnabled() {
        return this.enabled;
    }

    public String getSource() {
        return source;
    }

    /**
     * 是否必须生效
     */
    public boolean isRequired(){
        return false;
    }

    /**
     * Example: outputDir "/rec" gives "/rec" + separator + current milliseconds + ".wav", a new
     * name on each call; an empty or null outputDir gives an empty string.
     */
    public String makeOutputFile(){
        if(!TextUtils.isEmpty(this.outputDir)){
            return this.outputDir + File.separator + System.currentTimeMillis() + ".wav";
        } else {
            return "";
        }
    }

    public final int getTimeout() {
        return this.timeout;
    }

    public final boolean isEnableCache() {
        return this.enableCache;
    }

    public final void setAudioAttributes( AudioAttributes value) {
        this.audioAttributes = value;
    }

    public final void setEnableCache(boolean value) {
        this.enableCache = value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public final void setDebug(boolean value) {
        this.debug = value;
    }

    public final void setEnabled(boolean value) {
        this.enabled = value;
    }

    public final void setTimeout(int value) {
        this.timeout = value;
    }

    public final void setSource( String value) {
        this.source = value;
    }

    public final void setOutputDir( String value) {
        this.outputDir = value;
    }

    public void setSourceUrl( String value) {
        this.sourceUrl = value;
    }

    public final boolean isDebug() {
        return this.debug;
    }

    public final AudioAttributes getAudioAttributes() {
        return this.audioAttributes;
    }

    /**
     * Returns null by default; a subclass has to override it to produce any JSON.
     */
    public JSONObject buildJson(){
        return null;
    }
}
