/*
 * Wraps the system connectivity and telephony services behind one shared instance to answer
 * network questions: whether Wi-Fi, mobile data or any network is connected, which radio class the
 * mobile link uses, which carrier the SIM belongs to, and whether a ping to a public host
 * succeeds. The connection checks all go through isLinkable, getNetworkType combines them with the
 * two radio-type switches, and the carrier helpers build on getCarriers. Both services are fetched
 * once in the constructor and reused by every call.
 */
package com.galvivia.sgi.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络工具
 *
 */
public class NetworkUtil {
    private ConnectivityManager mConnManager;
    private TelephonyManager mTelephonyManager;
    private static NetworkUtil sInstance;

    /**
     * The codes are not ordered by speed: Wi-Fi is 0, the 3G class 1, 2G 2, and -1 when nothing
     * matches.
     */
    public static final int NETWORK_TYPE_2G = 2;
    public static final int NETWORK_TYPE_3G = 1;
    public static final int NETWORK_TYPE_WIFI = 0;
    public static final int NETWORK_TYPE_UNKNOWN = -1;

    private NetworkUtil(Context context) {
        mConnManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * @return Instance of NetworkUtil
     */
    public static NetworkUtil instance(Context context) {
        // Only the first call's context is used to fetch the services; later calls return the same
        // object and ignore their argument.
        if (sInstance == null) {
            sInstance = new NetworkUtil(context);
        }
        return sInstance;
    }

    /**
     * 获取网络类型
     *
     * @return NETWORK_TYPE_2G | NETWORK_TYPE_3G | NETWORK_TYPE_WIFI | NETWORK_TYPE_UNKNOWN
     */
    public int getNetworkType() {
        // Wi-Fi is tested first, so a device with both Wi-Fi and mobile data connected reports
        // NETWORK_TYPE_WIFI.
        if (isWifiAvailable()) {
            return NETWORK_TYPE_WIFI;
        }

        // A connected mobile link whose radio type is in neither switch falls through to
        // NETWORK_TYPE_UNKNOWN, as does having no link at all.
        if (isMobileNetAvailable()) {
            if (isConnection3G()) {
                return NETWORK_TYPE_3G;
            } else if (isConnection2G()) {
                return NETWORK_TYPE_2G;
            }
        }
        return NETWORK_TYPE_UNKNOWN;
    }

    /**
     * 是否 3G 网络
     *
     * @return true if 3G, false others.
     */
    public boolean isConnection3G() {
        boolean isIn3G = false;
        // LTE and eHRPD are grouped with the 3G types, so an LTE link reports NETWORK_TYPE_3G.
        switch (mTelephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                isIn3G = true;
                break;
            default:
                break;
        }

        return isIn3G;
    }

    /**
     * 是否 2G 网络
     *
     * @return true if 2G, false others.
     */
    public boolean isConnection2G() {
        boolean isIn2G = false;

        switch (mTelephonyManager.getNetworkType()) {
            // The telephony UNKNOWN radio type counts as 2G, so getNetworkType reports 2G for a
            // connected mobile link whose radio type is not yet known.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                isIn2G = true;
                break;
            default:
                break;
        }

        return isIn2G;
    }

    /**
     * 是否能链接上可用网络
     *
     * @return true 当前连接的网络
     */
    public boolean isNetworkAvailable() {
        NetworkInfo info = mConnManager.getActiveNetworkInfo();
        return isLinkable(info);
    }

    /**
     * 移动网络是是否可用.
     *
     * @return true when mobile network available
     */
    public boolean isMobileNetAvailable() {
        NetworkInfo info = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return isLinkable(info);
    }

    /**
     * Wi-Fi是否可用.
     *
     * @return true when wifi network available
     */
    public boolean isWifiAvailable() {
        NetworkInfo info = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return isLinkable(info);
    }

    private boolean isLinkable(NetworkInfo info) {
        // getNetworkInfo returns null for a network type the device lacks; that case and a known
        // but disconnected network both yield false.
        return info != null && info.isConnected() && info.isAvailable();
    }

    /**
     * 获取当前的运营商信息
     *
     * @return "cc" 移动
     *         "cu" 联通
     *         "ct" 电信
     */
    public List<String> getCarriers() {
        // getSimOperator gives the SIM's operator code as a digit string. Only the listed codes
        // map to a tag, so the list holds zero or one element and is empty when the code is null
        // or unlisted.
        String IMSI = mTelephonyManager.getSimOperator();
        List<String> carriers = new ArrayList<String>();
        if (IMSI != null) {
            if(IMSI.equals("46000") || IMSI.equals("46002") || IMSI.equals("46007")) {
                carriers.add("cc");
            } else if(IMSI.equals("46001") || IMSI.equals("46006")) {
                carriers.add("cu");
            } else if(IMSI.equals("46003") || IMSI.equals("46005") || IMSI.equals("46099")) {
                carriers.add("ct");
            }
        }

        return carriers;
    }

    /**
     * 获取首要运营商
     *
     * @return "cc" 移动
     *         "cu" 联通
     *         "ct" 电信
     */
    public String getPrimaryCarrier() {
        // Returns null, not an empty string, when no carrier matched.
        String destCarrier = null;
        List<String> carriers = getCarriers();
        if (carriers.size() > 0) {
            destCarrier = carriers.get(0);
        }

        return destCarrier;
    }

    /**
     * 通过ping判断wifi是否真的能正常连接.
     *
     * @return true when wifi connected
     */
    public final boolean pingNetWork() {

        Runtime runtime = Runtime.getRuntime();
        Process process = null;

        String result = null;

        try {
            String ip = "www.baidu.com";
            // -c 3 sends three echo requests and -w 100 ends the run after at most 100 seconds;
            // waitFor blocks the calling thread until ping exits.
            process = runtime.exec("ping -c 3 -w 100 " + ip);
            int status = process.waitFor();

            // ping exits with 0 only when a reply came back, so any other status, including an
            // unreachable host, leads to false.
            if (status == 0) {
                // result only feeds the log line in finally, which also runs on this early return
                // and destroys the process.
                result = "successful";
                return true;
            } else {
                result = "failed,cannot reach the IP address";
            }

        } catch (InterruptedException e) {
            result = "failed," + e;
        } catch (IOException e) {
            result = "failed," + e;
        } finally {
            Log.i("NetworkUtils", "ping ip result = " + result);
            if (process != null) {
                process.destroy();
            }
        }

        return false;
    }

    /**
     * 判断wifi是否连接.
     *
     * @return true when wifi connected
     */
    public boolean wifiIsLinked() {
        boolean isWifiAvailable = isWifiAvailable();

        // Pings only when Wi-Fi is already linkable, so the blocking ping is skipped when Wi-Fi is
        // down.
        if (isWifiAvailable) {
            return pingNetWork();
        }

        return false;
    }

    /**
     * 通过运营商信息得到sim卡类型
     *
     * @return "2" 移动
     *     "1" 联通
     *     "0" 电信
     */
    public String getSimType() {
        List<String> list = getCarriers();
        // Returns the empty string, not null, when no carrier matched, unlike getPrimaryCarrier.
        String simType = "";

        if (null != list && 0 != list.size()) {
            String typeStr = list.get(0);
            if (TextUtils.equals("cc", typeStr)) {
                simType = "2";
            } else if (TextUtils.equals("cu", typeStr)) {
                simType = "1";
            } else if (TextUtils.equals("ct", typeStr)) {
                simType = "0";
            }
        }

        return simType;
    }

    /**
     * 监听网络变化
     */
    public interface NetworkListener {
        /**
         * 通知 Wifi 网络是否可用
         *
         * @param wifiIsOK true when wifi is available
         */
        public void WifiIsAvaliable(boolean wifiIsOK);
    }
}
