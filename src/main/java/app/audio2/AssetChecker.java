/*
 * Reports whether a named asset can be opened and read, using the application context held by
 * ContextHolder.
 */
package app.audio2;

import android.content.Context;

import app.util2.ContextHolder;

import java.io.IOException;
import java.io.InputStream;

public class AssetChecker {
    /**
     * 检测assets目录下面的资源文件是否可用
     *
     * @param name /xx/yy/zz.png
     * @return 文件无法读取时返回 false
     */
    public static synchronized boolean assetExists(String name) {
        boolean isValid = false;
        Context context = ContextHolder.getContext();
        if (context == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            // Reading one byte shows the asset is readable and not only listed. Any IOException
            // from open, read or reset leaves the result false, and a null context also gives
            // false.
            byte[] tmp = new byte[1];
            in.read(tmp);
            in.reset();
            isValid = true;
        } catch (IOException ignored) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return isValid;
    }
}
