package com.galvivia.sgi.mz.listener;

/**
 * 退出接口回调
 */
public interface SGIChExitListener {

	/**
	 * @param msg  退出提示
	 */
	public void onResponse(String msg);

}
