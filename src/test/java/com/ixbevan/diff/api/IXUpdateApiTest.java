/*
 * Runs IXUpdateApi against a StandInServer under Robolectric, from the update check through the
 * prompt dialog, the download into external storage, the patch step and the install intent.
 * Background work is waited for with await, which also idles the main looper. Dialogs are driven
 * by finding their buttons by text. setUp builds a new APK that shares much of the installed one,
 * and patch runs bsdiff to diff the two.
 */
package com.ixbevan.diff.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IXUpdateApiTest {

	private Activity activity;
	private StandInServer server;
	private IXUpdateResult result;
	private File work;
	private byte[] newApk;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = StandInServer.start();
		// By default the server offers no update and honours range requests.
		server.offerNoUpdate(null);
		server.ignoreRange = false;
		activity = Robolectric.buildActivity(Activity.class).create().resume().get();
		work = Files.createTempDirectory("ixdiff").toFile();
		// The installed APK is the build's resources file; the new one keeps most of its bytes.
		byte[] oldApk = Files.readAllBytes(new File(activity.getPackageResourcePath()).toPath());
		// For an old APK of 3000 bytes, the new one has 8000 bytes of seeded random filler. Bytes
		// 0 to 1499 are copied from old 0 to 1499, and bytes 6500 to 7999 from old 1000 to 2499.
		// Seed 7 makes every run produce the same bytes.
		newApk = new byte[oldApk.length + 5000];
		new Random(7).nextBytes(newApk);
		System.arraycopy(oldApk, 0, newApk, 0, oldApk.length / 2);
		System.arraycopy(oldApk, oldApk.length / 3, newApk, oldApk.length / 2 + 5000, oldApk.length / 2);
		Files.write(new File(work, "new.apk").toPath(), newApk);
	}

	private void check() {
		IXUpdateApi.checkUpdate(activity, false, new IXUpdateCallback() {
			public void onFinished(IXUpdateResult r) {
				result = r;
			}
		});
	}

	/**
	 * Polls for up to 20 s, idling the main looper each round so results posted there can arrive.
	 * It fails with timed out after that.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Does a depth-first search for a shown Button whose text equals text exactly. Returns null
	 * when there is none, including when the only match is hidden.
	 */
	private static Button button(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText()) && view.isShown()) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private Dialog awaitDialog() throws InterruptedException {
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private void tap(Dialog dialog, String text) {
		Button button = button(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, button);
		button.performClick();
	}

	private File patch() throws Exception {
		File patch = new File(work, "v2.patch");
		// Needs a bsdiff program on the PATH. inheritIO sends its output to the test's console,
		// and exit code 0 is required.
		Process bsdiff = new ProcessBuilder("bsdiff", activity.getPackageResourcePath(),
				new File(work, "new.apk").getPath(), patch.getPath()).inheritIO().start();
		assertEquals(0, bsdiff.waitFor());
		return patch;
	}

	private File downloaded(String name) {
		// Downloads are kept in file/<package>/ under external storage.
		return new File(Environment.getExternalStorageDirectory(), "file/" + activity.getPackageName() + "/" + name);
	}

	private Intent awaitInstall() throws InterruptedException {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each install is seen once.
		await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	private static void awaitRetryToast() throws InterruptedException {
		await(() -> ShadowToast.getLatestToast() != null
				&& "下载安装包失败，请重试！".contentEquals(((TextView) ShadowToast.getLatestToast().getView()).getText()));
	}

	@Test
	public void noUpdateReportsTheServersMessage() throws Exception {
		server.offerNoUpdate("up to date");
		check();
		await(() -> result != null);
		assertFalse(result.haveUpdate);
		// The message is a fixed prefix, a newline, then msg: and the server's text. The check
		// request carried version code 12 and the package name.
		assertEquals("\u672a\u68c0\u6d4b\u5230\u65b0\u7248\u672c\uff01\nmsg: up to date", result.message);
		assertEquals("12", server.lastUpdateCheck.get("vc"));
		assertEquals(activity.getPackageName(), server.lastUpdateCheck.get("pack"));
	}

	@Test
	public void aPatchIsDownloadedAppliedAndInstalled() throws Exception {
		// Offers version 13 with a patch and the full APK, with the fifth argument false; the
		// back-key test shows that true makes the update forced.
		server.offerUpdate(13, patch(), new File(work, "new.apk"), "t0k", false, "v2");
		check();
		Dialog dialog = awaitDialog();
		tap(dialog, "更新");
		Intent install = awaitInstall();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File installed = new File(install.getData().getPath());
		// Matching newApk's length and bytes shows the patch was applied to the installed APK.
		assertEquals(newApk.length, installed.length());
		assertArrayEquals(newApk, Files.readAllBytes(installed.toPath()));
		assertTrue(downloaded("v2.patch").exists());
		dialog.dismiss();
		// The callback reports haveUpdate with finished once the dialog is closed.
		await(() -> result != null);
		assertTrue(result.haveUpdate);
		assertEquals("finished", result.message);
	}

	@Test
	public void aFullApkIsDownloadedAndInstalled() throws Exception {
		// A longer file left from an older version is downloaded again.
		downloaded("new.apk").getParentFile().mkdirs();
		// This file is ten bytes longer than the offered APK.
		Files.write(downloaded("new.apk").toPath(), new byte[newApk.length + 10]);
		server.offerUpdate(13, null, new File(work, "new.apk"), "t0k", false, "v2");
		check();
		Dialog dialog = awaitDialog();
		tap(dialog, "更新");
		Intent install = awaitInstall();
		// With no patch, the install points straight at the downloaded APK.
		assertEquals(downloaded("new.apk").getPath(), install.getData().getPath());
		assertArrayEquals(newApk, Files.readAllBytes(downloaded("new.apk").toPath()));

		// A part left from before, and a server that answers its range with the whole file.
		Files.write(downloaded("new.apk").toPath(), Arrays.copyOf(newApk, 1000));
		// The resumed download, whose range the server ignores, must still equal newApk byte for
		// byte. It must not be the first 1000 bytes with the whole file appended.
		server.ignoreRange = true;
		dialog.dismiss();
		check();
		// Waits for the new prompt so the tap does not land on the dismissed one.
		await(() -> ShadowDialog.getLatestDialog() != dialog);
		tap(awaitDialog(), "更新");
		awaitInstall();
		assertArrayEquals(newApk, Files.readAllBytes(downloaded("new.apk").toPath()));
	}

	@Test
	public void backDoesNotCloseAForcedUpdateAndIgnoreClosesTheOther() throws Exception {
		server.offerUpdate(13, null, new File(work, "new.apk"), "t0k", true, "v2");
		check();
		Dialog forced = awaitDialog();
		forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(forced.isShowing());
		assertNull(button(forced.getWindow().getDecorView(), "忽略"));

		server.offerUpdate(13, null, new File(work, "new.apk"), "t0k", false, "v2");
		check();
		await(() -> ShadowDialog.getLatestDialog() != forced);
		Dialog prompt = awaitDialog();
		// Ignoring closes the prompt and still reports finished.
		tap(prompt, "忽略");
		assertFalse(prompt.isShowing());
		await(() -> result != null && "finished".equals(result.message));
	}

	@Test
	public void aFailedPatchOrShortDownloadAsksToRetry() throws Exception {
		File bad = new File(work, "bad.patch");
		// This starts like a bsdiff patch header but is not one, so patching fails after the
		// download.
		Files.write(bad.toPath(), "BSDIFF40 not a patch".getBytes());
		server.offerUpdate(13, bad, new File(work, "new.apk"), "t0k", false, "v2");
		check();
		Dialog dialog = awaitDialog();
		tap(dialog, "更新");
		awaitRetryToast();
		// After the failure the prompt shows 更新 again, and nothing was installed.
		await(() -> button(dialog.getWindow().getDecorView(), "更新") != null);
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);

		File apk = new File(work, "new.apk");
		server.offerUpdate(13, null, apk, "t0k", false, "v2");
		try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
			// The file the server serves is cut to 1000 bytes after the offer is made. The
			// download then comes up short, the retry toast follows, and the partial file on disk
			// keeps 1000 bytes.
			file.setLength(1000);
		}
		// Reset so the second awaitRetryToast waits for a new toast instead of matching the first.
		ShadowToast.reset();
		dialog.dismiss();
		check();
		await(() -> ShadowDialog.getLatestDialog() != dialog);
		tap(awaitDialog(), "更新");
		awaitRetryToast();
		assertEquals(1000, downloaded("new.apk").length());
	}

	@Test
	public void aPatchedFileLongerThanExpectedIsCleared() throws Exception {
		File shortApk = new File(work, "short.apk");
		Files.write(shortApk.toPath(), new byte[1000]);
		// The patch rebuilds the full new APK while the offered APK is 1000 bytes, so the patched
		// result is longer than expected. The SDK then asks to retry and empties the download
		// folder.
		server.offerUpdate(13, patch(), shortApk, "t0k", false, "v2");
		check();
		tap(awaitDialog(), "更新");
		awaitRetryToast();
		await(() -> downloaded("v2.patch").getParentFile().list().length == 0);
	}

	@Test
	public void clearCacheEmptiesTheDownloadFolder() throws Exception {
		File cached = downloaded("old.patch");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[10]);
		Boolean[] cleared = new Boolean[1];
		// The callback gets true and the cached file is gone.
		IXUpdateApi.clearCache(activity, success -> cleared[0] = success);
		await(() -> cleared[0] != null);
		assertTrue(cleared[0]);
		assertFalse(cached.exists());
	}

	@Test
	public void anAppIdNotAbove300000MakesNoRequest() throws Exception {
		// With IXBEVAN_APPID set to 300000 in the meta-data, no request reaches the server and the
		// result reports no update.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putString("IXBEVAN_APPID", "300000");
		server.lastUpdateCheck = null;
		check();
		await(() -> result != null);
		assertFalse(result.haveUpdate);
		assertNull(server.lastUpdateCheck);
	}
}
