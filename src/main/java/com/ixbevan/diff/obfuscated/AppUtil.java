/*
 * Gathers app and device facts for the library: version code and name, manifest meta-data, model
 * and OS version, and MD5 hex digests of the signing certificate, the installed APK file and the
 * telephony device id. It also provides a reversible XOR-then-Base64 string encoding, and applies
 * a binary patch to the installed APK through the native PatchUtil, then repoints the patch task
 * at the APK it wrote. Failures are caught inside the methods, logged through LogUtil2 and turned
 * into a neutral result such as 0, false or an empty string. The only mutable shared state is
 * apkHash, which caches the APK digest once computed.
 */
package com.ixbevan.diff.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.ixbevan.diff.jni.PatchUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public final class AppUtil {

    /**
     * Modulus for cycling through xorKey; it equals the array's length, so i % xorKeyLength is
     * always a valid index.
     */
    private static final int xorKeyLength = 11;
    /**
     * Shared by encodeXor and decodeXor: byte i is XORed with entry i mod 11, so the same key
     * applied twice gives back the original bytes.
     */
    private static final char[] xorKey = new char[] {
            'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'
    };
    /**
     * Lookup table for turning a 4-bit value 0..15 into one lowercase hex character, used by toHex
     * and getMd5Hex.
     */
    private static final char[] hexDigits = "0123456789abcdef".toCharArray();
    /**
     * Cache for getApkMd5; an empty value means no digest has been computed yet. It is static, so
     * it lives as long as the process.
     */
    public static String apkHash = "";
    
    /**
     * Reads versionCode of the calling app's own package and keeps 0 when the lookup throws.
     */
    protected static int getVersionCode(Context context) {
        int code = 0;

        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            if (pkgInfo != null) {
                code = pkgInfo.versionCode;
            }
        } catch (Exception e) {
            LogUtil2.logException("IXUtil", e);
        }

        return code;
    }

    public static String getModel() {
        String model = "";

        try {
            model = Build.MODEL;

            if (model == null) {
                model = "";
            }
        } catch (Exception e) {
            LogUtil2.logException("IXUtil", e);
        }

        return model;
    }

    /**
     * Hashes only the first signing certificate of the named package, giving a 32-character
     * lowercase hex string, or "" when the package lookup or hashing fails.
     */
    public static String getSignatureMd5(Context context, String packageName) {
        String signatureMd5 = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            if (packageInfo != null) {
                byte[] signature = packageInfo.signatures[0].toByteArray();

                if (signature != null) {
                    signatureMd5 = toMd5Hex(signature);
                }
            }
        } catch (Exception e) {
            LogUtil2.logException("IXUtil", e);
        }

        return signatureMd5;
    }

    /**
     * Returns defValue when the key is absent from the private preferences file, and "" only when
     * reading the file throws.
     */
    public static String getSessionPref(Context context, String key, String defValue) {
        String sessionInfo = "";

        try {
            sessionInfo = context.getSharedPreferences("ixbevan_stat_game_session_info", Context.MODE_PRIVATE).getString(key, defValue);
        } catch (Exception e) {
            LogUtil2.logException("IXUtil", e);
        }

        return sessionInfo;
    }

    /**
     * Encodes by taking the UTF-8 bytes, XORing each with the key (byte 11 wraps back to key entry
     * 0, byte 12 to entry 1), then Base64-encoding; null or empty input returns "" without
     * encoding.
     */
    public static String encodeXor(String s) {
        String result = "";

        try {
            if (!TextUtils.isEmpty(s)) {
                byte[] encodedString = s.getBytes("UTF-8");

                for (int i = 0; i < encodedString.length; ++i) {
                    encodedString[i] ^= xorKey[i % xorKeyLength];
                }

                // Base64.DEFAULT output carries line breaks; decodeXor decodes with the same flag,
                // so the round trip still matches.
                result = Base64.encodeToString(encodedString, Base64.DEFAULT);
            }
        } catch (Exception e) {
            LogUtil2.logException("IXUtil", e);
        }

        return result;
    }
    
    /**
     * Produces the MD5 digest of the bytes as 32 lowercase hex characters; null input or a failing
     * digest leaves the result "".
     */
    private static String toMd5Hex(byte[] source) {
        String md5Hash = "";

        if (source != null) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");

                md5.update(source);
                md5Hash = toHex(md5.digest());
            } catch (Exception e) {
                LogUtil2.logException("IXUtil", e);
            }
        }

        return md5Hash;
    }

    /**
     * Writes two characters per byte, high nibble first, so a 16-byte MD5 digest becomes 32
     * characters.
     */
    private static String toHex(byte[] bytes) {
        char[] buf = new char[2 * bytes.length];
        int index = 0;

        for (byte b : bytes) { // 利用位运算进行转换
            // Masking with 0xff turns the signed byte into 0..255, e.g. (byte) 0xA5 is -91,
            // becomes 165, and is written as 'a' then '5'.
            int bt = b & 0xff;

            buf[index++] = hexDigits[bt >>> 4];
            buf[index++] = hexDigits[bt & 0xf];
        }

        return new String(buf);
    }
    
    /**
     * Hands the file to the system installer through an ACTION_VIEW intent with the APK MIME type,
     * or shows a toast when the file does not exist.
     */
    public static void installApk(Context context, File apkFile) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (apkFile.exists()) {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                // NEW_TASK is required when the activity is started from a Context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "安装失败,安装文件未找到", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            LogUtil2.logException("IXUtil", e);
        }
    }

    /**
     * Rebuilds a full APK from the installed APK plus a downloaded ".patch" file. On native result
     * 0, task.localPath is overwritten with the new APK's path, so afterwards the task points at
     * the installable file rather than the patch.
     */
    public static boolean applyPatch(Context context, PatchTask task) {
        try {
            // Rejects a null task, an empty path, or any path not ending in ".patch" before any
            // file work starts.
            if (task == null || TextUtils.isEmpty(task.localPath) || !task.localPath.endsWith(".patch")) {
                return false;
            }

            File patchFile = new File(task.localPath);
            String oldApkPath = context.getPackageResourcePath();
            File oldApkFile = new File(oldApkPath);
            // The output name is the current time in milliseconds plus ".apk", appended straight
            // to the download directory string with no separator added here.
            String newApkPath = CacheUtils.getDownloadDir(context) + System.currentTimeMillis() + ".apk";
            File newApkFile = new File(newApkPath);
            LogUtil2.logDebug("IXUtil", "patchFile: " + patchFile.getAbsolutePath());
            LogUtil2.logDebug("IXUtil", "oldFile: " + oldApkFile.getAbsolutePath());
            LogUtil2.logDebug("IXUtil", "newFile: " + newApkFile.getAbsolutePath());

            if (patchFile.exists()) {
                // A result of 0 means success; any other value, or a missing patch file, leaves
                // task.localPath unchanged and returns false.
                int res = PatchUtil.applyPatch(oldApkFile.getAbsolutePath(), patchFile.getAbsolutePath(), newApkFile.getAbsolutePath());
                if (res == 0) {
                    task.localPath = newApkFile.getAbsolutePath();
                    return true;
                }
            }

            return false;
        } catch (Throwable e) {
            LogUtil2.logErrorMessage("IXUtil", "m error: ", e);
            return false;
        }
    }

    public static String getOsVersion() {
        String osVersion = "";

        try {
            osVersion = Build.VERSION.RELEASE;

            if (osVersion == null) {
                osVersion = "";
            }
        } catch (Exception e) {
            LogUtil2.logException("IXUtil", e);
        }

        return osVersion;
    }
    
    protected static String getVersionName(Context context) {
        String versionName = "";

        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            if (pkgInfo != null) {
                versionName = pkgInfo.versionName;
            }
        } catch (Exception e) {
            LogUtil2.logException("IXUtil", e);
        }

        return versionName;
    }
    
    /**
     * Any meta-data type is returned as text through toString, e.g. an integer value 123 comes
     * back as "123"; a missing entry or null metaData gives "".
     */
    protected static String getMetaData(Context context, String metaDataName) {
        String metaDataValue = "";

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (appInfo != null) {
                try {
                    if (appInfo.metaData != null && appInfo.metaData.get(metaDataName) != null) {
                        // Appending to the empty starting string has the same effect as assigning
                        // the value.
                        metaDataValue += appInfo.metaData.get(metaDataName).toString();
                    }
                } catch (Exception e) {
                    LogUtil2.logException("IXUtil", e);
                }
            }
        } catch (Exception e) {
            LogUtil2.logException("IXUtil", e);
        }

        return metaDataValue;
    }
    
    /**
     * Reverses encodeXor: Base64-decodes, XORs with the same key positions, then reads UTF-8, so
     * decodeXor(encodeXor(s)) returns s for non-empty s. Input that is not valid Base64 throws
     * inside the try and gives "".
     */
    public static String decodeXor(String s) {
        String result = "";

        try {
            if (!TextUtils.isEmpty(s)) {
                // Decoding must happen before the XOR, because the key was applied to the raw
                // bytes, not to the Base64 text.
                byte[] decodedData = Base64.decode(s, Base64.DEFAULT);

                for (int i = 0; i < decodedData.length; ++i) {
                    decodedData[i] ^= xorKey[i % xorKeyLength];
                }

                result = new String(decodedData, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.logException("IXUtil", e);
        }

        return result;
    }

    /**
     * Accepts only strings made up entirely of digits: "120" gives 120, while "1.2", "-5", null
     * and "" all give 0.
     */
    public static int parseVersionNumber(String in) {
        int num = 0;

        try {
            boolean res = true;

            if (!TextUtils.isEmpty(in)) {
                // The scan stops at the first non-digit; a minus sign fails Character.isDigit, so
                // negative numbers are rejected here.
                for (int i = in.length() - 1; i >= 0; --i) {
                    if (!Character.isDigit(in.charAt(i))) {
                        res = false;
                        break;
                    }
                }
            } else {
                res = false;
            }

            if (res) {
                // A digit string too large for int, e.g. "99999999999", makes parseInt throw, and
                // the catch leaves the result at 0.
                num = Integer.parseInt(in);
            }
        } catch (Exception e) {
            LogUtil2.logException("IXUtil", e);
        }

        return num;
    }
    
    /**
     * Hashes the installed APK once and serves later calls from apkHash. If hashing fails, apkHash
     * stays "", so the next call tries again.
     */
    public static String getApkMd5(Context context) {
        if (!TextUtils.isEmpty(apkHash)) {
            return apkHash;
        } else {
            FileInputStream fis = null;
    
            try {
                String apkPath = context.getPackageResourcePath();
                // The file is read in 1024-byte chunks, so the whole APK never has to fit in
                // memory.
                byte[] buffer = new byte[1024];
                MessageDigest digest = MessageDigest.getInstance("MD5");
                int numRead = 0;
    
                fis = new FileInputStream(new File(apkPath));
    
                // Only the numRead bytes actually filled are fed to the digest; the final chunk is
                // usually shorter than the buffer.
                while ((numRead = fis.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, numRead);
                }
    
                fis.close();
                // The cache is set only after the whole file has been read.
                apkHash = toHex(digest.digest());
            } catch (Exception e) {
                LogUtil2.logException("IXUtil", e);
            } catch (Error e) {
                LogUtil2.logThrowable("IXUtil", e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        LogUtil2.logException("IXUtil", e);
                    }
                }
            }
    
            return apkHash;
        }
    }

    /**
     * Returns the size in bytes of the installed APK file; the long length is narrowed to int, and
     * a missing file reports length 0.
     */
    public static int getApkSize(Context context) {
        int size = 0;

        try {
            String path = context.getPackageResourcePath();
            File file = new File(path);

            // Narrowing drops the upper 32 bits, so only sizes up to Integer.MAX_VALUE come back
            // unchanged.
            size = (int) file.length();
        } catch (Exception e) {
            LogUtil2.logException("IXUtil", e);
        }

        return size;
    }

    /**
     * Only "true" in any letter case yields true; null, "1", "yes" and everything else yield
     * false.
     */
    public static boolean parseBoolean(String str) {
        boolean value = false;

        try {
            if ("true".equalsIgnoreCase(str)) {
                value = true;
            }
        } catch (Exception e) {
            LogUtil2.logException("IXUtil", e);
        }

        return value;
    }
    
    /**
     * Returns the MD5 hex of the telephony device id; when the id is unavailable getDeviceId
     * returns "", and that empty string is still hashed.
     */
    public static String getDeviceIdMd5(Context context) {
       return getMd5Hex(getDeviceId(context));
    }

    /**
     * Produces the same 32-character lowercase hex form as toHex, but hashes the string's bytes in
     * the platform default charset. Only null input returns "" without hashing.
     */
    private static String getMd5Hex(String text) {
       String result = "";
       if(text != null) {
          try {
             MessageDigest md5 = MessageDigest.getInstance("MD5");
             // getBytes() without a charset uses the platform default, unlike encodeXor, which
             // uses UTF-8.
             md5.update(text.getBytes());
             byte[] digest = md5.digest();
             char[] chars = new char[2 * digest.length];
             int pos = 0;

             for(int i = 0; i < digest.length; ++i) {
                byte b = digest[i];
                // The byte is sign-extended to int before shifting; "& 15" keeps only the high
                // nibble, e.g. byte -1 gives 0xFFFFFFFF >>> 4, then & 15 = 15, then 'f'.
                chars[pos++] = hexDigits[b >>> 4 & 15];
                chars[pos++] = hexDigits[b & 15];
             }

             result = new String(chars);
          } catch (Exception e) {
             LogUtil2.logException("IXUtil", e);
          }

          return result;
       } else {
          return "";
       }
    }

    /**
     * Reads the telephony device id and returns "" when it is null or the call throws, for example
     * a SecurityException without the phone-state permission.
     */
    private static String getDeviceId(Context context) {
        String deviceId = "";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service makes this line throw a NullPointerException, which the
            // catch turns into "".
            deviceId = telephonyManager.getDeviceId();
            if(deviceId == null) {
                deviceId = "";
            }
        } catch (Exception e) {
            LogUtil2.logException("IXUtil", e);
        }

        return deviceId;
    }
    
}
