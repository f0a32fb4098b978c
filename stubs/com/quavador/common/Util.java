// Stand-in for the engine library's com.quavador.common.Util (vendor SDK, not available): copying a resource out of the assets.
package com.quavador.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {

    /** Copies assets/name into the app's files directory; 0 when done, -1 when it can't be read. */
    public static int copyResource(Context context, String name) {
        File out = new File(getResPath(context, name));
        try (InputStream in = context.getAssets().open(name)) {
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Where copyResource puts assets/name. */
    public static String getResPath(Context context, String name) {
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }
}
