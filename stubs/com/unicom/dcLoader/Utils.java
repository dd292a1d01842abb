package com.unicom.dcLoader;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for China Unicom's billing SDK. It bills nothing: every payment answers failed (flag 2)
 * unless a test's own call to setPayResult says otherwise (1 paid, 3 cancelled).
 */
public class Utils {

	public interface UnipayPayResultListener {
		void PayResult(String payCode, int flag, int flag2, String error);
	}

	private static final Utils INSTANCE = new Utils();
	private int payResult = 2;

	public static Utils getInstances() {
		return INSTANCE;
	}

	public void setPayResult(int flag) {
		payResult = flag;
	}

	public void initPayContext(Activity activity, UnipayPayResultListener listener) {
	}

	public void pay(Context context, String payCode, UnipayPayResultListener listener) {
		listener.PayResult(payCode, payResult, 0, "unicom:" + payCode + ":" + payResult);
	}
}
