/*
 * Produces a per-install device identifier. The first call derives a UUID, writes it to a hidden
 * file in the app's files directory, and reads it back, and the text read is cached in a static
 * field for later calls. The UUID is name-based on the telephony device id when phone-state
 * permission is granted and a non-blank id is returned; otherwise it is based on ANDROID_ID, or it
 * is random when that is missing. Creation runs inside a lock on the class, so only one thread
 * derives and writes the value.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceIdentifier {

    public static String cachedId;

    public static String getDeviceId(Context context) {
        if (cachedId == null) {
            synchronized (DeviceIdentifier.class) {
                if (cachedId == null) {
                    String uuid = null;
                    File fileInfos = new File(context.getFilesDir(), ".DuiIdentifier");
                    try {
                        if (!fileInfos.exists()) {
                            // Once the file exists, the stored value wins on every later call,
                            // even if permissions or device ids change.
                            FileOutputStream out = new FileOutputStream(fileInfos);

                            boolean permissionGranted;
                            // API 29 and later need the privileged permission, 23 to 28 check the
                            // runtime permission, and older levels grant it at install time.
                            if (Build.VERSION.SDK_INT >= 29) {
                                permissionGranted = context.checkSelfPermission("android.permission.READ_PRIVILEGED_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
                            } else if (Build.VERSION.SDK_INT >= 23) {
                                permissionGranted = context.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
                            } else {
                                permissionGranted = true;
                            }

                            if (permissionGranted) {
                                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                String deviceId;
                                // Below API 26 the generic device id is read; from 26 on, IMEI is
                                // tried first and MEID is used when IMEI is null.
                                if (Build.VERSION.SDK_INT < 26) {
                                    deviceId = tm.getDeviceId();
                                } else {
                                    deviceId = tm.getImei();
                                    if (deviceId == null) {
                                        deviceId = tm.getMeid();
                                    }
                                }

                                if (deviceId != null && deviceId.trim().length() != 0) {
                                    // nameUUIDFromBytes is deterministic, so the same device id
                                    // always gives the same UUID.
                                    uuid = UUID.nameUUIDFromBytes(deviceId.getBytes()).toString();
                                } else {
                                    String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                                    // This specific ANDROID_ID value is handled like a missing one
                                    // and replaced by a random UUID.
                                    if (m_szAndroidID == null || m_szAndroidID.equals("9774d56d682e549c")) {
                                        // A random UUID is only stable because it is stored in the
                                        // file below.
                                        uuid = UUID.randomUUID().toString();
                                    } else {
                                        uuid = UUID.nameUUIDFromBytes(m_szAndroidID.getBytes()).toString();
                                    }
                                }
                            } else {
                                String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                                if (m_szAndroidID == null || m_szAndroidID.equals("9774d56d682e549c")) {
                                    uuid = UUID.randomUUID().toString();
                                } else {
                                    uuid = UUID.nameUUIDFromBytes(m_szAndroidID.getBytes()).toString();
                                }
                            }
                            out.write(uuid.getBytes());
                            out.close();
                        }
                        // The value is always returned as read from disk, so a freshly written id
                        // and a stored one take the same path.
                        RandomAccessFile randomAccessFile = new RandomAccessFile(fileInfos, "r");
                        byte[] fileInfosBytes = new byte[(int) randomAccessFile.length()];
                        randomAccessFile.readFully(fileInfosBytes);
                        randomAccessFile.close();
                        cachedId = new String(fileInfosBytes);
                    } catch (Exception e) {
                        // Any failure becomes unchecked; cachedId stays null, so the next call
                        // tries again.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return cachedId;
    }
}
