/*
 * Writes one info log entry under the tag Version. It lists the SDK version from player config, a
 * fixed lite version label, and each native library version string reported by a debug engine from
 * EngineFactory.
 */
package app.audio2;

import android.util.Log;

import app.engine.EngineFactory;

import com.quavador.libcomm.business.config.PlayerConfig;

public class VersionLogger {
    public static void logVersion(){
        String ddsVersion = PlayerConfig.getInstance().getStringConfig("DDS_SDK_VERSION");
        String liteVersion = "20230421A";
        String[] files = EngineFactory.createDebugEngine().getSoVersion();
        StringBuilder sb = new StringBuilder(" ");
        sb.append("\r\n").append("++++++++++++++++++++++")
                .append("\r\n").append("ddsVersion = ").append(ddsVersion)
                .append("\r\n").append("liteVersion = ").append(liteVersion).append("\r\n");

        for(String f:files){
            sb.append(f).append("\r\n");
        }
        sb.append("---------------------");
        Log.i("Version", sb.toString());
    }
}
