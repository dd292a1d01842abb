/*
 * Reports the device's connectivity: whether Wi-Fi or mobile data is connected, a coarse
 * Wi-Fi/3G/2G class, a carrier tag derived from the SIM operator code, and reachability found by
 * running an external ping. One shared instance holds the ConnectivityManager and TelephonyManager
 * taken from the first context passed to instance(). getNetworkType combines the availability
 * checks with the radio-type checks. getPrimaryCarrier and getSimType both build on getCarriers,
 * and wifiIsLinked runs the ping only when Wi-Fi is connected.
 */
package com.galvivia.ptparams.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PTNetworkUtils {

    /**
     * Created lazily by instance(); later calls return the same object and ignore their context
     * argument.
     */
    private static PTNetworkUtils sInstance;

    public static final int NETWORK_TYPE_WIFI = 0;
    public static final int NETWORK_TYPE_3G = 1;
    public static final int NETWORK_TYPE_2G = 2;
    public static final int NETWORK_TYPE_UNKNOWN = -1;

    // ///////////----网络监听----//////////
    public interface NetworkListener {
        public void WifiIsAvaliable(boolean avaliable);
    }

    private ConnectivityManager mConnManager;
    private TelephonyManager mTelephonyManager;

    private PTNetworkUtils(Context context) {
        mConnManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static PTNetworkUtils instance(Context context) {
        if (sInstance == null) {
            sInstance = new PTNetworkUtils(context);
        }
        return sInstance;
    }

    /**
     * Wi-Fi wins over mobile: if both are connected the result is NETWORK_TYPE_WIFI (0). With only
     * mobile connected, the radio type decides. No connection, or a radio type that neither switch
     * lists, leaves NETWORK_TYPE_UNKNOWN (-1).
     */
    public int getNetworkType() {
        int netType = NETWORK_TYPE_UNKNOWN;

        if (isWifiAvailable()) {
            netType = NETWORK_TYPE_WIFI;
        } else if (isMobileNetAvailable()) {
            if (isConnection3G()) {
                netType = NETWORK_TYPE_3G;
            } else if (isConnection2G()) {
                netType = NETWORK_TYPE_2G;
            }
        }

        return netType;
    }

    /**
     * LTE is grouped with the 3G types here, so an LTE connection reports as NETWORK_TYPE_3G from
     * getNetworkType.
     */
    public boolean isConnection3G() {
        boolean is3G = false;
        switch (mTelephonyManager.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_UMTS: // 联通 3G

        case TelephonyManager.NETWORK_TYPE_HSDPA: // HSPDA 3.5G
        case TelephonyManager.NETWORK_TYPE_HSUPA: // HSUPA 3.5G
        case TelephonyManager.NETWORK_TYPE_HSPA: // HSPA 3.5G
        case TelephonyManager.NETWORK_TYPE_HSPAP: // HSPA+ 3.5G
        case TelephonyManager.NETWORK_TYPE_EVDO_A: // EVDO_A 3.5G
        case TelephonyManager.NETWORK_TYPE_EVDO_B: // EVDO_B 3G
        case TelephonyManager.NETWORK_TYPE_EVDO_0: // EVDO_0 3G

        case TelephonyManager.NETWORK_TYPE_EHRPD: // EHRPD 3.5G
        case TelephonyManager.NETWORK_TYPE_LTE:
            is3G = true;
            break;

        default:
            break;
        }
        return is3G;
    }

    /**
     * The telephony service's NETWORK_TYPE_UNKNOWN counts as 2G here, so getNetworkType returns 2G
     * rather than -1 when mobile data is connected but its radio type isn't known.
     */
    public boolean isConnection2G() {
        boolean is2G = false;
        switch (mTelephonyManager.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            is2G = true;
            break;

        default:
            break;
        }

        return is2G;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = mConnManager.getActiveNetworkInfo();

        return isLinkable(info);
    }

    public boolean isMobileNetAvailable() {
        NetworkInfo info = mConnManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return isLinkable(info);
    }

    public boolean isWifiAvailable() {
        NetworkInfo info = mConnManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return isLinkable(info);
    }

    /**
     * Null info, such as a device with no network of that type, is not linkable; otherwise the
     * network must be both connected and available.
     */
    private boolean isLinkable(NetworkInfo info) {
        boolean linkable = false;

        if (info != null && info.isConnected() && info.isAvailable()) {
            linkable = true;
        }

        return linkable;
    }

    /**
     * Maps the SIM operator code to one short tag, so the list holds at most one entry; it is
     * empty for a missing or unlisted code.
     */
    public List<String> getCarriers() {
        String operator = mTelephonyManager.getSimOperator();
        List<String> carriers = new ArrayList<String>();
        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002")
                    || operator.equals("46007")) {
                // 中国移动
                carriers.add("cc");
            } else if (operator.equals("46001") || operator.equals("46006")) {
                // 中国联通
                carriers.add("cu");
            } else if (operator.equals("46003") || operator.equals("46005")
                    || operator.equals("46099")) {
                // 中国电信
                carriers.add("ct");
            }
        }

        return carriers;
    }

    /**
     * Returns null when getCarriers found no tag, e.g. with an unlisted operator code.
     */
    public String getPrimaryCarrier() {
        String carrierName = null;
        List<String> carriers = getCarriers();
        if (carriers.size() > 0) {
            carrierName = carriers.get(0);
        }

        return carrierName;
    }

    /**
     * Runs three pings to a fixed host in a child process and blocks the caller until that process
     * exits; exit status 0 means reachable. An interruption or an exec failure returns false. The
     * outcome text is logged and the process destroyed in the finally block on every path.
     */
    public final boolean pingNetWork() {
        Runtime runtime = Runtime.getRuntime();
        Process p = null;
        String pingcon = null;
        boolean connected = false;
        try {
            String ipaddress = "www.baidu.com";

            String command = "ping -c 3 -w 100 " + ipaddress;
            p = runtime.exec(command);
            int status = p.waitFor();
            if (status == 0) {
                connected = true;
                pingcon = "successful";
            } else {
                connected = false;
                pingcon = "failed,cannot reach the IP address";
            }
        } catch (InterruptedException e) {
            pingcon = "failed," + e;
        } catch (IOException e) {
            pingcon = "failed," + e;
        } finally {
            LogUtil.i("NetworkUtils", "ping ip result = " + pingcon);
            if (p != null) {
                p.destroy();
            }
        }
        return connected;
    }

    /**
     * Skips the ping when Wi-Fi isn't connected, so a false result doesn't tell which of the two
     * checks failed.
     */
    public boolean wifiIsLinked() {
        boolean flag = false;
        if (isWifiAvailable()) {
            flag = pingNetWork();
        }
        return flag;
    }

    /**
     * 根据IMSI查询运营商
     */
    public String getSimType() {
        // Turns the first carrier tag into a numeric string: cc gives "2", cu gives "1", ct gives
        // "0"; an empty list gives the empty string.
        List<String> list = getCarriers();
        String type = "";
        if (list != null && list.size() != 0) {
            String str = list.get(0);
            if (TextUtils.equals("cc", str)) {
                type = "2";
            } else if (TextUtils.equals("cu", str)) {
                type = "1";
            } else if (TextUtils.equals("ct", str)) {
                type = "0";
            }
        }
        return type;
    }

}
