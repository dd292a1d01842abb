package com.meizu.gamesdk.upgrade;

/**
 * The answer to UpgradeDialog.
 */
public interface UpgradeListener {

	/**
	 * onConfirm is called when the user accepts; onCancel is called otherwise.
	 */
	void onConfirm();

	void onCancel();
}
