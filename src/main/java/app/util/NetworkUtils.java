/*
 * Static helpers that query connectivity, classify the active network, toggle Wi-Fi, and hold the
 * shared Wi-Fi state that WifiStateReceiver reads. registerWifiReceiver is meant to run first: it
 * stores the WifiManager and registers the single static receiver for Wi-Fi state, Wi-Fi network
 * state and connectivity broadcasts. From then on the receiver reports through listener and
 * compares against ssid, so setListener and setSsid decide what it delivers.
 * unregisterWifiReceiver removes that same receiver object.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import app.util.StringUtils;

/**
 * 网络相关工具类
 */
public class NetworkUtils {
    public static final String TAG = "NetworkUtils";

    /**
     * 未连接网络
     */
    public static final int TYPE_NONE = 0;
    /**
     * Wi-Fi网络
     */
    public static final int TYPE_WIFI = 1;
    /**
     * 移动网络
     */
    public static final int TYPE_MOBILE = 2;

    /**
     * The target SSID, stored wrapped in double quotes so it compares directly with
     * WifiInfo.getSSID; while null, onSsidMatched is never fired.
     */
    public static String ssid;
    public static WifiManager wifiManager;
    /**
     * One static instance serves both registration and unregistration, so both calls refer to the
     * same receiver object.
     */
    public static BroadcastReceiver receiver = new WifiStateReceiver();
    /**
     * Must be set before any broadcast arrives, because WifiStateReceiver calls it directly.
     */
    public static NetworkStateListener listener;

    /**
     * WiFi状态和信息的回调接口
     */
    public interface NetworkStateListener {

        /**
         * 当前WiFi使能状态以及要连接的网络连接状态回调方法
         *
         * @param isConnected 是否连接成功
         */
        void onConnectionChanged(boolean isConnected);

        void onWifiInfo(String wifiInfo);

        void onSsid(String ssid);

        void onSsidMatched();

        /**
         * WiFi使能状态回调方法
         */
        void onWifiEnabled();

        /**
         * WiFi使能状态回调方法
         */
        void onWifiDisabled();
    }

    /**
     * 获取WiFiManager对象
     *
     * @return 返回WiFiManager对象
     */
    public static WifiManager getWifiManager() {
        // Returns null until registerWifiReceiver or setWifiEnabled has stored a manager.
        return wifiManager;
    }

    /**
     * 获取当前的网络状态
     *
     * @param context 上下文
     * @return 返回【0】未连接网络【1】Wi-Fi网络【2】移动网络
     */
    public static int getNetworkType(Context context) {
        // Wi-Fi is checked first and returns early, so a device with both Wi-Fi and mobile up
        // reports TYPE_WIFI. CONNECTING counts here as well, unlike in isNetworkConnected.
        int netType = TYPE_NONE;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED
                || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            netType = TYPE_WIFI;
            return netType;
        }
        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED
                || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            netType = TYPE_MOBILE;
        }
        return netType;
    }

    /**
     * 网络连接状态
     *
     * @param context 上下文
     * @return 返回是否连接网络
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Returns true on the first network that is fully CONNECTED; a null manager, a null
            // list or an empty list yields false.
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                        break;
                    }
                }
            }
        }

        return isConnected;
    }

    /**
     * 注册WiFi广播接收者
     * @param context 应用上下文
     */
    public static void registerWifiReceiver(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * 注销WiFi广播接收者
     * @param context 应用上下文
     */
    public static void unregisterWifiReceiver(Context context) {
        context.unregisterReceiver(receiver);
    }

    /**
     * @return the name of the type of connection if available
     * none </p>
     * WIFI </p>
     * 2G </p>
     * 3G </p>
     * 4G </p>
     * ETHERNET </p>
     * TYPE_MOBILE </p>
     */
    public static String getNetworkTypeName(Context context) {
        // Returns "none" for a null context, a null manager or no active network. Only the active
        // network is classified, whereas getNetworkType probes Wi-Fi and mobile separately.
        String ret_name = "none";
        if (context == null)
            return ret_name;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return ret_name;
        } else {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null)
                return ret_name;
            // A type that is not Ethernet, Wi-Fi or mobile keeps "none" even though a network is
            // active.
            if (ni.getType() == ConnectivityManager.TYPE_ETHERNET) {
                ret_name = "ETHERNET";
            } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                ret_name = "WIFI";
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                // CDMA, EDGE and GPRS map to 2G; the EVDO, HSPA and UMTS variants map to 3G; LTE
                // maps to 4G. Any other subtype, including unknown ones, yields "TYPE_MOBILE".
                switch (ni.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        ret_name = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        ret_name = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        ret_name = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        ret_name = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        ret_name = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        ret_name = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        ret_name = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        ret_name = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        ret_name = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        ret_name = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        ret_name = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        ret_name = "4G";
                        break;
                    default:
                        ret_name = "TYPE_MOBILE";
                        break;
                }
            }
        }
        return ret_name;
    }

    /**
     * 重置连接WiFi的信息
     */
    public static void clearSsid() {
        // After clearing, onSsidMatched stops firing until setSsid is called again.
        NetworkUtils.ssid = null;
    }

    /**
     * 设置网络状态回调方法
     *
     * @param listener 回调方法
     */
    public static void setListener(NetworkStateListener listener) {
        NetworkUtils.listener = listener;
    }

    /**
     * 将WiFi热点的SSID封装成准备连接的标识
     * @param ssid WiFi热点的SSID
     */
    public static void setSsid(String ssid) {
        // Wraps the name in quotes, e.g. MyNet is stored as "MyNet" with literal quote characters,
        // which is the form getSSID returns.
        NetworkUtils.ssid = StringUtils.concat("\"", ssid, "\"");
    }

    /**
     * 用WifiManager设置本地WiFi模块的使能状态
     * @param context 上下文
     * @param enabled WiFi使能状态，true为使能，false为关闭
     */
    public static void setWifiEnabled(Context context, boolean enabled) {
        // The manager is fetched here only when no listener is set; with a listener, this relies
        // on registerWifiReceiver having stored one already.
        if (listener == null) {
            wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
        }
        // A change is requested only from a settled disabled or enabled state; while Wi-Fi is
        // enabling, disabling or unknown, the call does nothing.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED // 如果WiFi关闭
                || wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) { // 或已使能
            wifiManager.setWifiEnabled(enabled);
        }
    }
}
