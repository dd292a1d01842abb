package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galvivia.SuperRacing.SuperRacingActivity;
import com.ixbevan.stat.StatUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * Stand-in for the Unity engine hosting the game, run under Robolectric: it starts the app (the
 * application, then SuperRacingActivity's whole onCreate) on a device with the SIM given by the
 * IMSI setting, with the stand-in server answering the PT params (PT_PARAMS) and Umeng online
 * parameters (UMENG_PARAMS), and offering the files UPDATE_APK (the next version's full APK) and
 * UPDATE_PATCH (a bsdiff patch to it) as an update when they are set, and runs the main looper as a
 * device would. It then reads Unity's calls from standard input, one a line: a public method of
 * SuperRacingActivity and its arguments (a string array as one comma-separated word; the last
 * argument takes the rest of the line), `tap TEXT` for the player's tap on the dialog showing,
 * `home` for the player leaving the game and `back` for coming back to it. It prints each return
 * value, each UnitySendMessage and each screen the game opens, and ends at the end of input or when
 * the game exits.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGame {

	/** The last screen of the app that the game opened. */
	public static Activity opened;
	/** The game that start began. */
	private static ActivityController<SuperRacingActivity> game;

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(UnityGame.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		StandInServer server = StandInServer.start();
		server.answer("/c1/params/1001", setting("PT_PARAMS", "{\"laps\":\"3\"}"));
		server.answer("/config/5a1b2c3d4e5f60718293a4b5", setting("UMENG_PARAMS", "{\"ads\":\"off\"}"));
		String apk = setting("UPDATE_APK", "");
		if (!apk.isEmpty()) {
			Context app = RuntimeEnvironment.getApplication();
			String patch = setting("UPDATE_PATCH", "");
			server.offerUpdate(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode + 1,
					patch.isEmpty() ? null : new File(patch), new File(apk), "next", false, "the next version");
		}
		SuperRacingActivity activity = start(setting("IMSI", "")).get();
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
					for (String line; (line = in.readLine()) != null;) {
						lines.put(line);
					}
					lines.put("\u0004");
				} catch (Exception e) {
					lines.add("\u0004");
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		for (String line; !"\u0004".equals(line = lines.poll(50, TimeUnit.MILLISECONDS));) {
			if (line != null && !line.trim().isEmpty()) {
				try {
					run(activity, line.trim());
				} catch (Exception e) {
					System.out.println(line.trim() + " threw " + e);
				}
			}
			idle();
		}
	}

	private static String setting(String name, String defaultValue) {
		String value = System.getenv(name);
		return value == null ? defaultValue : value;
	}

	/** Starts the game on a device whose SIM has this IMSI ("" for no SIM). */
	public static ActivityController<SuperRacingActivity> start(String imsi) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game = Robolectric.buildActivity(SuperRacingActivity.class).setup();
		idle();
		return game;
	}

	/** Runs the main looper for a moment, as a device would, so that posted work lands. */
	public static void idle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Runs the main looper until done holds, 10 s at most. */
	private static void idleUntil(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			idle();
		}
	}

	/** Puts the app's process in the foreground or out of it, as the device's activity manager does. */
	public static void setImportance(Activity activity, int importance) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
				activity.getPackageName(), Process.myPid(), null);
		info.importance = importance;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
	}

	/**
	 * Runs one line, a call, a tap, home or back, prints its result and what the game opened, and
	 * returns the call's return value (null for the others and a void call).
	 */
	public static Object run(Activity activity, String line) throws Exception {
		Object result = null;
		if (line.startsWith("tap ")) {
			tap(activity, line.substring(4).trim());
		} else if (line.equals("home")) {
			// The player stays away until the stat SDK has ended the session and sent its report.
			List<String> reports = StandInServer.start().statReports;
			int sent = reports.size();
			game.pause().stop();
			setImportance(activity, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
			idleUntil(() -> reports.size() != sent);
		} else if (line.equals("back")) {
			// The game runs until the stat SDK has begun the new session, as it would on a device.
			setImportance(activity, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
			game.restart().resume();
			idleUntil(() -> !StatUtils.getSessionId(activity).isEmpty());
		} else {
			String[] words = line.split("\\s+", 2);
			Method method = null;
			Object[] args = null;
			for (Method candidate : activity.getClass().getDeclaredMethods()) {
				Class<?>[] types = candidate.getParameterTypes();
				String[] given = words.length < 2 ? new String[0] : words[1].split("\\s+", types.length);
				if (Modifier.isPublic(candidate.getModifiers()) && candidate.getName().equals(words[0])
						&& (types.length == given.length || types.length == 0 && words.length < 2)) {
					method = candidate;
					args = new Object[types.length];
					for (int i = 0; i < types.length; i++) {
						args[i] = types[i] == int.class ? Integer.valueOf(given[i])
								: types[i] == String[].class ? given[i].split(",") : given[i];
					}
				}
			}
			if (method == null) {
				throw new IllegalArgumentException("no such call: " + line);
			}
			try {
				result = method.invoke(activity, args);
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			}
			if (method.getReturnType() != void.class) {
				System.out.println(words[0] + " -> " + result);
			}
		}
		idle();
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
			System.out.println("opened " + started);
			if (started.getComponent() != null) {
				opened = Robolectric.buildActivity(
						Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
						.setup().get();
			}
		}
		return result;
	}

	/**
	 * Taps the button with this text on the dialog showing, once it shows, and lets the game run
	 * until the dialog closes or a screen opens; each wait lasts 10 s at most.
	 */
	public static void tap(Activity activity, String text) {
		Dialog dialog = null;
		Button button = null;
		for (long end = System.currentTimeMillis() + 10000; button == null && System.currentTimeMillis() < end; idle()) {
			dialog = ShadowDialog.getLatestDialog();
			button = dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
		}
		if (button == null) {
			throw new IllegalArgumentException("no button " + text + " on a dialog showing");
		}
		button.performClick();
		Dialog tapped = dialog;
		idleUntil(() -> !tapped.isShowing() || shadowOf(activity).peekNextStartedActivity() != null);
	}

	private static Button find(View view, String text) {
		if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
