/*
 * Single entry point for the game: forwards setup, payment, exit, more-games and lifecycle calls
 * to SGIChannel, and starts the supporting services through INFRA. Payment and exit wrap the
 * caller's listener in a channel listener that relays each callback unchanged. The resume and
 * pause hooks also notify UMGameAgent alongside the channel.
 */
package com.galvivia.sgi.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galvivia.sgi.lib.listener.SGIExitListener;
import com.galvivia.sgi.lib.listener.SGIPayListener;
import com.galvivia.sgi.lib.model.SGIOrder;
import com.galvivia.sgi.mz.SGIChannel;
import com.galvivia.sgi.mz.listener.SGIChExitListener;
import com.galvivia.sgi.mz.listener.SGIChPayListener;
import com.galvivia.sgi.mz.model.SGIChOrder;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.lang.reflect.Method;
import java.util.Map;

public class SGI {
	public static void initApplication(Context context) {
		SGIChannel.initApplication(context);
	}

	/**
	 * The channel is initialised first, so every INFRA service starts after the channel's own
	 * setup.
	 */
	public static void initActivity(Activity activity) {
		SGIChannel.initActivity(activity);
		INFRA.usePTParams(activity);
		INFRA.useIXDiff(activity);
		INFRA.useUMConfig(activity);
		INFRA.useUMAnalytics(activity);
		INFRA.useAStatAgent(activity);
		INFRA.useUMFeedback(activity);
	}

	public static void pay(Activity activity, SGIOrder order, final SGIPayListener listener) {
		// Copies the caller's order field by field into the channel's order type. The listener is
		// captured by the anonymous class and must be non-null by the time a callback fires.
		SGIChOrder chOrder = new SGIChOrder(
				order.getId(), 
				order.getPrice(), 
				order.getBody(), 
				order.getSubject(), 
				order.getNotifyURL(), 
				order.getExtra());
		
		SGIChannel.pay(activity, chOrder, new SGIChPayListener() {
			
			@Override
			public void onSuccess(String msg) {
				listener.onSuccess(msg);
			}
			
			@Override
			public void onCancel(String msg) {
				listener.onCancel(msg);
			}
			
			@Override
			public void onFail(String msg) {
				listener.onFail(msg);
			}
		});
	}

	/**
	 * Looks up a public method named by func on AStatAgent taking (Context, String, Map), creates
	 * a new agent through its no-argument constructor and calls the method with eventID and
	 * labelMap. A missing class or method, or a failure inside the call, is only logged under tag
	 * "sgi"; nothing is returned or rethrown.
	 */
	public static void func(Context context, String func, String eventID, Map labelMap) {
		try {
			Class agentClass = Class.forName("com.ixbevan.stat.AStatAgent");
			Method method = agentClass.getMethod(func, Context.class, String.class, Map.class);
			Object agent = agentClass.newInstance();
			method.invoke(agent, context, eventID, labelMap);
		} catch (Exception e) {
			Log.i("sgi", String.valueOf(e.getMessage()));
		}
	}
	
	public static String getUmengOnlineParams(Context context, String key) {
		// Reads the value for key from the online config SDK, which INFRA.useUMConfig asks to
		// update during initActivity.
		return OnlineConfigAgent.getInstance().getConfigParams(context, key);
	}

	public static boolean hasMoreGame(Activity activity){
		return SGIChannel.hasMoreGame(activity);
	}

	public static void moreGame(Activity activity){
		SGIChannel.moreGame(activity);
	}
	
	public static void startFeedback(Activity activity){
		FeedbackAgent fb = new FeedbackAgent(activity);
		fb.startFeedbackActivity();
	}

	public static void onActivityStart(Activity activity){
	}
	
	public static void onActivityRestart(Activity activity){
		
	}
	
	public static void onActivityResume(Activity activity){
		// Analytics is notified before the channel; onActivityPause keeps the same order.
		UMGameAgent.onResume(activity);
		SGIChannel.onActivityResume(activity);
	}
	
	public static void onActivityPause(Activity activity){
		UMGameAgent.onPause(activity);
		SGIChannel.onActivityPause(activity);
	}
	
	public static void onActivityStop(Activity activity){
		
	}
	
	public static void onActivityDestroy(Activity activity){
		SGIChannel.onActivityDestroy(activity);
	}
	
	public static void onActivityNewIntent(Activity activity){
		
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		SGIChannel.onActivityResult(activity, requestCode, resultCode, data);
	}
	
	public static void exitGame(Activity activity, final SGIExitListener listener) {
		SGIChannel.exitGame(activity, new SGIChExitListener() {
			
			@Override
			public void onResponse(String msg) {
				listener.onResponse(msg);
			}
		});
	}
	
	public static void pauseGame(Activity activity) {
		SGIChannel.pauseGame(activity);
	}
}
