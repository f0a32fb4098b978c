/*
 * Provides an identifier that stays the same for the life of the installation, kept in a file
 * named INSTALLATION under the app's files dir. The first call writes a fresh UUID from UuidUtil
 * if the file is absent, then reads it back and caches it in a static field. Later calls return
 * the cached value. The getter is synchronized, so concurrent first calls create and read the file
 * only once.
 */
package app.util;

import android.content.Context;

import com.quavador.dui.manager.AIJavaException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import app.util2.UuidUtil;

public class InstallationId {
    public static final String FILE_NAME = "INSTALLATION";
    public static String installationId;

    public synchronized static String getInstallationId(Context context) {
        if (installationId == null) {
            File installation = new File(context.getFilesDir(), FILE_NAME);
            try {
                if (!installation.exists()) {
                    writeInstallationId(installation);
                }
                installationId = readInstallationId(installation);
            } catch (Exception e) {
                // Write and read catch their own IOExceptions, so only failures from close and
                // unchecked exceptions reach here; they are rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    public static void writeInstallationId(File installation) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(installation);
            String id = UuidUtil.generateUuid();
            // The UUID text is written with the platform default charset, which readInstallationId
            // also uses to decode it.
            out.write(id.getBytes());
        } catch (IOException e) {
            AIJavaException.printException(e);
            installation.delete();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public static String readInstallationId(File installation) throws IOException {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(installation, "r");
            // The whole file is read into one array sized from its length. On an IOException, ""
            // is returned, and getInstallationId caches that value.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes);
        } catch (IOException e) {
            AIJavaException.printException(e);
        } finally {
            if (f != null) {
                f.close();
            }
        }
        return "";
    }
}
