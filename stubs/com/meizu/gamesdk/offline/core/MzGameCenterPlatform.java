package com.meizu.gamesdk.offline.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.meizu.gamesdk.model.callback.MzPayListener;

/**
 * Stand-in for Meizu's offline game center: it bills nothing. Every payment answers code 5 (failed)
 * unless a test's own call to setPayCode says otherwise; the last pay info handed over is kept.
 */
public class MzGameCenterPlatform {

	private static int payCode = 5;
	public static Bundle lastPayInfo;

	public static void setPayCode(int code) {
		payCode = code;
	}

	public static void init(Context context, String appId, String appKey) {
	}

	public static void singlePay(Activity activity, Bundle payInfo, MzPayListener listener) {
		lastPayInfo = payInfo;
		listener.onPayResult(payCode, payInfo, payCode == 0 ? null : "unpaid");
	}
}
