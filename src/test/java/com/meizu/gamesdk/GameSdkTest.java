package com.meizu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.meizu.gamesdk.update.model.UpdateInfo;
import com.meizu.gamesdk.upgrade.UpgradeDialog;
import com.meizu.gamesdk.upgrade.UpgradeListener;
import com.meizu.gamesdk.utils.net.Downloader;
import com.meizu.gamesdk.utils.net.ServerErrorException;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {

	@Test
	public void theUpgradeDialogShowsTheNewVersionAndReportsTheAnswer() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		UpdateInfo info = new UpdateInfo();
		info.mVersionDesc = "<b>2.0</b>: faster cars";
		List<String> answers = new ArrayList<String>();
		UpgradeDialog upgrade = new UpgradeDialog(activity, info);
		upgrade.setListener(new UpgradeListener() {
			public void onConfirm() {
				answers.add("confirm");
			}

			public void onCancel() {
				answers.add("cancel");
			}
		});
		upgrade.show();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("2.0: faster cars", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		upgrade.show();
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[confirm, cancel]", answers.toString());
	}

	@Test
	public void downloaderWritesA200AnswerRefusesOthersAndFailsAShortBody() throws Exception {
		byte[] content = new byte[20000];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) ('a' + i % 26);
		}
		StandInServer.start().answer("/meizu/pack.bin", new String(content, StandardCharsets.US_ASCII));
		File target = new File(Files.createTempDirectory("dl").toFile(), "sub/pack.bin");
		Downloader downloader = new Downloader("http://localhost/meizu/pack.bin", target.getPath());
		List<Integer> progress = new ArrayList<Integer>();
		downloader.setProgressListener(progress::add);
		assertTrue(downloader.download());
		assertEquals(new String(content, StandardCharsets.US_ASCII), Files.readString(target.toPath()));
		assertEquals(100, (int) progress.get(progress.size() - 1));

		try {
			new Downloader("http://localhost/meizu/missing.bin", target.getPath()).download();
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof ServerErrorException);
			assertTrue(e.getMessage().contains("no answer"));
		}

		try (ServerSocket shortServer = new ServerSocket(0)) {
			Thread answer = new Thread(() -> {
				try (Socket socket = shortServer.accept(); OutputStream out = socket.getOutputStream()) {
					socket.getInputStream().read(new byte[4096]);
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: 1000\r\n"
							+ "Connection: close\r\n\r\nonly this").getBytes(StandardCharsets.US_ASCII));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			answer.start();
			assertFalse(new Downloader("http://localhost:" + shortServer.getLocalPort() + "/short", target.getPath())
					.download());
			answer.join();
		}
	}
}
