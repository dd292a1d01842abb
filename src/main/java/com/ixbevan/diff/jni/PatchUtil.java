/*
 * Wraps a native patch routine; the library loads when the class initializes, so a load failure
 * surfaces there and not in applyPatch.
 */
package com.ixbevan.diff.jni;

import com.ixbevan.diff.obfuscated.LogUtil2;

public class PatchUtil {
    static {
        System.loadLibrary("IxbevanDiff");
    }

    public static int applyPatch(String oldApkFile, String patchFile, String newApkFile) {
        // Stays -1 if the native call throws anything; the three catches differ only in how they
        // log.
        int ret = -1;
        try {
            ret = applyPatchToOldApk(oldApkFile, patchFile, newApkFile);
        } catch (Exception e) {
            LogUtil2.logException("PatchUtil", e);
        } catch (Error e) {
            LogUtil2.logThrowable("PatchUtil", e);
        } catch (Throwable e) {
            LogUtil2.logErrorMessage("PatchUtil", e);
        }
        return ret;
    }

    private static native int applyPatchToOldApk(String oldApkFile, String patchFile, String newApkFile);
}
