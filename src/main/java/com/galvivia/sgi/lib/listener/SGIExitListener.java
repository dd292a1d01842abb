package com.galvivia.sgi.lib.listener;

/**
 * Only confirmation is reported; there is no callback for declining.
 */
public interface SGIExitListener {

	/**
	 * 点击退出游戏弹出的对话框，点击 确定 后回调
	 */
	void onResponse(String result);

}
