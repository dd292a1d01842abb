package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for China Mobile's billing SDK. Billing answers failed (2) unless a test's own call to
 * setBillingResult says otherwise (1 paid, 3 cancelled); exit answers confirm unless a test's own
 * call to setExitConfirmed(false) says cancel.
 */
public class GameInterface {

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	private static int billingResult = 2;
	private static boolean exitConfirmed = true;

	public static void setBillingResult(int resultCode) {
		billingResult = resultCode;
	}

	public static void setExitConfirmed(boolean confirmed) {
		exitConfirmed = confirmed;
	}

	public static void initializeApp(Activity activity) {
	}

	public static void doBilling(Context context, int billingType, String billingIndex, String cpParam,
			IPayCallback callback) {
		callback.onResult(billingResult, billingIndex, "cmgame:" + billingIndex + ":" + billingResult);
	}

	public static void exit(Activity activity, GameExitCallback callback) {
		if (exitConfirmed) {
			callback.onConfirmExit();
		} else {
			callback.onCancelExit();
		}
	}

	public static void exitApp() {
	}
}
