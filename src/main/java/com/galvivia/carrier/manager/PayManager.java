/*
 * Routes purchases to three carrier billing SDKs and reports each result through an SGIListener.
 * initActivity sets up all three SDKs from one activity. Each pay method starts a purchase and
 * maps the SDK's callback or result code onto onSuccess, onFail or onCancel. getOperators picks a
 * carrier value from the SIM's subscriber ID prefix. The exit methods finish the activity and end
 * the process, either after the GameInterface exit prompt is confirmed or immediately.
 */
package com.galvivia.carrier.manager;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.galvivia.carrier.SGIListener;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;
import java.util.Map;

public enum PayManager {

	INSTANCE;

	/**
	 * 执行Application初始化
	 * 
	 * @param context
	 */
	public void initApplication(Context context) {
	}

	/**
	 * Initializes the GameInterface, Unipay Utils and EgamePay SDKs, in that order, all from the
	 * same activity.
	 */
	public void initActivity(Activity activity) {
		initMiguPay(activity);
		initCUPay(activity);
		initCTPay(activity);
	}

	public void initMiguPay(Activity activity) {
		GameInterface.initializeApp(activity);
	}

	public void initCUPay(Activity activity) {
		// The listener registered at init ignores every result; each purchase's outcome arrives
		// through the listener that is passed to pay instead.
		Utils.getInstances().initPayContext(activity,
				new Utils.UnipayPayResultListener() {

					@Override
					public void PayResult(String payCode, int flag, int flag2,
							String error) {

					}
				});
	}

	public void initCTPay(Activity activity) {
		EgamePay.init(activity);
	}

	public void payByCU(Context context,final String shopCode, final SGIListener listener) {
		
		Utils.getInstances().pay(context, shopCode,new Utils.UnipayPayResultListener() {
			@Override
			public void PayResult(String paycode, int flag, int flag2, String error) {

				// Flags 1, 2 and 3 map to success, fail and cancel, and the error string is passed
				// on in all three cases. Any other flag calls no listener method, so the caller
				// never hears back.
				switch (flag) {
				case 1: {

					listener.onSuccess(error);
					break;
				}
				case 2: {

					listener.onFail(error);
					break;
				}
				case 3: {

					listener.onCancel(error);
					break;
				}
				}
			}

		});
	}

	public void payByCT(Activity activity, String shopName, final SGIListener listener) {
		Map<String, String> paramMap = new HashMap<String, String>();

		// The product name reaches the SDK only under the key toolsAlias.
		paramMap.put("toolsAlias", shopName);
		EgamePay.pay(activity, paramMap, new EgamePayListener() {
			@Override
			public void paySuccess(Map<String, String> params) {
				listener.onSuccess(params.toString());
			}

			@Override
			public void payFailed(Map<String, String> params, int errorInt) {
				// Only the numeric code is reported, so an error of 5 arrives as "5" and the
				// params map is dropped.
				listener.onFail(errorInt + "");
			}

			@Override
			public void payCancel(Map<String, String> params) {
				listener.onCancel(params.toString());
			}
		});
	}

	public void payByMigu(Context context,String shopCode, final SGIListener listener) {

		// Result codes 1, 2 and 3 map to success, fail and cancel, each passing obj as text. Other
		// codes reach no listener method.
		GameInterface.doBilling(context, 2, shopCode, "2016071509065411",
				new GameInterface.IPayCallback() {

					@Override
					public void onResult(int resultCode, String billingIndex, Object obj) {
						// 1: 成功, 2: 失败, 3: 取消
						switch (resultCode) {
						case 1: {

							listener.onSuccess(obj.toString());

							break;
						}
						case 2: {
							listener.onFail(obj.toString());
							
							break;
						}
						case 3: {
							listener.onCancel(obj.toString());
							Log.i("jkr", "支付取消");

							break;
						}

						}
					}
				});


	}

	public carrier judgeCarrier(Context context) {
		return getOperators(context);
	}

	public static enum carrier {
		migu, ct, cu, none
	}

	/**
	 * Checks prefixes in order: migu, then cu, then ct. An ID of 460011234567890 starts with 46001
	 * and yields cu. A null or empty ID, or a prefix in none of the lists, yields none.
	 */
	public static carrier getOperators(Context context) {
		carrier operator = carrier.none;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = tm.getSubscriberId();
		if (null == IMSI || IMSI.equals("")) {
			operator = carrier.none;
		} else {
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
					|| IMSI.startsWith("46007") || IMSI.startsWith("46020")) {
				operator = carrier.migu;

			} else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")
					|| IMSI.startsWith("46009")) {
				operator = carrier.cu;

			} else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")
					|| IMSI.startsWith("46011") || IMSI.startsWith("46099")) {
				operator = carrier.ct;
			}
		}
		return operator;
	}
	
	/**
	 * On confirm, the activity finishes and System.exit(0) ends the whole process. On cancel,
	 * nothing happens and the game keeps running.
	 */
	public static void exitCarrier(final Activity a){
		GameInterface.exit(a, new GameInterface.GameExitCallback() {
			
			@Override
			public void onConfirmExit() {
				a.finish();
				System.exit(0);
			}
			
			@Override
			public void onCancelExit() {
				
			}
		});
	}
	
	/**
	 * Unlike exitCarrier, this shows no prompt: it tells GameInterface to exit and then ends the
	 * process at once.
	 */
	public static void exitCarrierNoUI(final Activity a){
		GameInterface.exitApp();
		a.finish();
		System.exit(0);
	}
}
