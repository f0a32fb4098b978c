/*
 * Reads device settings once, on the first getInstance call, from a JSON file on the system
 * partition. The device serial and Bluetooth enabled are kept as defaults for any key the file
 * lacks.
 */
package com.cyratra.yz_duivoice.Utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadConfigFile {

    private static final String TAG = ReadConfigFile.class.getName();

    private static volatile ReadConfigFile instance = null;
    /**
     * Read from DeviceUtils when the class is initialised, before any instance exists.
     */
    public static final String DEFAULT_SN = DeviceUtils.getDeviceSN();

    private String YZ150S_SN = DEFAULT_SN;
    private boolean bluetooth_states = true;

    private ReadConfigFile() {
        initConfigInfo();
    }

    public static ReadConfigFile getInstance() {
        if (instance == null) {
            synchronized (ReadConfigFile.class) {
                if (instance == null) {
                    instance = new ReadConfigFile();
                }
            }
        }
        return instance;
    }

    private void initConfigInfo() {
        String configJSON = FileUtils.readFileContent("/system/media/skin/DUIResource/150S.config");
        if (!TextUtils.isEmpty(configJSON)) {
            try {
                // Both keys are optional, and a parse error keeps whatever was read before it; for
                // example {"SN":"A1","bluetooth_states":"yes"} sets the SN to A1, then getBoolean
                // throws on "yes" and Bluetooth stays true.
                JSONObject jsonObject = new JSONObject(configJSON);
                if (jsonObject.has("SN")) {
                    YZ150S_SN = jsonObject.getString("SN");
                }
                if (jsonObject.has("bluetooth_states")) {
                    bluetooth_states = jsonObject.getBoolean("bluetooth_states");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public String getYZ150S_SN() {
        return YZ150S_SN;
    }

    public boolean getBluetoothStates() {
        return bluetooth_states;
    }
}
