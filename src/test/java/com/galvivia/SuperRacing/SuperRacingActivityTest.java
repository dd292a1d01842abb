/*
 * Runs SuperRacingActivity under Robolectric and drives it with command lines through
 * UnityGame.run. It checks the returned values, the messages recorded in UnityPlayer.sent,
 * dialogs, logs, and the static state of the pay and stat SDKs. Each test starts with a
 * StandInServer holding two parameter answers, an emptied message list and a launched game.
 * Afterwards the pay SDKs are set back to failure codes.
 */
package com.galvivia.SuperRacing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.galvivia.ptparams.PTConfig;
import com.galvivia.ptparams.manager.PTConfigImpl;
import com.galvivia.ptparams.util.PTNetworkUtils;
import com.ixbevan.stat.Event;
import com.ixbevan.stat.EventManager;
import com.ixbevan.stat.SessionStore;
import com.meizu.gamesdk.offline.core.MzGameCenterPlatform;
import com.umeng.fb.FeedbackActivity;
import com.unicom.dcLoader.Utils;
import com.unity3d.player.UnityGame;
import com.unity3d.player.UnityPlayer;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SuperRacingActivityTest {

	/**
	 * Names the game object Main and the success, fail and cancel methods that payment results are
	 * sent to.
	 */
	private static final String INIT = "init {\"UNITY_GAMEOBJECT\":\"Main\",\"UNITY_PAYSUCCESS\":\"OnPaySuccess\","
			+ "\"UNITY_PAYFAIL\":\"OnPayFail\",\"UNITY_PAYCANCEL\":\"OnPayCancel\"}";

	private ActivityController<SuperRacingActivity> game;
	private SuperRacingActivity activity;

	@Before
	public void start() throws Exception {
		// The answers are registered before the game starts, because the online-parameters test
		// expects the fetch made at launch to find laps 5 and ads on.
		StandInServer server = StandInServer.start();
		server.answer("/c1/params/1001", "{\"laps\":\"5\"}");
		server.answer("/config/5a1b2c3d4e5f60718293a4b5", "{\"ads\":\"on\"}");
		UnityPlayer.sent.clear();
		// The game starts with this subscriber id, which getCarrierType maps to cu.
		game = UnityGame.start("460011234567890");
		activity = game.get();
	}

	@After
	public void unpaid() {
		// These are the failure codes. With them, the first round in
		// paymentsAnswerUnityUnderTheNamesInitSet sends OnPayFail for all four payments.
		Utils.getInstances().setPayResult(2);
		EgamePay.setPayResult(EgamePay.FAILED);
		GameInterface.setBillingResult(2);
		MzGameCenterPlatform.setPayCode(5);
	}

	private Object call(String line) throws Exception {
		return UnityGame.run(activity, line);
	}

	/**
	 * Drains the recorded messages as object.method strings, so each call sees only what arrived
	 * since the previous call.
	 */
	private List<String> sent() {
		List<String> sent = new ArrayList<String>();
		for (String[] message : UnityPlayer.sent) {
			sent.add(message[0] + "." + message[1]);
		}
		UnityPlayer.sent.clear();
		return sent;
	}

	@Test
	public void initNamesTheUnityTargetsAndKeepsThoseSetBeforeABadKey() throws Exception {
		call("payByCU 001");
		assertEquals("[.]", sent().toString());
		call(INIT);
		call("payByCU 001");
		assertEquals("[Main.OnPayFail]", sent().toString());
		// A later init changes only the keys it gives, and an unparsable one changes nothing. So
		// the object becomes Other while the fail method stays OnPayFail.
		call("init {\"UNITY_GAMEOBJECT\":\"Other\",\"UNITY_PAYSUCCESS\":\"Paid\"}");
		call("init not json");
		call("payByCU 001");
		assertEquals("[Other.OnPayFail]", sent().toString());
	}

	@Test
	public void getCarrierTypeReadsTheSim() throws Exception {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Each pair is a subscriber id and its expected carrier: 46001 gives cu, 46003 gives ct,
		// 46002 and 46000 give migu, and an empty or other prefix gives none.
		String[][] sims = { { "460011234567890", "cu" }, { "460031234567890", "ct" }, { "460021234567890", "migu" },
				{ "460001234567890", "migu" }, { "", "none" }, { "310260000000000", "none" } };
		for (String[] sim : sims) {
			shadowOf(tm).setSubscriberId(sim[0]);
			assertEquals(sim[1], call("getCarrierType"));
		}
	}

	@Test
	public void paymentsAnswerUnityUnderTheNamesInitSet() throws Exception {
		call(INIT);
		// Each pay command returns 0 here; the outcome reaches Unity only as a message.
		String[] pays = { "payByCU 001", "payByCT gold", "payByMigu 002", "pay p1 600 gold Gold http://n u7" };
		for (String pay : pays) {
			assertEquals(0, call(pay));
		}
		// These are the success codes for the four SDKs, in the same order as pays; the codes set
		// below are the cancel codes.
		Utils.getInstances().setPayResult(1);
		EgamePay.setPayResult(EgamePay.PAID);
		GameInterface.setBillingResult(1);
		MzGameCenterPlatform.setPayCode(0);
		for (String pay : pays) {
			call(pay);
		}
		Utils.getInstances().setPayResult(3);
		EgamePay.setPayResult(EgamePay.CANCELLED);
		GameInterface.setBillingResult(3);
		MzGameCenterPlatform.setPayCode(2);
		for (String pay : pays) {
			call(pay);
		}
		assertEquals("[Main.OnPayFail, Main.OnPayFail, Main.OnPayFail, Main.OnPayFail, "
				+ "Main.OnPaySuccess, Main.OnPaySuccess, Main.OnPaySuccess, Main.OnPaySuccess, "
				+ "Main.OnPayCancel, Main.OnPayCancel, Main.OnPayCancel, Main.OnPayCancel]", sent().toString());
		// The last pay command's price, 600, becomes amount 6.0, which is the price divided by
		// 100.
		assertEquals("6.0", MzGameCenterPlatform.lastPayInfo.getString("amount"));
	}

	@Test
	public void networkCallsFollowTheDevicesNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// With Wi-Fi connected and active, both checks are true. With mobile active and Wi-Fi
		// cleared, only isNetworkAvailable is true. With no active network, both are false.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertEquals(true, call("isNetworkAvailable"));
		assertEquals(true, call("isWifiAvailable"));
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		assertEquals(true, call("isNetworkAvailable"));
		assertEquals(false, call("isWifiAvailable"));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(false, call("isNetworkAvailable"));
		assertEquals(false, call("isWifiAvailable"));
	}

	@Test
	public void exitGameAsksAndExitsOnlyOnConfirm() throws Exception {
		call("exitGame");
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		// Cancelling dismisses the dialog and leaves the activity running.
		call("tap 取消");
		assertFalse(activity.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		call("exitGame");
		SecurityManager before = System.getSecurityManager();
		// This security manager allows every permission but turns System.exit into a
		// SecurityException. That lets the test survive the exit and read the exit status from the
		// message; finally restores the previous manager.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			call("tap 确定");
			fail("the game did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The confirm path also finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void versionAndChannelComeFromTheManifest() throws Exception {
		assertEquals("meizu", call("getChannel"));
		assertEquals("12", call("vc"));
		assertEquals("1.2.0", call("vn"));
	}

	@Test
	public void sendYunFanReachesTheStatSdk() throws Exception {
		// The stat SDK's flush, which saves and prunes the list, waits while the test holds its lock.
		synchronized (SessionStore.class) {
			EventManager.events = null;
			assertEquals("01OK", call("sendYunFan 0 a 1"));
			assertEquals("begin", ((Event) EventManager.events.get(0)).type);
			assertEquals("01OK", call("sendYunFan 1 a 1"));
			assertEquals("end", ((Event) EventManager.events.get(0)).type);
			// Type 3 builds an event named e3 whose parameters pair the comma-separated names with
			// the values by position, so track gets a.
			assertEquals("01OK", call("sendYunFan 3 car,track red,a"));
			Event e3 = (Event) EventManager.events.get(1);
			assertEquals("e3", e3.name);
			assertEquals("a", e3.params.get("track"));
			// sendYunFan2 answers 02OK and stores its last argument under its second one, here
			// time 61.
			assertEquals("02OK", call("sendYunFan2 lap time 61"));
			assertEquals("61", ((Event) EventManager.events.get(2)).params.get("time"));
		}
		try {
			// Outside the lock, a non-numeric type throws NumberFormatException back to the
			// caller.
			call("sendYunFan x a 1");
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void onlineParametersFetchedAtStartReachUnity() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// An empty switch value, or the default 0 for laps, means the fetched values have not
		// arrived yet. The loop waits up to 10 s.
		while (("".equals(call("getSwitchValue ads")) || "0".equals(call("getParams laps 0")))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals("on", call("getSwitchValue ads"));
		assertEquals("5", call("getParams laps 0"));
		assertEquals("7", call("getParams absent 7"));

		// The fetch that succeeded stopped its timer. Without a network, a second start adds no
		// fetch beside the one that waits for it.
		PTConfigImpl pt = PTConfigImpl.INSTANCE;
		while (ReflectionHelpers.getField(pt, "timer") != null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertNull(ReflectionHelpers.getField(pt, "timer"));
		// Takes the ConnectivityManager that PTNetworkUtils holds, so that clearing its active
		// network leaves the fetch without a network.
		ConnectivityManager cm = ReflectionHelpers.getField(PTNetworkUtils.instance(activity), "mConnManager");
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowLog.clear();
		try {
			// Two inits with no network log PT init once within 300 ms.
			PTConfig.init(activity);
			PTConfig.init(activity);
			Thread.sleep(300);
			int runs = 0;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PTConfigImpl")) {
				runs += "PT init".equals(item.msg) ? 1 : 0;
			}
			assertEquals(1, runs);
		} finally {
			((Timer) ReflectionHelpers.getField(pt, "timer")).cancel();
			// Together with the cancel above, this clears the waiting fetch's timer; the saved
			// network info is then restored.
			ReflectionHelpers.setField(pt, "timer", null);
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}

	@Test
	public void theMeizuChannelHasNoMoreGamesAndFeedbackOpens() throws Exception {
		// The meizu channel reports no more games. moreGame and pauseGame are only called, with
		// nothing asserted.
		assertEquals(false, call("hasMoreGame"));
		call("moreGame");
		call("pauseGame");
		UnityGame.opened = null;
		call("startFeedback");
		assertTrue(UnityGame.opened instanceof FeedbackActivity);
	}

	@Test
	public void lifecycleHooksReachTheChannel() throws Exception {
		ShadowLog.clear();
		// Stop sends nothing to the channel, so the sgi log holds only pause and destroy.
		game.pause().stop().destroy();
		List<String> channel = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sgi")) {
			channel.add(item.msg);
		}
		assertEquals("[onActivityPause, onActivityDestroy]", channel.toString());
	}
}
