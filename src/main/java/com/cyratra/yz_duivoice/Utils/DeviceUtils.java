/*
 * Reads device identity: a hardware version string built from vendor system properties, the Wi-Fi
 * MAC address from sysfs, and a serial number kept in SPUtils. All methods are static and read
 * fresh values on each call.
 */
package com.cyratra.yz_duivoice.Utils;

import android.os.SystemProperties;
import android.util.Log;

import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;

import java.io.BufferedReader;
import java.io.FileReader;

/*******************************************************************************
 * 获取硬件信息工具类
 *
 ******************************************************************************/

public class DeviceUtils {
    private final static String TAG = "DeviceUtils";

    /**
     * 获取硬件信息
     *
     * @return hardVer 硬件信息
     */
    public static String getHardVer() {
        String LGHHO = android.os.SystemProperties.get("ro.yz.model");
        String MAINBOARD = android.os.SystemProperties.get("ro.yz.custom");
        String PLATE = android.os.SystemProperties.get("ro.yz.hardware");
        String DEVELOPER = android.os.SystemProperties.get("ro.yz.mcu");
        String VERSION = android.os.SystemProperties.get("ro.yz.firmware");
        String SYSTEM = android.os.SystemProperties.get("ro.yz.app");
        String NUMBER = android.os.SystemProperties.get("ro.yz.logonum");
        String LANGUAGE = android.os.SystemProperties.get("ro.yz.language");
        String OTA = android.os.SystemProperties.get("ro.yz.ota");
        // Model through logonum are joined with "-", and language follows logonum with no
        // separator. Model A, custom B, hardware C, mcu D, firmware E, app F, logonum G and
        // language H give "A-B-C-D-E-F-GH", and any unset property adds empty text.
        String hardVer = LGHHO + "-" + MAINBOARD + "-" + PLATE +
                "-" + DEVELOPER + "-" + VERSION + "-" + SYSTEM +
                "-" + NUMBER + "" + LANGUAGE;
        return hardVer;
    }

    /**
     * 获取当前设备的MAC地址
     *
     * @return
     */
    public static String getMacAddress() {
        try {
            StringBuffer fileData = new StringBuffer(1000);
            BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
            char[] buf = new char[1024];
            int numRead = 0;
            // Reads the whole file in chunks of up to 1024 characters and appends each chunk to
            // the buffer.
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }
            reader.close();
            // Keeps the first 17 characters, the length of a colon-separated MAC such as
            // "AA:BB:CC:DD:EE:FF", which also drops the trailing newline. Content shorter than 17
            // characters makes substring throw.
            String mac = fileData.toString().toUpperCase().substring(0, 17);
            Log.d(TAG, "MAC地址为:" + mac);
            return mac;
        } catch (Exception e) {
            // Any failure, including a missing file or content that is too short, returns the
            // all-zero address instead of throwing.
            return "00:00:00:00:00:00";
        }
    }

    public static String getDeviceSN(){
        // Returns empty text when no serial has been stored under this key.
        String serial = SPUtils.getInstance(YZ_DUIVoiceApplication.getApplication()).get("DEVI CE_SN","");
        Log.d(TAG, "getDeviceSN: serial = " + serial);
        return serial;
    }


}
