/*
 * Static helpers used across the stat SDK: clock and date, process importance, and paths of the
 * files kept in the app's files directory. They also cover whole-file read and write, base64
 * coding, app and install identifiers persisted through SessionStore, and device properties. Most
 * helpers take a Context. appendServiceEvents uses GlobalConfig.appContext instead, so it works
 * only after GlobalConfig.init.
 */
package com.ixbevan.stat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device, app and file helpers of the stat SDK. Device reads that fail give "".
 */
public class StatUtils {

	private static String TAG = "AUtils";

	/** The key that partners pass to the setters of AStatAgent. */
	public static String getKeyName() {
		return "ixbevan_stat_partner";
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	public static String today() {
		// Eight digits, year then month then day, in the default time zone; the US locale keeps
		// the digits ASCII.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/** The app process's importance: 100 (IMPORTANCE_FOREGROUND) while it is in the foreground. */
	public static int getSessionState(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// A process matches by its pid or by having the package name as its process name,
				// and the first match in the list wins.
				if (info.pid == Process.myPid() || context.getPackageName().equals(info.processName)) {
					return info.importance;
				}
			}
		}
		// A null list or no match reports IMPORTANCE_GONE, which a comparison against
		// IMPORTANCE_FOREGROUND treats as not in the foreground.
		return ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE;
	}

	/** The name of the session running now, "" between sessions. */
	public static String getSessionId(Context context) {
		// Read straight from GlobalConfig.session, so this is live state.
		return GlobalConfig.session.sessionName;
	}

	// ---- files ----

	public static String getStatFilePath(Context context) {
		// Read, uploaded and deleted by GlobalConfig.send.
		return new File(context.getFilesDir(), "ixbevan_stat.dat").getPath();
	}

	/** Events that a service of the app appends, one JSON object a line. */
	public static String getServiceFilePath(Context context) {
		return new File(context.getFilesDir(), "ixbevan_stat_service.dat").getPath();
	}

	public static String getStatLogPath(Context context) {
		return new File(context.getFilesDir(), "ixbevan_stat.log").getPath();
	}

	public static String getCrashLogPath(Context context) {
		// Deleted together with the stat file after a successful upload.
		return new File(context.getFilesDir(), "ixbevan_stat_crash.log").getPath();
	}

	/** The whole file, or "" when it is missing or unreadable. */
	public static String readFile(String path) {
		try {
			// An empty path or a missing file gives "" without logging; read errors are logged and
			// also give "".
			if (!TextUtils.isEmpty(path) && new File(path).exists()) {
				try (FileInputStream in = new FileInputStream(path)) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					return new String(out.toByteArray(), StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return "";
	}

	public static void writeFile(String path, String content) {
		write(path, content, false);
	}

	public static void appendFile(String path, String content) {
		write(path, content, true);
	}

	private static void write(String path, String content, boolean append) {
		// An append of false truncates the file first. Any failure, including a null content, is
		// logged and not thrown.
		try (FileOutputStream out = new FileOutputStream(path, append)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/** Moves the service's events into arr and empties the service file. */
	public static void appendServiceEvents(JSONArray arr) {
		// Resolved against GlobalConfig.appContext, which must already be set.
		String path = getServiceFilePath(GlobalConfig.appContext);
		for (String line : readFile(path).split("\n")) {
			try {
				// Blank lines are skipped, and a line that is not valid JSON is logged and dropped
				// without stopping the rest.
				if (!TextUtils.isEmpty(line.trim())) {
					arr.put(new JSONObject(line));
				}
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
		// Deleted after the loop whether or not every line parsed, so dropped lines are gone.
		new File(path).delete();
	}

	/** The stat file's and the server's text coding: base64 of the UTF-8 bytes. */
	public static String encode(String text) {
		// NO_WRAP keeps the output on one line with no line breaks.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** Undoes encode; "" for text that is not base64. */
	public static String decode(String text) {
		try {
			// Base64.decode throws IllegalArgumentException on malformed input, which is mapped to
			// "".
			return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	// ---- app ----

	public static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(name) != null) {
				// Values come back through toString, so an integer meta-data value is returned as
				// its decimal text.
				return info.metaData.get(name).toString();
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return "";
	}

	public static String getAppName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getVersionCode(Context context) {
		try {
			// The version code is turned into decimal text; any lookup failure gives "".
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			return "";
		}
	}

	/** A random id made on the first call and kept for the install. */
	public static String getRid(Context context) {
		// Stored under the SessionStore key "rid", so later calls read the saved value back.
		String rid = SessionStore.loadString(context, "rid", "");
		if (TextUtils.isEmpty(rid)) {
			rid = UUID.randomUUID().toString();
			SessionStore.saveString(context, "rid", rid);
		}
		return rid;
	}

	/** A new id for each report. */
	public static String getTid() {
		return UUID.randomUUID().toString();
	}

	/** How many channel and package pairs this install has run under, this one included. */
	public static long computeTtimes(Context context, String rid, String channel, String packname) {
		String seen = SessionStore.loadString(context, "ttimes", "");
		// Each pair is saved as its MD5 followed by a comma, so the stored string is a
		// comma-terminated list that contains() is checked against.
		String pair = md5(rid + "|" + channel + "|" + packname) + ",";
		if (!seen.contains(pair)) {
			seen += pair;
			SessionStore.saveString(context, "ttimes", seen);
		}
		// split drops the trailing empty piece, so the count is the number of saved pairs:
		// "h1,h2," gives 2, and a first call gives 1.
		return seen.split(",").length;
	}

	/** When the SDK first ran on this install. */
	public static String getCtime(Context context) {
		// Saved once as milliseconds since the epoch and read back on later calls.
		String ctime = SessionStore.loadString(context, "ctime", "");
		if (TextUtils.isEmpty(ctime)) {
			ctime = String.valueOf(now());
			SessionStore.saveString(context, "ctime", ctime);
		}
		return ctime;
	}

	public static String getRegisterId(Context context) {
		return SessionStore.loadString(context, "registerId", "");
	}

	// ---- device ----

	public static String getNetType(Context context) {
		try {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			// No active network, or one that is not connected, gives "none".
			if (info == null || !info.isConnected()) {
				return "none";
			}
			// Wi-Fi gives "wifi"; any other type gives its subtype name, such as "LTE" on a mobile
			// network.
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getBoard() {
		return Build.BOARD;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getCpu() {
		return Build.CPU_ABI;
	}

	public static String getScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width and height in pixels joined by an asterisk, such as "1080*1920"; the order follows
		// the current orientation.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getImei(Context context) {
		try {
			String id = telephony(context).getDeviceId();
			// A null from the telephony service, like any exception, gives "".
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			String id = telephony(context).getSubscriberId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getOperator(Context context) {
		try {
			return telephony(context).getSimOperator();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMac(Context context) {
		try {
			// Looks up the Wi-Fi service through the application context.
			return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/** MD5 of the IMEI. */
	public static String getM1(Context context) {
		return md5(getImei(context));
	}

	/** MD5 of the Android id. */
	public static String getM2(Context context) {
		return md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	private static String md5(String text) {
		try {
			// String.valueOf turns a null input into the text "null" before hashing.
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
			// BigInteger(1, digest) reads the digest as positive, and %032x pads it to 32
			// lowercase hex digits so leading zeros are kept.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return "";
		}
	}
}
