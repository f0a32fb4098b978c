/*
 * Base64 text of a signature, as MiscUtils' signed parameters carry it.
 */
package app.codec;

import android.util.Base64;

public final class Base64Encoder {
    private Base64Encoder() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
