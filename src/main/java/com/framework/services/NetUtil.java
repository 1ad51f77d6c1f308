/*
 * Classifies the device's active connection into a small integer code and maps that code to the
 * short names NetworkMonitor reports. getNetType reads the ConnectivityManager NetworkInfo, splits
 * mobile links by radio subtype into 2G through 5G, and otherwise falls back to unknown or none.
 * getNetTypeName and hasNetWork are thin views over that one code. isGpsOpen stands apart and only
 * queries the GPS location provider.
 */
package com.framework.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtil {
    /**
     * 网络类型
     */
    private static final int NETWORK_NULL = -1;     // 没有网络
    private static final int NETWORK_ETHERNET = 1;     // 有线网络
    private static final int NETWORK_WIFI = 2;      // wifi网络
    private static final int NETWORK_2G = 3;        // 2G
    private static final int NETWORK_3G = 4;        // 3G和3.5G
    private static final int NETWORK_4G = 5;        // 4G
    private static final int NETWORK_5G = 6;        // 5G
    private static final int NETWORK_VPN = 7;       // vpn
    private static final int NETWORK_UNKNOWN = 10;  // 未知网络

    /**
     * Returns one of the NETWORK_* codes. Any exception thrown while querying yields
     * NETWORK_UNKNOWN rather than reaching the caller.
     */
    @SuppressLint("MissingPermission")
    private static int getNetType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                // 当获取不到CONNECTIVITY_SERVICE时，只能算未知网络
                return NETWORK_UNKNOWN;
            }

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // 当没有网络的时候会出现空值
            if (activeNetwork == null) {
                return NETWORK_NULL;
            }

            // Each matching case returns at once; any other transport type, such as Bluetooth,
            // leaves the switch and goes on to the connectivity check below.
            int type = activeNetwork.getType();
            switch (type) {
                case ConnectivityManager.TYPE_WIFI:
                    return NETWORK_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    int subType = activeNetwork.getSubtype();
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS: //联通2g
                        case TelephonyManager.NETWORK_TYPE_CDMA: //电信2g
                        case TelephonyManager.NETWORK_TYPE_EDGE: //移动2g
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return NETWORK_2G;

                        case TelephonyManager.NETWORK_TYPE_EVDO_0: //电信3g
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            // 3G网络
                            return NETWORK_3G;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return NETWORK_4G;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            return NETWORK_5G;
                        default:
                            break;
                    }
                    // Reached for a mobile subtype not listed above, e.g. NETWORK_TYPE_UNKNOWN,
                    // which then gets the same treatment as an unlisted transport.
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    return NETWORK_ETHERNET;
                case ConnectivityManager.TYPE_VPN:
                    return NETWORK_VPN;
            }

            // An unrecognised link still counts as unknown while it is connected or connecting;
            // otherwise the method reports no network.
            if(activeNetwork.isConnectedOrConnecting()) {
                return NETWORK_UNKNOWN;
            }
        } catch (Exception e){
            return NETWORK_UNKNOWN;
        }

        return NETWORK_NULL;
    }

    /**
     * Ethernet shares the "WIFI" name with Wi-Fi, so NetworkMonitor, which compares names, sees no
     * change when switching between the two.
     */
    public static String getNetTypeName(Context context) {
        switch (getNetType(context)) {
            case NETWORK_NULL:
                return "network-null";
            case NETWORK_WIFI:
            case NETWORK_ETHERNET:
                return "WIFI";
            case NETWORK_2G:
                return "2G";
            case NETWORK_3G:
                return "3G";
            case NETWORK_4G:
                return "4G";
            case NETWORK_5G:
                return "5G";
            case NETWORK_VPN:
                return "vpn";
            case NETWORK_UNKNOWN:
                return "network-unknown";
            default:
                return "network-error";
        }
    }

    /** 判断是否有网络 */
    public static boolean hasNetWork(Context context) {
        // Treats an unknown network as available.
        return hasNetWork(context, true);
    }

    // unknownResult 如果包括未知网络，true包括，false不包括。
    public static boolean hasNetWork(Context context, boolean unknownResult) {
        int network = getNetType(context);
        if (network == NETWORK_NULL) {  // 完全无网
            return false;
        }

        if (network == NETWORK_UNKNOWN) {     // 未知网络
            return unknownResult;
        }
        return true;
    }

    /** 判断gps是否打开 **/
    public static boolean isGpsOpen(Context context) {
        // Reports only whether the GPS provider is enabled in settings, not whether a position is
        // available; a missing LocationManager gives false.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
