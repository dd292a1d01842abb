/*
 * Gathers app and device details into a form-encoded string, XOR-encodes it through AppUtil and
 * posts it to the update check endpoint, then decodes the reply. Returns the decoded text, or an
 * empty string when any exception or error is thrown.
 */
package com.ixbevan.diff.obfuscated;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;

public final class UpdateClient {
	
	private static String TAG = "IXSrvApi";
	
	/**
	 * Fetch update information.
	 */
	public static String fetchUpdateInfo(Context context) {
		String resp = "";
		try {
			String appId = AppUtil.getMetaData(context, "IXBEVAN_APPID");
			int id = AppUtil.parseVersionNumber(appId);
			// The app id from the manifest metadata must parse above 300000. Otherwise no request
			// is sent, and the warning is logged even when DEBUG is off.
			if(id > 300000) {
				// Only the version name and the model are URL-encoded; the other values are
				// inserted as they are.
				String postParams = "pack=" + context.getPackageName() + "&vc=" + AppUtil.getVersionCode(context) + "&vn="
						+ URLEncoder.encode(AppUtil.getVersionName(context)) + "&appId=" + appId
						+ "&channType=" + AppUtil.getSessionPref(context, "channType",
								AppUtil.getMetaData(context, "IXBEVAN_CHANNTYPE")) + "&channel"
								+ "=" + AppUtil.getMetaData(context, "IXBEVAN_CHANNEL")
						+ "&size=" + AppUtil.getApkSize(context)
						+ "&m1=" + AppUtil.getDeviceIdMd5(context)
						+ "&sign=" + AppUtil.getSignatureMd5(context, context.getPackageName())
						+ "&model=" + URLEncoder.encode(AppUtil.getModel())
						+ "&osv=" + AppUtil.getOsVersion()
						+ "&md5=" + AppUtil.getApkMd5(context);
				String url = "http://diff.service.example/diff/upcheck?v=1.2";
				resp = CacheUtils.post(context, url, AppUtil.encodeXor(postParams));
				resp = AppUtil.decodeXor(resp);
				LogUtil2.logDebug(TAG, "url: " + url
						+ ", body: " + postParams + ", response: " + resp);
			} else {
				Log.w(TAG, "Warning, please configure valid "
					+ "IXBEVAN_APPID value!");
			}
		} catch(Exception e) {
			LogUtil2.logException(TAG, e);
			resp = "";
		} catch(Error e) {
			LogUtil2.logThrowable(TAG, e);
			resp = "";
		}
		return resp;
	}
}
