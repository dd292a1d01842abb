/*
 * Declares what a game-center payment platform offers: setup with an application context, app id
 * and pay code; a single payment started from an activity with extra data; confirming an order;
 * and reporting a finished SMS payment with its time, error code, pay code and price.
 */
package com.meizu.gamesdk.offline.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.meizu.gamesdk.model.callback.MzPayListener;

public interface IGameCenterPlatform {

	public abstract void init(Context appContext, String appId, String payCode);

	public abstract void singlePay(final Activity activity, final Bundle extraData, final MzPayListener mPayListener);

	public abstract void orderQueryConfirm(Activity activity, MzPayListener mPayListener);

	public abstract void submitSMSPayoff(String buyTime, int errCode, String payCode, double price);

}
