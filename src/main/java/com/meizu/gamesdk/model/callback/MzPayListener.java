/*
 * Receives a payment's result code, detail Bundle and error message.
 */
package com.meizu.gamesdk.model.callback;

import android.os.Bundle;

/**
 * 支付结果回调
 */
public interface MzPayListener {

	void onPayResult(int code, Bundle info, String errMsg);

}
