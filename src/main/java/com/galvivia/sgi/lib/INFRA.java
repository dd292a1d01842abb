/*
 * Starts individual third-party services for an activity: online config, game analytics, the
 * params store, update checks, statistics and feedback sync. The methods don't depend on each
 * other; SGI.initActivity decides which ones run and in what order.
 */
package com.galvivia.sgi.lib;

import android.app.Activity;

import com.galvivia.ptparams.PTConfig;
import com.ixbevan.diff.api.IXUpdateApi;
import com.ixbevan.diff.api.IXUpdateCallback;
import com.ixbevan.diff.api.IXUpdateResult;
import com.ixbevan.stat.AStatAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class INFRA {

	public static void useUMConfig(Activity activity) {
		OnlineConfigAgent.getInstance().updateOnlineConfig(activity);
	}

	public static void useUMAnalytics(Activity activity) {
		UMGameAgent.setDebugMode(true);
		UMGameAgent.init(activity);
	}

	public static void usePTParams(Activity activity) {
		PTConfig.init(activity);
	}

	public static void useSGIPay(Activity activity) {
		
	}

	public static void useIXDiff(Activity activity) {
		// Checks for an update with the boolean flag false and a callback that ignores the result.
		IXUpdateApi.checkUpdate(activity, false,new IXUpdateCallback(){

			@Override
			public void onFinished(IXUpdateResult result) {
		     }
		});
	}

	public static void useAStatAgent(Activity activity) {
		AStatAgent.init(activity);
	}

	public static void useUMFeedback(Activity activity) {
		FeedbackAgent agent = new FeedbackAgent(activity);
		agent.sync();
	}

}
