/*
 * Runs on the main thread after a download to decide whether the file at localPath can be
 * installed. A file whose length equals altSize is handed to the installer. In every case the
 * progress view is then hidden and the prompt shown again, and on failure a toast is added.
 */
package com.ixbevan.diff.obfuscated;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

final class InstallCheckTask implements Runnable {
	final UpdateDialogView dialogView;
	final PatchTask patch;
	final Context context;
	
	InstallCheckTask(UpdateDialogView dialogView, PatchTask patch, Context context) {
		this.dialogView = dialogView;
		this.patch = patch;
		this.context = context;
	}
	
	@Override
	public void run() {
		// A one-element array lets the background thread below read a flag that this method sets.
		final boolean[] needClear = { false };
		boolean valid = false;
		try {
			LogUtil2.logDebug("IXUpdateMainView", "lres: ", patch.localPath);
			if(!TextUtils.isEmpty(patch.localPath)) {
				File res = new File(patch.localPath);
				if(res.exists()) {
					long len = res.length();
					LogUtil2.logDebug("IXUpdateMainView", "fl: ", res.length(), " asize: ", patch.altSize);
					// Equality with altSize means a complete package. A longer file is marked for
					// cache clearing, while a shorter one is kept.
					if(len == patch.altSize) {
						// 安装包
						AppUtil.installApk(context, new File(patch.localPath));
						valid = true;
					} else {
						if(len > patch.altSize) {
							needClear[0] = true;
						}
					}
				} else {
					LogUtil2.logDebug("IXUpdateMainView", "lres not exist!");
				}
			}
		} catch(Throwable e) {
			LogUtil2.logErrorMessage("IXUpdateMainView", "dl fine error: ", e);
		}
		if(valid) {
			dialogView.updateProgress(0, 100);
			dialogView.progressView.setVisibility(View.GONE);
			dialogView.showUpdateDialog();
		} else {
			// Clearing the cache touches storage, so it runs on a new thread, and the UI reset is
			// posted back to the main handler.
			new Thread(new Runnable() {
				public void run() {
					if(needClear[0]) {
						CacheUtils.clearCache(context);
					}
					dialogView.handler.post(new Runnable() {
						@Override
						public void run() {
							dialogView.updateProgress(0, 100);
							dialogView.progressView.setVisibility(View.GONE);
							dialogView.showUpdateDialog();
							ToastUtils.showToast(context, "下载安装包失败，请重试！");
						}
					});
				}
			}).start();
		}
	}
}
