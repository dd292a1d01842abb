package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Umeng's feedback SDK: startFeedbackActivity opens the plain FeedbackActivity; sync
 * has no server to sync replies with and does nothing.
 */
public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
		context.startActivity(new Intent(context, FeedbackActivity.class));
	}
}
