package com.ixbevan.stat;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

/**
 * The stat SDK's state and its session cycle. init installs CrashHandler and starts
 * SessionMonitor once. A session starts while the app is in the foreground (initSession), is
 * refreshed while it runs, and ends a while after the app leaves the foreground, or on exit: the
 * final flush writes it to the stat file, which is then sent to the stat server, cleared on a good
 * answer and kept on a bad one for the next try. The answer carries the online config.
 */
public class GlobalConfig {

	public static final String TAG = "AStat";
	public static final String STAT_URL = "http://stat.service.example/stat/upload";
	public static final String STAT_URL_RETRY = "http://stat.service.example/stat/upload?retry=1";

	public static boolean debug = false;
	public static String initType = "";
	public static String sTag = "";
	public static String qid = "";
	public static String payVersion = "";
	public static String channelType = "";
	public static String pushVersion = "";
	public static String appId = "";

	public static Context appContext = null;
	public static String currentSession = "";
	public static String lastSession = "";
	public static final SessionData session = new SessionData();
	/** Times the part of the session now running. */
	public static final ActivityRecord activityRecord = new ActivityRecord();

	private static SessionMonitor monitor = null;
	private static long lastRefresh = 0;

	public static boolean isRelease() {
		return !debug;
	}

	/**
	 * Only the first call installs the crash handler and starts the monitor; later calls only
	 * refresh appContext. The crash handler replaces the default uncaught-exception handler.
	 */
	public static synchronized void init(Context ctx) {
		appContext = ctx.getApplicationContext();
		if (monitor == null) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(appContext));
			monitor = new SessionMonitor();
			// A daemon thread, so it never keeps the process alive by itself.
			monitor.setDaemon(true);
			monitor.start();
		}
	}

	/** Starts a session unless one is running, and counts it. */
	public static synchronized void initSession(Context ctx) {
		// At most one session runs at a time, so repeated calls count nothing.
		if (!TextUtils.isEmpty(session.sessionName)) {
			return;
		}
		// These counters rise once per session, not once per call.
		SessionStore.incrementTotalSession(ctx);
		SessionStore.incrementTodaySession(ctx);
		SessionStore.incrementTtfCount(ctx);
		PlayerManager.incrementPlayCount(ctx);
		PlayerManager.recordDailyTtf(ctx);
		session.startTime = StatUtils.now();
		session.count = 1;
		// The first refresh then counts from the session's start.
		lastRefresh = session.startTime;
		// The start time in milliseconds as text. Two sessions started in the same millisecond
		// would share one name.
		session.sessionName = String.valueOf(session.startTime);
	}

	/** Adds the time since the last refresh to the running session, or starts one. */
	public static synchronized void refreshSession(Context ctx) {
		if (TextUtils.isEmpty(session.sessionName)) {
			initSession(ctx);
			return;
		}
		long now = StatUtils.now();
		// Example: a start at 0 with refreshes at 1000 and 4000 gives timeSpent 4000.
		session.timeSpent += now - lastRefresh;
		lastRefresh = now;
	}

	/**
	 * After delayMs, ends the session if the app is still out of the foreground (or at once when
	 * background is false).
	 */
	public static void scheduleSessionCheck(final Context ctx, final boolean background, final long delayMs) {
		// A new thread for each check, so the delay never blocks the caller.
		Thread check = new Thread("AStatSessionCheck") {
			public void run() {
				delay(ctx, delayMs);
				// With background false the session ends unconditionally after the delay; exit()
				// passes false.
				if (!background || StatUtils.getSessionState(ctx) != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					endSession(ctx);
				}
			}
		};
		check.setDaemon(true);
		check.start();
	}

	/**
	 * An interrupt ends the sleep early: it is logged and the caller goes on at once, with the
	 * thread's interrupted status cleared.
	 */
	public static void delay(Context ctx, long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Logger.logException(TAG, e);
		}
	}

	public static void exit() {
		exitDelayed(0);
	}

	public static void exitDelayed(int delayMs) {
		// Before init, appContext is null and nothing is scheduled.
		if (appContext != null) {
			scheduleSessionCheck(appContext, false, delayMs);
		}
	}

	/** The final flush of the running session, then the upload of the stat file. */
	static void endSession(Context ctx) {
		// The lock covers only the flush. The upload runs outside it, so init and refresh never
		// wait on the network.
		synchronized (GlobalConfig.class) {
			if (TextUtils.isEmpty(session.sessionName)) {
				return;
			}
			// Adds the last stretch of time before the session is written.
			refreshSession(ctx);
			// Ends the timed part only if it carries the session's name.
			activityRecord.set(session.sessionName, 0L);
			SessionStore.flush(ctx, true);
		}
		upload(ctx);
	}

	/** Holds SessionStore's lock, so that no flush writes to the file between the send and the clear. */
	static void upload(Context ctx) {
		synchronized (SessionStore.class) {
			send(ctx);
		}
	}

	private static void send(Context ctx) {
		String path = StatUtils.getStatFilePath(ctx);
		String data = StatUtils.readFile(path);
		if (TextUtils.isEmpty(data)) {
			return;
		}
		try {
			JSONObject answer = new JSONObject(HttpHelper.postWithRetry(ctx, STAT_URL, STAT_URL_RETRY, data));
			// A missing ret or any value other than 0 keeps the file for the next try.
			if (answer.optInt("ret", -1) != 0) {
				return;
			}
			// The stat file and the crash log are removed only after ret 0.
			new File(path).delete();
			new File(StatUtils.getCrashLogPath(ctx)).delete();
			JSONObject config = answer.optJSONObject("config");
			if (config != null) {
				Vector pairs = new Vector();
				for (Iterator keys = config.keys(); keys.hasNext();) {
					String key = (String) keys.next();
					pairs.add(new Pair(key, config.getString(key)));
				}
				OnlineConfig.saveOnlineConfig(ctx, pairs);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}
}
