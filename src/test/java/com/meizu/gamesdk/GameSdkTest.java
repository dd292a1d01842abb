/*
 * Tests three parts of the SDK under Robolectric, each against a real local endpoint. The upgrade
 * dialog is shown on a built Activity, and its answers go to an UpgradeListener. The Downloader
 * fetches from StandInServer and from a raw ServerSocket that sends a short body.
 * TrustAllSSLSocketFactory layers TLS over connected sockets to a server whose localhost
 * certificate keytool generates.
 */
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
import com.meizu.gamesdk.utils.net.TrustAllSSLSocketFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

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
		// The description holds HTML, but the expected text has no <b> tags, so the message must
		// be the rendered text rather than the raw string.
		assertEquals("2.0: faster cars", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted, so the confirm answer is recorded
		// before the dialog is shown again.
		shadowOf(Looper.getMainLooper()).idle();
		upgrade.show();
		// Cancelling the dialog, rather than pressing a button, must still reach onCancel; the
		// final list expects exactly one report per answer, confirm first.
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[confirm, cancel]", answers.toString());
	}

	@Test
	public void downloaderWritesA200AnswerRefusesOthersAndFailsAShortBody() throws Exception {
		// The bytes cycle from a to z, so i = 27 gives 'b'. Being ASCII, they pass unchanged
		// through the String and StandInServer's UTF-8 encoding.
		byte[] content = new byte[20000];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) ('a' + i % 26);
		}
		StandInServer.start().answer("/meizu/pack.bin", new String(content, StandardCharsets.US_ASCII));
		// The folder sub does not exist yet, so a successful download means the Downloader creates
		// the target's parent folders.
		File target = new File(Files.createTempDirectory("dl").toFile(), "sub/pack.bin");
		Downloader downloader = new Downloader("http://localhost/meizu/pack.bin", target.getPath());
		List<Integer> progress = new ArrayList<Integer>();
		downloader.setProgressListener(progress::add);
		assertTrue(downloader.download());
		assertEquals(new String(content, StandardCharsets.US_ASCII), Files.readString(target.toPath()));
		assertEquals(100, (int) progress.get(progress.size() - 1));

		try {
			// For an unknown path, StandInServer answers 404 with the body "no answer for" plus
			// the path; the test expects that text in the exception message.
			new Downloader("http://localhost/meizu/missing.bin", target.getPath()).download();
			// fail throws an AssertionError, which is an Error, so the catch below does not
			// swallow it.
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof ServerErrorException);
			assertTrue(e.getMessage().contains("no answer"));
		}

		try (ServerSocket shortServer = new ServerSocket(0)) {
			Thread answer = new Thread(() -> {
				try (Socket socket = shortServer.accept(); OutputStream out = socket.getOutputStream()) {
					socket.getInputStream().read(new byte[4096]);
					// The headers promise 1000 bytes, but only 9 follow before the connection
					// closes, so download must report false rather than throw.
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

	@Test
	public void aLayeredSocketChecksTheHostNameOfTheCertificate() throws Exception {
		File store = new File(Files.createTempDirectory("tls").toFile(), "localhost.p12");
		// waitFor blocks until keytool has written the PKCS12 file with an EC key whose CN and SAN
		// are both localhost.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "localhost",
				"-keyalg", "EC", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-keystore", store.getPath(),
				"-storetype", "PKCS12", "-storepass", "secret").inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "secret".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "secret".toCharArray());
		SSLContext serverContext = SSLContext.getInstance("TLS");
		// The server presents the generated key; client authentication is off by default, so it
		// asks the client for no certificate.
		serverContext.init(keyManagers.getKeyManagers(), null, null);
		// The certificate is one that the device trusts, for localhost only.
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		try (SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket(0)) {
			Thread answer = new Thread(() -> {
				for (int i = 0; i < 2; i++) {
					try (SSLSocket socket = (SSLSocket) server.accept()) {
						socket.startHandshake();
						// The read blocks until the client sends or closes, which keeps each
						// connection open through the handshake.
						socket.getInputStream().read();
					} catch (Exception e) {
						// the client gave up on this connection
					}
				}
			});
			answer.start();
			KeyStore empty = KeyStore.getInstance(KeyStore.getDefaultType());
			empty.load(null, null);
			// The factory is built over an empty KeyStore that holds no certificate for this
			// server.
			TrustAllSSLSocketFactory factory = new TrustAllSSLSocketFactory(empty);
			// The layered path, as through a proxy's tunnel: the socket is already connected.
			factory.createSocket(new Socket("localhost", server.getLocalPort()), "localhost", server.getLocalPort(), true)
					.close();
			try {
				// This is the same server, but other.example does not match the certificate's only
				// name, localhost, so an SSLException must follow.
				factory.createSocket(new Socket("localhost", server.getLocalPort()), "other.example", server.getLocalPort(),
						true);
				fail();
			} catch (SSLException expected) {
			}
			// Waits for the server thread to handle both connections before the properties are
			// cleared.
			answer.join();
		} finally {
			// Clearing the trust store properties keeps them from reaching other tests in this
			// JVM.
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			System.clearProperty("javax.net.ssl.trustStoreType");
		}
	}
}
