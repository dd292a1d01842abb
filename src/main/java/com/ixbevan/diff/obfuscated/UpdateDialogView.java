/*
 * Hosts the update flow in one FrameLayout that holds a prompt view and a DownloadProgressView,
 * which starts hidden. Choosing to update removes the prompt, shows the progress view and starts
 * DownloadTask on a new thread. Download progress reaches the UI through updateProgress, which
 * posts to the main-looper handler. InstallCheckTask later hides the progress view and calls
 * showUpdateDialog again.
 */
package com.ixbevan.diff.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public final class UpdateDialogView extends FrameLayout {
	
	public interface DismissListener {
		public void onBackgroundClick();
	}
	
	public DismissListener listener = null;
	
	/**
	 * The handler is bound to the main looper so background threads can post UI changes through
	 * it.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	DownloadProgressView progressView = null;
	public UpdatePromptView dialog = null;
	public PatchTask pack = null;
	
	public UpdateDialogView(Context context, PatchTask p) {
		super(context);
		pack = p;
		// When forceUpdate is set, the background-download button label is null.
		progressView = new DownloadProgressView(context, "更新", (pack.forceUpdate ? null : "后台下载"), onClick);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		progressView.setLayoutParams(lp);
		addView(progressView);
		progressView.setVisibility(View.GONE);
		showUpdateDialog();
	}
	
	final void showUpdateDialog() {
		// With forceUpdate, confirm starts the download and there is no alternate button. Without
		// it, confirm passes the choice to the listener and alternate starts the download.
		String confirm = (pack.forceUpdate ? "更新" : "忽略");
		String alternate = (pack.forceUpdate ? null : "更新");
		
		UpdatePromptView.PromptListener listener = new UpdatePromptView.PromptListener() {
			@Override
			public void onConfirm() {
				if(pack.forceUpdate) {
					// Download proc.
					dismissDialog();
					progressView.setVisibility(View.VISIBLE);
					new Thread(new DownloadTask(UpdateDialogView.this)).start();
				} else {
					if(UpdateDialogView.this.listener != null) {
						UpdateDialogView.this.listener.onBackgroundClick();
					}
				}
			}

			@Override
			public void onAlternate() {
				// Download proc.
				dismissDialog();
				progressView.setVisibility(View.VISIBLE);
				new Thread(new DownloadTask(UpdateDialogView.this)).start();
			}

			@Override
			public void onCancel() {
				if(!pack.forceUpdate) {
					UpdateDialogView.this.listener.onBackgroundClick();
				}
			}
		};
		// The context is cast to Activity, so this view must be created with an Activity context.
		ScreenUtils.hideKeyboard((Activity)getContext());
	
		// Removing any earlier prompt first keeps at most one prompt in the view.
		if(dialog != null) {
			dismissDialog();
		}
		dialog = new UpdatePromptView(getContext(), "发现新版本！", "", confirm, alternate, listener);
		addView(dialog, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}
	
	private OnClickListener onClick = new OnClickListener() {
		public void onClick(View v) {
			if(progressView != null) {
				if(progressView.confirmButton == v) {
					LogUtil2.logDebug("IXUpdateMainView", "bg dl click!");
					if(listener != null) {
						listener.onBackgroundClick();
					}
				}
			}
		}
	};
	
	final void updateProgress(final long progress, final long max) {
		handler.post(new Runnable() {
			public void run() {
				LogUtil2.logDebug("IXHProgressView", "updateProgress: ", progress, " max: ", max);
				if(progress >= 0 && max > 0) {
					// For example, 9500 of 10000 bytes gives 95 percent. A zero max or a negative
					// progress is ignored.
					int percent = (int)(progress * 100.0 / max);
					LogUtil2.logDebug("IXHProgressView", "p: ", percent);
					progressView.progressBar.setProgress(percent);
					progressView.percentText.setText(percent + "%");
				}
			}
		});
	}
	
	private void dismissDialog() {
		if(dialog != null) {
			removeView(dialog);
			dialog = null;
		}
	}
}
