package cn.egame.terminal.paysdk;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for China Telecom's billing SDK. Every payment answers failed unless a test's own call
 * to setPayResult says otherwise (PAID or CANCELLED).
 */
public class EgamePay {

	public static final int FAILED = -1, PAID = 0, CANCELLED = 1;

	private static int payResult = FAILED;

	public static void setPayResult(int result) {
		payResult = result;
	}

	public static void init(Activity activity) {
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		if (payResult == PAID) {
			listener.paySuccess(params);
		} else if (payResult == CANCELLED) {
			listener.payCancel(params);
		} else {
			listener.payFailed(params, payResult);
		}
	}
}
