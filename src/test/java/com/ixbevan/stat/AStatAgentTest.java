/*
 * Runs the stat SDK end to end inside a Robolectric activity. AStatAgent calls record events,
 * pays, levels, tasks and player data, SessionStore flushes them into an encoded stat file, and
 * uploads go to the local `server`. setUp clears the static managers, the stat file and the
 * uploaded-report list, then waits for the background monitor to open a fresh session. Per-session
 * sections in every report are keyed by GlobalConfig.session.sessionName, which each test reads
 * after setUp. Tests that push the app into the background rely on the After hook to bring it back
 * to the foreground.
 */
package com.ixbevan.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;

import com.unity3d.player.UnityGame;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AStatAgentTest {

	private Activity activity;
	/**
	 * Local endpoint. Its failStat, cutFirstStat and statConfig fields shape the answers to
	 * uploads, and statReports holds, as JSON text, each report it received.
	 */
	private StandInServer server;

	/**
	 * Polls every 20 ms and fails with "timed out" once 15 s have passed. Session start, upload
	 * and file deletion happen off the test thread, so results can only be waited for, not read at
	 * once. A condition that already holds returns without sleeping.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Starts the SDK on a new activity and waits for the session that the monitor starts on it. */
	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// Two tests turn these flags on, so each test starts with them off again. statConfig is
		// the config the server hands back, read later through getConfParameter, where "speed"
		// gives "fast".
		server.failStat = false;
		server.cutFirstStat = false;
		server.statConfig = "{\"speed\":\"fast\"}";
		activity = Robolectric.buildActivity(Activity.class).create().resume().get();
		AStatAgent.init(activity);
		// Ends whatever session init began so the file and managers below can be wiped; the
		// monitor then opens a new session, which the await at the end of this method waits for.
		GlobalConfig.endSession(activity);
		new File(StatUtils.getStatFilePath(activity)).delete();
		// These statics outlive a test in the same JVM, so clearing them keeps one test's entries
		// out of the next report.
		EventManager.events = null;
		TimedEventManager.events = null;
		ActionManager.items = null;
		PlayerManager.player = null;
		// Dropping earlier uploads makes the size() checks in the tests count only this test's
		// reports.
		server.statReports.clear();
		await(() -> !GlobalConfig.session.sessionName.isEmpty());
	}

	@After
	public void foreground() {
		// aSessionEndsInTheBackgroundAndIsUploaded sets the cached importance, which ends
		// sessions; restoring foreground keeps the next test's setUp able to start one.
		UnityGame.setImportance(activity, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
	}

	/**
	 * Flushes memory to the stat file and decodes it. The startsWith check shows the file is
	 * stored encoded rather than as raw JSON.
	 */
	private JSONObject flushedReport() throws Exception {
		SessionStore.flush(activity, false);
		String file = StatUtils.readFile(StatUtils.getStatFilePath(activity));
		assertFalse(file.startsWith("{"));
		return new JSONObject(StatUtils.decode(file));
	}

	/**
	 * Arguments alternate key, value; map("item", "gold") gives {item=gold}. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last key. The result is a HashMap, whose iteration
	 * order the merge test probes.
	 */
	private static Map<String, String> map(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	@Test
	public void initStartsACountedSession() throws Exception {
		// After the single session that setUp waited for, every counter stands at 1 and init has
		// installed CrashHandler as the default handler.
		assertEquals(1, SessionStore.loadLong(activity, "totalSession", 0));
		assertEquals(1, SessionStore.loadLong(activity, "todaySession", 0));
		assertEquals(1, SessionStore.loadLong(activity, "ttf", 0));
		assertEquals("ixbevan", SessionStore.loadString(activity, "initType", ""));
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

		// The next session, on a new day: both daily counts start again at 1.
		for (String day : new String[] { "day", "ttfDay" }) {
			SessionStore.saveString(activity, day, "20000101");
		}
		String first = GlobalConfig.session.sessionName;
		GlobalConfig.endSession(activity);
		// Waiting for a different non-empty name skips the moment where the old name is still set
		// or the name is briefly empty.
		await(() -> !GlobalConfig.session.sessionName.isEmpty() && !first.equals(GlobalConfig.session.sessionName));
		// The total keeps counting to 2, while the two per-day counts restart at 1.
		assertEquals(2, SessionStore.loadLong(activity, "totalSession", 0));
		assertEquals(1, SessionStore.loadLong(activity, "todaySession", 0));
		assertEquals(1, SessionStore.loadLong(activity, "ttf", 0));
	}

	@Test
	public void eventsAndTimedPairsReachTheReport() throws Exception {
		// The monitor's flush waits for this lock: none falls between the calls and the report.
		synchronized (SessionStore.class) {
			AStatAgent.event(activity, "pay", map("item", "gold"));
			// The event call also bumps a stored per-event count, here under payet.
			assertEquals(1, SessionStore.loadLong(activity, "payet", 0));
			// The begin keeps car=red; the end's track is joined after the begin's as "a,b". The 5
			// ms sleep is what makes duration at least 5.
			AStatAgent.eventBegin(activity, "race", map("car", "red", "track", "a"));
			Thread.sleep(5);
			AStatAgent.eventEnd(activity, "race", map("track", "b"));
			// An end with no matching begin adds nothing, which is why the list holds exactly 2
			// entries.
			AStatAgent.eventEnd(activity, "never-begun", null);

			JSONArray events = flushedReport().getJSONObject("event").getJSONArray(GlobalConfig.session.sessionName);
			assertEquals(2, events.length());
			assertEquals("gold", events.getJSONObject(0).getJSONObject("params").getString("item"));
			JSONObject race = events.getJSONObject(1);
			assertEquals("end", race.getString("type"));
			assertTrue(race.getLong("duration") >= 5);
			assertEquals("red", race.getJSONObject("params").getString("car"));
			assertEquals("a,b", race.getJSONObject("params").getString("track"));
		}
	}

	@Test
	public void paysUsesBuysPlayerLevelsAndTasksLandUnderTheSession() throws Exception {
		synchronized (SessionStore.class) {
			// The cash form of pay stores cashType and coin.
			AStatAgent.pay(600, "CNY", 60, 2);
			// The props form stores props and rank but no coin key.
			AStatAgent.pay(100, 1, "car", 3, "L2", "gold");
			AStatAgent.use("nitro", 2, 30);
			AStatAgent.buy("tyre", "part", 4, "coin", 40);
			// The short buy form stores the method and leaves coin out.
			AStatAgent.buy("wing", 1, "gift");
			// GENDER_FEMALE reaches the report as 2, and role() appends to the player's role
			// array.
			AStatAgent.player("p1", "Ann", 20, AStatAgent.GENDER_FEMALE, "web", "pro", "s1", "c");
			AStatAgent.role("driver");
			AStatAgent.startLevel("L1");
			AStatAgent.finishLevel("L1");
			// failLevel on a level never started adds no entry, so the single entry is the
			// finished L1 with type 2.
			AStatAgent.failLevel("L9", "never started");
			AStatAgent.startTask("T1", "daily");
			// The failed task gets type 3, takes its value from startTask and its comment from
			// failTask.
			AStatAgent.failTask("T1", "crashed");

			JSONObject report = flushedReport();
			String session = GlobalConfig.session.sessionName;
			JSONArray pays = report.getJSONObject("pay").getJSONArray(session);
			assertEquals("CNY", pays.getJSONObject(0).getString("cashType"));
			assertEquals(60, pays.getJSONObject(0).getInt("coin"));
			assertEquals("car", pays.getJSONObject(1).getString("props"));
			assertEquals("gold", pays.getJSONObject(1).getString("rank"));
			assertFalse(pays.getJSONObject(1).has("coin"));
			assertEquals(30, report.getJSONObject("use").getJSONArray(session).getJSONObject(0).getInt("coin"));
			JSONArray buys = report.getJSONObject("buy").getJSONArray(session);
			assertEquals("coin", buys.getJSONObject(0).getString("coinType"));
			assertEquals("gift", buys.getJSONObject(1).getString("method"));
			assertFalse(buys.getJSONObject(1).has("coin"));
			JSONObject player = report.getJSONObject("player");
			assertEquals("p1", player.getString("id"));
			assertEquals("driver", player.getJSONArray("role").getString(0));
			assertEquals(2, player.getInt("gender"));
			JSONArray levels = report.getJSONObject("level").getJSONArray(session);
			assertEquals(1, levels.length());
			assertEquals(2, levels.getJSONObject(0).getInt("type"));
			assertTrue(levels.getJSONObject(0).getLong("duration") >= 0);
			JSONObject task = report.getJSONObject("task").getJSONArray(session).getJSONObject(0);
			assertEquals(3, task.getInt("type"));
			assertEquals("daily", task.getString("value"));
			assertEquals("crashed", task.getString("comment"));
			assertEquals(1, SessionStore.loadLong(activity, "paytimes", 0));
		}
	}

	@Test
	public void flushMergesSavedSessionsAndHoldsBackOpenBegins() throws Exception {
		// With nothing in memory, a saved session listed before the current one keeps its entries. The
		// snapshot fills its map in the file's order, as the probe here does.
		String session = GlobalConfig.session.sessionName;
		// Tries S0, S1, … until a two-key HashMap iterates the candidate before the current
		// session name. For example, if S0 would come second, the loop moves on to S1.
		String other = "S0";
		for (int i = 1; ; i++) {
			if (map(other, "", session, "").keySet().iterator().next().equals(other)) {
				break;
			}
			other = "S" + i;
		}
		String[] sections = { "pay", "event", "level", "task", "buy", "use" };
		JSONObject sectioned = new JSONObject();
		for (String section : sections) {
			// Every section gets one empty entry under each name, written encoded just as the SDK
			// writes its own file.
			sectioned.put(section, new JSONObject("{\"" + other + "\":[{}],\"" + session + "\":[{}]}"));
		}
		StatUtils.writeFile(StatUtils.getStatFilePath(activity), StatUtils.encode(sectioned.toString()));
		PlayerManager.changed = true;
		JSONObject merged = flushedReport();
		for (String section : sections) {
			// Each section still carries the other session's entry after the flush.
			assertTrue(section, merged.getJSONObject(section).has(other));
		}

		// A saved terminate entry for S0 and one old event under S0, standing for a session from
		// before this run.
		String saved = "{\"terminate\":[{\"sessionName\":\"S0\",\"startTime\":1,\"timeSpent\":9,\"count\":1}],"
				+ "\"event\":{\"S0\":[{\"name\":\"old\",\"startTime\":1}]}}";
		StatUtils.writeFile(StatUtils.getStatFilePath(activity), StatUtils.encode(saved));
		// The begin is left open on purpose: the flush below must keep it out of the current list.
		AStatAgent.eventBegin(activity, "open", null);
		AStatAgent.event(activity, "done", null);
		AStatAgent.setChannel(activity, "store9");

		JSONObject report = flushedReport();
		assertEquals("S0", report.getJSONArray("terminate").getJSONObject(0).getString("sessionName"));
		assertEquals("old", report.getJSONObject("event").getJSONArray("S0").getJSONObject(0).getString("name"));
		JSONArray current = report.getJSONObject("event").getJSONArray(GlobalConfig.session.sessionName);
		// Only "done" is in the current session, so the open begin was held back while the saved
		// S0 data was kept.
		assertEquals(1, current.length());
		assertEquals("done", current.getJSONObject(0).getString("name"));
		JSONObject header = report.getJSONObject("header");
		assertEquals("300123", header.getString("appId"));
		assertEquals(1, header.getInt("totalSession"));
		assertEquals(1, header.getInt("sessionNum"));

		// Exit uploads the report. It carries the saved S0 terminate plus one more, includes the
		// "open" event held back earlier, and reports the channel in the header.
		AStatAgent.OnExit();
		await(() -> server.statReports.size() == 1);
		JSONObject sent = new JSONObject(server.statReports.get(0));
		assertEquals(2, sent.getJSONArray("terminate").length());
		assertTrue(sent.getJSONObject("event").toString().contains("\"open\""));
		assertEquals("store9", sent.getJSONObject("header").getString("channel"));
	}

	@Test
	public void aCutOffAnswerIsSentAgainToTheRetryUrl() throws Exception {
		// The server cuts off its first answer, so two reports arrive: the first and the resend.
		server.cutFirstStat = true;
		AStatAgent.event(activity, "lap", null);
		AStatAgent.OnExit();
		await(() -> server.statReports.size() == 2);
		// After the resend succeeds the stat file is deleted, and the config from the answer is
		// stored, so "speed" reads "fast" instead of the default.
		await(() -> !new File(StatUtils.getStatFilePath(activity)).exists());
		assertEquals("fast", AStatAgent.getConfParameter(activity, "speed", "slow"));
	}

	@Test
	public void aSessionEndsInTheBackgroundAndIsUploaded() throws Exception {
		String session = GlobalConfig.session.sessionName;
		AStatAgent.event(activity, "lap", null);
		// Backgrounds the app only once GlobalConfig.lastSession names the running session.
		await(() -> session.equals(GlobalConfig.lastSession));
		// Cached importance ends the session and triggers an upload without any exit call.
		UnityGame.setImportance(activity, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		await(() -> server.statReports.size() == 1);
		JSONObject sent = new JSONObject(server.statReports.get(0));
		JSONObject ended = sent.getJSONArray("terminate").getJSONObject(0);
		assertEquals(session, ended.getString("sessionName"));
		assertEquals(session, ended.getJSONArray("activities").getJSONObject(0).getString("name"));
		assertEquals("lap", sent.getJSONObject("event").getJSONArray(session).getJSONObject(0).getString("name"));
		// A successful upload removes the file. A key the server sent returns its value, and an
		// absent key returns the caller's default.
		await(() -> !new File(StatUtils.getStatFilePath(activity)).exists());
		assertEquals("fast", AStatAgent.getConfParameter(activity, "speed", "slow"));
		assertEquals("slow", AStatAgent.getConfParameter(activity, "absent", "slow"));

		// Returning to the foreground opens a session under a new name.
		UnityGame.setImportance(activity, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		await(() -> !GlobalConfig.session.sessionName.isEmpty());
		assertNotEquals(session, GlobalConfig.session.sessionName);
		// With uploads failing, the exit upload leaves the stat file in place and statReports
		// still holds only the first report. The 1.5 s sleep gives the failed attempt time to
		// finish before the checks.
		server.failStat = true;
		AStatAgent.OnExit(10);
		await(() -> GlobalConfig.session.sessionName.isEmpty() || !GlobalConfig.session.sessionName.equals(session));
		Thread.sleep(1500);
		assertTrue(new File(StatUtils.getStatFilePath(activity)).exists());
		assertEquals(1, server.statReports.size());
	}

	@Test
	public void anUncaughtExceptionReachesTheNextReportAndThePreviousHandler() throws Exception {
		Throwable[] passedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// A recording handler becomes the default before CrashHandler is built, so the assert
		// below shows the crash is passed on to it.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);
		try {
			RuntimeException crash = new RuntimeException("engine blew up");
			new CrashHandler(activity).uncaughtException(Thread.currentThread(), crash);
			assertEquals(crash, passedOn[0]);
		} finally {
			// Restored in finally so a failed assert cannot leave the recorder installed for later
			// tests.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		// The trace is written to the crash log file and then appears in the next flushed report's
		// exception section under the current session.
		assertTrue(StatUtils.readFile(StatUtils.getCrashLogPath(activity)).contains("engine blew up"));
		AStatAgent.event(activity, "after", null);
		JSONObject exception = flushedReport().getJSONObject("exception");
		assertTrue(exception.getString(GlobalConfig.session.sessionName).contains("engine blew up"));

		// After a restart the handler that init installs finds the trace in the crash file.
		ReflectionHelpers.setStaticField(CrashHandler.class, "crashLogPath", "");
		new CrashHandler(activity);
		AStatAgent.event(activity, "restarted", null);
		exception = flushedReport().getJSONObject("exception");
		assertTrue(exception.getString(GlobalConfig.session.sessionName).contains("engine blew up"));
	}

	@Test
	public void partnerSettersRefuseAWrongKey() throws Exception {
		// Partner setters accept only this key. With any other key the boolean ones return false
		// and nothing is stored, which the empty loads below show.
		String key = StatUtils.getKeyName();
		assertFalse(AStatAgent.setQid(activity, "q1", "wrong"));
		assertEquals("", AStatAgent.getQid(activity, "wrong"));
		assertFalse(AStatAgent.setpaySdkInfo(activity, "2.0", "7", "appX", "wrong"));
		AStatAgent.setPushSdkInfo(activity, "3.0", "wrong");
		AStatAgent.setEngineType(activity, "unity", "wrong");
		assertFalse(AStatAgent.setInitType(activity, "pay", "wrong"));
		assertEquals("", SessionStore.loadString(activity, "pushVersion", ""));
		assertEquals("", SessionStore.loadString(activity, "engine", ""));

		try {
			// With the right key every value is stored and reaches the flushed header.
			assertTrue(AStatAgent.setQid(activity, "q1", key));
			assertEquals("q1", AStatAgent.getQid(activity, key));
			assertTrue(AStatAgent.setpaySdkInfo(activity, "2.0", "7", "appX", key));
			AStatAgent.setPushSdkInfo(activity, "3.0", key);
			AStatAgent.setEngineType(activity, "unity", key);
			assertTrue(AStatAgent.setInitType(activity, "pay", key));
			assertEquals("pay", SessionStore.loadString(activity, "initType", ""));
			AStatAgent.event(activity, "x", null);
			JSONObject header = flushedReport().getJSONObject("header");
			assertEquals("7", header.getString("channType"));
			assertEquals("appX", header.getString("appId"));
			assertEquals("2.0", header.getString("payVersion"));
			assertEquals("3.0", header.getString("pushVersion"));
			assertEquals("unity", header.getString("engine"));
			assertEquals("q1", header.getString("qid"));
		} finally {
			// GlobalConfig fields are static, so they are reset here, and initType goes back to
			// its default, to keep these values out of later tests' headers.
			GlobalConfig.qid = GlobalConfig.payVersion = GlobalConfig.channelType = "";
			GlobalConfig.pushVersion = GlobalConfig.appId = GlobalConfig.sTag = "";
			GlobalConfig.initType = "ixbevan";
		}
	}
}
