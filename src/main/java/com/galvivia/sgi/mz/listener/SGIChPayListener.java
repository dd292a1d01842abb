package com.galvivia.sgi.mz.listener;

/**
 * Callback set for a payment; each message is meant to be shown to the user as is.
 */
public interface SGIChPayListener {

	/**
	 * 支付完成回调
	 * 
	 * @param msg 准确的提示信息
	 */
	public void onSuccess(String msg);

	/**
	 * 支付失败回调
	 * 
	 * @param msg  准确的提示信息
	 */
	public void onFail(String msg);

	/**
	 * 取消支付回调
	 * 
	 * @param msg   准确的提示信息
	 */
	public void onCancel(String msg);

}
