/*
 * Static facade that the game calls for carrier billing. Each method forwards its arguments
 * unchanged to the PayManager.INSTANCE singleton. Purchase outcomes come back through the
 * SGIListener that is passed to payByCU, payByCT or payByMigu. judgeCarrier reports which of the
 * three payment paths matches the device's SIM, so the caller can pick one.
 */
package com.galvivia.carrier;

import android.app.Activity;
import android.content.Context;

import com.galvivia.carrier.manager.PayManager;

public class SGICarrier {
	
	public static void initApplication(Context context){
		PayManager.INSTANCE.initApplication(context);
	}
	
	public static void initActivity(Activity activity){
		PayManager.INSTANCE.initActivity(activity);
	}
	

	public static void payByCU(Context context,String shopCode,SGIListener listener){
		PayManager.INSTANCE.payByCU(context, shopCode, listener);
	}
	

	public static void payByCT(Activity activity,String shopName,SGIListener listener){
		PayManager.INSTANCE.payByCT(activity, shopName, listener);
	}
	

	public static void payByMigu(Context context,String shopCode,SGIListener listener){
		PayManager.INSTANCE.payByMigu(context, shopCode, listener);
	}
	

	/**
	 * Returns none when there is no subscriber ID or its prefix is not recognized, so callers need
	 * a fallback for that value.
	 */
	public static PayManager.carrier judgeCarrier(Context context){
		return PayManager.INSTANCE.judgeCarrier(context);
	}
	

	public static void exitCarrier(Activity a){
		PayManager.INSTANCE.exitCarrier(a);
	}
	

	public static void exitCarrierNoUI(Activity a){
		PayManager.INSTANCE.exitCarrierNoUI(a);
	}
	

	
}
