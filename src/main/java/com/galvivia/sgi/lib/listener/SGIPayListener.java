/*
 * Callback contract for a payment's outcome: success, failure or cancellation.
 */
package com.galvivia.sgi.lib.listener;

public interface SGIPayListener {

	/**
	 * 成功
	 */
	void onSuccess(String orderInfo);

	/**
	 * 失败
	 */
	void onFail(String result);
	
	/**
	 * 取消
	 */
	void onCancel(String info);
}
