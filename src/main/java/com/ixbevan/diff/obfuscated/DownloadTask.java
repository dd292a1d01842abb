/*
 * Fetches the update for the dialog's task on a background thread. When size is positive it
 * downloads the diff and applies the patch; otherwise, when altSize is positive, it downloads the
 * full package. Afterwards it posts InstallCheckTask to the dialog's main-thread handler, which
 * inspects localPath.
 */
package com.ixbevan.diff.obfuscated;

import android.content.Context;

final class DownloadTask implements Runnable {
	final UpdateDialogView dialogView;
	
	DownloadTask(UpdateDialogView dialogView) { this.dialogView = dialogView; }
	
	public void run() {
		PatchTask pack = dialogView.pack;
		Context context = dialogView.getContext();
		if(pack.size > 0) {
			CacheUtils.download(context, pack.url, pack.size, pack.token, pack, 
					AppUtil.getDeviceIdMd5(context), new CacheUtils.ProgressCallback() {
				public void onProgress(long progress, long max) {
					// Progress is scaled to 95 percent, leaving the rest for applyPatch; 100 is
					// shown once that call returns.
					dialogView.updateProgress((long)(progress * 0.95), max);
				}
			});
			AppUtil.applyPatch(context, pack);
			dialogView.updateProgress(100, 100);
		} else {
			if(pack.altSize > 0) {
				// Pack
				CacheUtils.download(context, pack.altUrl, pack.altSize, pack.token, pack, 
						AppUtil.getDeviceIdMd5(context), new CacheUtils.ProgressCallback() {
					public void onProgress(long progress, long max) {
						dialogView.updateProgress(progress, max);
					}
				});
			}
		}
		dialogView.handler.post(new InstallCheckTask(dialogView, pack, context));
	}
}
