/*
 * Broadcast receiver that NetworkUtils registers to pass Wi-Fi events on to NetworkUtils.listener.
 * Enable and disable state changes become onWifiEnabled or onWifiDisabled. A network state change
 * reports the connected flag. When connected, it also reports the connection info and the SSID,
 * plus onSsidMatched if that SSID equals the quoted target set by setSsid. It reads the static
 * listener and wifiManager, so registration and setListener must come before any broadcast.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 监听使能或未使能
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // 关闭1，使能3
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
            Log.e(NetworkUtils.TAG, "wifiState " + wifiState);
            // A missing extra defaults to DISABLING, which falls to the default case and fires
            // nothing; the enabling and disabling transitions are ignored as well.
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED: // 失效，一般是无法上网
                    NetworkUtils.listener.onWifiDisabled();
                    break;

                case WifiManager.WIFI_STATE_ENABLED: // 使能
                    NetworkUtils.listener.onWifiEnabled();
                    break;

                default:
                    break;

            }
        }

        // 监听连接状态
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                // Only CONNECTED counts as connected; CONNECTING is reported as false.
                boolean isConnected = networkInfo.getState() == NetworkInfo.State.CONNECTED;
                Log.e(NetworkUtils.TAG, "isConnected " + isConnected);
                NetworkUtils.listener.onConnectionChanged(isConnected);
                if (isConnected) {
                    // 获取WiFi连接信息
                    WifiInfo connectionInfo = NetworkUtils.wifiManager.getConnectionInfo();
                    NetworkUtils.listener.onWifiInfo(connectionInfo.toString());
                    NetworkUtils.listener.onSsid(connectionInfo.getSSID());
                    // The match is exact and case-sensitive, and both sides carry the surrounding
                    // quotes.
                    if (NetworkUtils.ssid != null && NetworkUtils.ssid.equals(connectionInfo.getSSID())) {
                        NetworkUtils.listener.onSsidMatched();
                    }
                }
            }
        }
    }
}
