/*
 * Loads an example plugin APK into a Robolectric host application and checks what the host does
 * with it. It checks package info, native library extraction and the plugin class loader. It
 * checks intent and component resolution and the hooked package manager, which answers for the
 * plugin and forwards the rest. It also checks a system-service hook, the rewrite of proxy launch
 * messages, plugin view inflation and component-name ordering. Before each test the process-wide
 * singletons are cleared, the instrumentation, handler-callback and package-context hooks are
 * installed, and the APK is loaded. After each test the device's package manager is put back.
 */
package com.meizu.atlas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ParceledListSlice;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.ServiceManager;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.android.internal.telephony.IPhoneSubInfo;

import com.meizu.atlas.comparator.ComponentNameComparator;
import com.meizu.atlas.hook.ActivityThreadHelper;
import com.meizu.atlas.hook.HandlerCallbackInstaller;
import com.meizu.atlas.hook.PluginInstrumentation;
import com.meizu.atlas.layout.ViewInflaterFactory;
import com.meizu.atlas.loader.PluginClassLoader;
import com.meizu.atlas.reflect.ReflectionHelper;
import com.meizu.atlas.server.BaseHook;
import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.handle.packagemanager.PackageManagerHookHandle;
import com.meizu.atlas.server.hooks.PackageContextHelper;
import com.meizu.atlas.server.hooks.PhoneSubInfoHook;
import com.meizu.atlas.server.plugin.NativeLibExtractor;
import com.meizu.atlas.server.plugin.PluginManager;
import com.meizu.atlas.server.plugin.PluginPackageInfo;
import com.meizu.example.plugin.PluginActivity;
import com.meizu.example.plugin.PluginReceiver;
import com.meizu.example.plugin.PluginView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PluginHostTest {

	private static final String PLUGIN = "com.meizu.example.plugin";
	/**
	 * Absolute path, because the tests compare it with the sourceDir values the loader stores.
	 */
	private static final String APK = new File("target/plugin.apk").getAbsolutePath();

	private Application host;
	private PluginPackageInfo plugin;
	/**
	 * Loading hooks replaces ActivityThread.sPackageManager, so the original is kept here for the
	 * After hook to restore.
	 */
	private Object packageManager;

	/** A caller's start on a new host: the process-wide singletons start again with it. */
	@Before
	public void loadPlugin() {
		// Clearing the singletons makes each install below build against this test's application
		// rather than one left by an earlier test.
		ReflectionHelpers.setStaticField(PluginManager.class, "instance", null);
		ReflectionHelpers.setStaticField(ActivityThreadHelper.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(PluginInstrumentation.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(PackageContextHelper.class, "instance", null);
		host = RuntimeEnvironment.getApplication();
		packageManager = ReflectionHelpers.getStaticField(ActivityThread.class, "sPackageManager");
		PluginInstrumentation.install(host);
		HandlerCallbackInstaller.install();
		PackageContextHelper.installHook(host);
		// Saved before the load because loadPlugin changes the thread's context class loader.
		ClassLoader hostLoader = Thread.currentThread().getContextClassLoader();
		plugin = PluginManager.loadPlugin(host, APK);
		// Runs whatever the load posted to the main thread, such as the work the receiver test
		// below depends on.
		shadowOf(Looper.getMainLooper()).idle();
		// The plugin's LoadedApk made its class loader the thread's context loader, as on a
		// device; on the JVM a DexClassLoader serves no resources, so the host's comes back.
		Thread.currentThread().setContextClassLoader(hostLoader);
	}

	/** The package manager that the test classes after this one see is the device's again. */
	@After
	public void unhookPackageManager() {
		ReflectionHelpers.setStaticField(ActivityThread.class, "sPackageManager", packageManager);
	}

	@Test
	public void loadPluginPreparesThePluginToRunInTheHost() throws Exception {
		assertEquals(PLUGIN, plugin.getPackageName());
		assertEquals("3.0", plugin.packageInfo.versionName);
		// The plugin's data directory is the host's data directory with the plugin package name
		// appended, and its uid is the host process's own.
		assertEquals(host.getApplicationInfo().dataDir + "/" + PLUGIN, plugin.packageInfo.applicationInfo.dataDir);
		assertEquals(APK, plugin.packageInfo.activities[0].applicationInfo.sourceDir);
		assertEquals(Process.myUid(), plugin.packageInfo.applicationInfo.uid);
		try (ZipFile apk = new ZipFile(APK)) {
			// The extracted library must equal the APK entry for the current Build.CPU_ABI byte
			// for byte.
			byte[] forThisAbi = apk.getInputStream(apk.getEntry("lib/" + Build.CPU_ABI + "/libplugin.so")).readAllBytes();
			assertArrayEquals(forThisAbi, Files.readAllBytes(new File(plugin.getNativeLibDir(), "libplugin.so").toPath()));
		}
		assertTrue(plugin.classLoader instanceof PluginClassLoader);
		// The plugin class loader is also set as the LoadedApk's mClassLoader, so classes loaded
		// through that LoadedApk come from the plugin.
		assertSame(plugin.classLoader, ReflectionHelper.on(plugin.loadedApk).getFieldValue("mClassLoader"));
		assertEquals(PLUGIN, plugin.parser.getPackageName());
		assertEquals("com.meizu.example.plugin.PluginApplication", plugin.application.getClass().getName());
		// A broadcast sent through the host reaches the plugin's receiver, raising its count by
		// exactly one.
		int received = PluginReceiver.received;
		host.sendBroadcast(new Intent("com.meizu.example.plugin.PING"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(received + 1, PluginReceiver.received);

		// Loading the same path again returns the cached instance, while a missing file throws
		// InvalidParameterException.
		assertSame(plugin, PluginManager.loadPlugin(host, APK));
		try {
			PluginManager.loadPlugin(host, APK + ".missing");
			fail();
		} catch (InvalidParameterException expected) {
		}

		// An older arm device takes the plain armeabi copy, which sorts after the v7a one.
		File abiApk = new File(Files.createTempDirectory("abi").toFile(), "abi.apk");
		// Each library's content is its ABI name, so the extracted bytes show which copy was
		// chosen; v7a is written first.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(abiApk))) {
			for (String abi : new String[] { "armeabi-v7a", "armeabi" }) {
				zip.putNextEntry(new ZipEntry("lib/" + abi + "/libabi.so"));
				zip.write(abi.getBytes());
			}
		}
		String cpuAbi = Build.CPU_ABI;
		// Build is process-wide, so the real value is restored in finally.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi");
		try {
			NativeLibExtractor.extractNativeLibs(abiApk.getPath(), abiApk.getParent());
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", cpuAbi);
		}
		assertEquals("armeabi", Files.readString(new File(abiApk.getParent(), "libabi.so").toPath()));
	}

	@Test
	public void intentsResolveToThePluginsComponentsOnly() {
		PluginManager manager = PluginManager.getInstance();
		// An action and an explicit class name both resolve to the plugin activity, while an
		// action no plugin declares gives null.
		assertEquals(PluginActivity.class.getName(),
				manager.resolveActivityInfo(new Intent("com.meizu.example.plugin.PLAY")).name);
		assertEquals(PluginActivity.class.getName(),
				manager.resolveActivityInfo(new Intent().setClassName(PLUGIN, PluginActivity.class.getName())).name);
		assertNull(manager.resolveActivityInfo(new Intent("other.PLAY")));
		assertEquals("com.meizu.example.plugin.PluginService",
				manager.resolveServiceInfo(new Intent("com.meizu.example.plugin.SYNC")).name);
		// Activities and services resolve separately: SYNC only matches the service and PLAY only
		// the activity.
		assertNull(manager.resolveActivityInfo(new Intent("com.meizu.example.plugin.SYNC")));
		assertNull(manager.resolveServiceInfo(new Intent("com.meizu.example.plugin.PLAY")));
		assertEquals(1, manager.queryActivities(new Intent("com.meizu.example.plugin.PLAY"), 0).size());
		// PING is a receiver action, so no activity matches it, and only queryReceivers returns
		// the receiver.
		assertEquals(0, manager.queryActivities(new Intent("com.meizu.example.plugin.PING"), 0).size());
		List receivers = manager.queryReceivers(new Intent("com.meizu.example.plugin.PING"), 0);
		assertEquals(PluginReceiver.class.getName(), ((android.content.pm.ResolveInfo) receivers.get(0)).activityInfo.name);
		assertNotNull(manager.getActivityInfo(new ComponentName(PLUGIN, PluginActivity.class.getName())));
		assertNotNull(manager.getServiceInfo(new ComponentName(PLUGIN, "com.meizu.example.plugin.PluginService")));
		// Lookups by component need both the plugin package and a class the plugin declares.
		assertNull(manager.getActivityInfo(new ComponentName("other.pkg", PluginActivity.class.getName())));
		assertNull(manager.getServiceInfo(new ComponentName(PLUGIN, "com.meizu.example.plugin.Missing")));
	}

	@Test
	public void theHookedPackageManagerAnswersForThePlugin() throws Exception {
		// The package manager installed during setUp already answers plugin queries from the
		// loaded APK.
		IPackageManager hooked = (IPackageManager) ReflectionHelper.onClass("android.app.ActivityThread")
				.getFieldValue("sPackageManager");
		assertEquals("3.0", hooked.getPackageInfo(PLUGIN, 0L, 0).versionName);
		assertEquals(APK, hooked.getApplicationInfo(PLUGIN, 0L, 0).sourceDir);

		// The same rules over a package manager that records what reaches it.
		List<String> reached = new ArrayList<String>();
		PackageInfo hostInfo = new PackageInfo();
		hostInfo.packageName = host.getPackageName();
		// Records each call as its name plus arguments. It returns the host's package list for
		// getInstalledPackages and 7 for getPackageUid, and null for anything else.
		Object original = Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
				new Class<?>[] { IPackageManager.class }, (proxy, method, args) -> {
					reached.add(method.getName() + Arrays.asList(args));
					switch (method.getName()) {
					case "getInstalledPackages":
						return new ParceledListSlice<PackageInfo>(new ArrayList<PackageInfo>(Arrays.asList(hostInfo)));
					case "getPackageUid":
						return 7;
					default:
						return null;
					}
				});
		// The handle comes from createProxy. wrapBinder yields an IPackageManager that consults
		// the handle before the recording original.
		BaseHook hook = new BaseHook(original, host) {
			@Override
			protected BaseHookHandle createProxy(android.content.Context context) {
				return new PackageManagerHookHandle(context);
			}
		};
		IPackageManager pm = (IPackageManager) BaseHook.wrapBinder(original, hook);
		ComponentName activity = new ComponentName(PLUGIN, PluginActivity.class.getName());
		// These plugin component and enabled-setting queries are answered by the handle; none of
		// them shows up in `reached`.
		assertEquals(PluginActivity.class.getName(), pm.getActivityInfo(activity, 0L, 0).name);
		assertEquals(PluginReceiver.class.getName(),
				pm.getReceiverInfo(new ComponentName(PLUGIN, PluginReceiver.class.getName()), 0L, 0).name);
		assertNotNull(pm.getServiceInfo(new ComponentName(PLUGIN, "com.meizu.example.plugin.PluginService"), 0L, 0));
		assertEquals(0, pm.getComponentEnabledSetting(activity, 0));
		assertEquals(host.getPackageName(), pm.getInstallerPackageName(PLUGIN));
		// The uid query reaches the original with the host's package name in place of the
		// plugin's, as the final check shows.
		assertEquals(7, pm.getPackageUid(PLUGIN, 0L, 0));
		PackageInfo withPermissions = pm.getPackageInfo(PLUGIN, PackageManager.GET_PERMISSIONS, 0);
		List<?> packages = pm.getInstalledPackages(0L, 0).getList();
		// The original's host entry is followed by the plugin's, and that plugin entry is the very
		// instance getPackageInfo returned.
		assertEquals(2, packages.size());
		assertSame(withPermissions, packages.get(1));
		// Packages or components the plugin does not have pass through unchanged and return the
		// original's null.
		assertNull(pm.getPackageInfo("other.pkg", 0L, 0));
		assertNull(pm.getProviderInfo(new ComponentName(PLUGIN, "com.meizu.example.plugin.None"), 0L, 0));
		// Exactly four calls reached the original, in this order.
		assertEquals("[getPackageUid[" + host.getPackageName() + ", 0, 0], getInstalledPackages[0, 0], "
				+ "getPackageInfo[other.pkg, 0, 0], getProviderInfo[ComponentInfo{" + PLUGIN
				+ "/com.meizu.example.plugin.None}, 0, 0]]", reached.toString());
	}

	@Test
	public void aServiceHookNamesTheHostForThePluginAndLeavesAMissingServiceAlone() throws Exception {
		Map<String, IBinder> cache = (Map<String, IBinder>) ReflectionHelper.onClass("android.os.ServiceManager")
				.getFieldValue("sCache");
		// Cleared so installHook runs again. With no iphonesubinfo service registered it leaves
		// the binder cache untouched.
		ReflectionHelpers.setStaticField(PhoneSubInfoHook.class, "instance", null);
		PhoneSubInfoHook.installHook(host);
		assertFalse(cache.containsKey("iphonesubinfo"));

		List<String> reached = new ArrayList<String>();
		IPhoneSubInfo original = (IPhoneSubInfo) Proxy.newProxyInstance(IPhoneSubInfo.class.getClassLoader(),
				new Class<?>[] { IPhoneSubInfo.class }, (proxy, method, args) -> {
					reached.add(method.getName() + Arrays.asList(args));
					return "860000000000001";
				});
		// The recording original answers every call with a fixed string and records each call name
		// with its arguments.
		ShadowServiceManager.addBinderService("iphonesubinfo", IPhoneSubInfo.class, original);
		ReflectionHelpers.setStaticField(PhoneSubInfoHook.class, "instance", null);
		try {
			PhoneSubInfoHook.installHook(host);
			// As on a device, the service's binder is remote: it holds no local interface.
			((Binder) ServiceManager.getService("iphonesubinfo")).attachInterface(null, null);
			// The cache now holds the hook's binder, so asInterface wraps the hooked service.
			IPhoneSubInfo hooked = IPhoneSubInfo.Stub.asInterface(cache.get("iphonesubinfo"));
			// The plugin's package name is replaced by the host's before the call reaches the
			// original, while another package passes through unchanged.
			assertEquals("860000000000001", hooked.getDeviceId(PLUGIN));
			hooked.getDeviceId("other.pkg");
			assertEquals("[getDeviceId[" + host.getPackageName() + "], getDeviceId[other.pkg]]", reached.toString());
		} finally {
			// Clears the cache entry, Robolectric's service registry and the hook singleton so
			// later tests see no iphonesubinfo service.
			cache.remove("iphonesubinfo");
			((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices")).remove("iphonesubinfo");
			ReflectionHelpers.setStaticField(PhoneSubInfoHook.class, "instance", null);
		}
	}

	@Test
	public void aProxyLaunchIsTurnedIntoThePluginActivity() {
		// Takes the mH handler's callback, which HandlerCallbackInstaller installed in setUp.
		Handler mH = (Handler) ReflectionHelper.on(ActivityThreadHelper.getActivityThread()).getFieldValue("mH");
		Handler.Callback callback = (Handler.Callback) ReflectionHelper.on(mH).getFieldValue("mCallback");
		Intent deliver = new Intent("com.meizu.example.plugin.PLAY");
		// A proxy intent is marked by the flag extra and carries the real intent as an extra.
		Intent proxy = new Intent().putExtra("key_proxy_flag", true).putExtra("key_deliver_intent", deliver);
		ActivityThread.ActivityClientRecord record = new ActivityThread.ActivityClientRecord();
		ReflectionHelper.on(record).set("intent", proxy);
		Message launch = Message.obtain(mH, 100, record);
		// Returning false lets mH still handle the message, after the record's intent,
		// activityInfo and packageInfo have been switched to the plugin's.
		assertTrue(!callback.handleMessage(launch));
		assertEquals(deliver.getAction(), ((Intent) ReflectionHelper.on(record).getFieldValue("intent")).getAction());
		// Keeps the text after the last space and drops the closing brace, leaving the activity's
		// class name.
		assertEquals(PluginActivity.class.getName(), ReflectionHelper.on(record).getFieldValue("activityInfo").toString()
				.replaceAll(".* ", "").replace("}", ""));
		assertSame(plugin.loadedApk, record.packageInfo);

		// A proxy launch that no plugin activity resolves keeps the record's own activity.
		ActivityThread.ActivityClientRecord unresolved = new ActivityThread.ActivityClientRecord();
		Intent unknown = new Intent().putExtra("key_proxy_flag", true).putExtra("key_deliver_intent", new Intent("other.PLAY"));
		ActivityInfo stub = new ActivityInfo();
		ReflectionHelper.on(unresolved).set("intent", unknown);
		ReflectionHelper.on(unresolved).set("activityInfo", stub);
		// The deliver intent matches no plugin activity, so the record keeps both its own
		// activityInfo and its proxy intent.
		callback.handleMessage(Message.obtain(mH, 100, unresolved));
		assertSame(stub, ReflectionHelper.on(unresolved).getFieldValue("activityInfo"));
		assertSame(unknown, ReflectionHelper.on(unresolved).getFieldValue("intent"));

		ActivityThread.ActivityClientRecord other = new ActivityThread.ActivityClientRecord();
		Intent plain = new Intent("com.meizu.example.plugin.PLAY");
		ReflectionHelper.on(other).set("intent", plain);
		// An intent without the proxy flag is left alone under both message codes, and packageInfo
		// stays null.
		callback.handleMessage(Message.obtain(mH, 101, other));
		callback.handleMessage(Message.obtain(mH, 100, other));
		assertSame(plain, ReflectionHelper.on(other).getFieldValue("intent"));
		assertNull(other.packageInfo);
	}

	@Test
	public void aPluginActivityInflatesThePluginsViews() throws Exception {
		Activity activity = Robolectric.buildActivity(PluginActivity.class).create().get();
		LayoutInflater inflater = activity.getLayoutInflater();
		// The plugin activity's inflater uses the shared factory, and the activity's application
		// is the plugin's.
		assertSame(ViewInflaterFactory.getInstance(), inflater.getFactory());
		assertSame(plugin.application, activity.getApplication());

		AttributeSet attrs = Robolectric.buildAttributeSet().build();
		ViewInflaterFactory factory = ViewInflaterFactory.getInstance();
		// Building a PluginView also leaves an entry under its class name in plugin.extras.
		assertTrue(factory.onCreateView(PluginView.class.getName(), activity, attrs) instanceof PluginView);
		assertNotNull(plugin.extras.get(PluginView.class.getName()));
		// A bare "TextView" name gets null, leaving the inflater to build it by its own rules.
		assertNull(factory.onCreateView("TextView", activity, attrs));
		// A filter that refuses PluginView makes the factory throw an InflateException whose cause
		// mentions "not allowed".
		inflater.setFilter(type -> type != PluginView.class);
		try {
			factory.onCreateView(PluginView.class.getName(), activity, attrs);
			fail();
		} catch (InflateException expected) {
			assertTrue(expected.getCause().getMessage().contains("not allowed"));
		}
		// The filter only refuses PluginView, so a fully named TextView is still built.
		assertTrue(factory.onCreateView(TextView.class.getName(), activity, attrs) instanceof TextView);
	}

	@Test
	public void componentNamesSortWithNullsFirst() {
		ComponentNameComparator comparator = new ComponentNameComparator();
		ComponentName a = new ComponentName("a.pkg", "a.pkg.Main");
		ComponentName b = new ComponentName("b.pkg", "b.pkg.Main");
		// Nulls sort first, with exactly -1 or 1 against a non-null name.
		assertEquals(0, comparator.compare(null, null));
		assertEquals(-1, comparator.compare(null, a));
		assertEquals(1, comparator.compare(a, null));
		// The short ".Main" form in the same package compares equal to the full class name.
		assertEquals(0, comparator.compare(a, new ComponentName("a.pkg", ".Main")));
		assertTrue(comparator.compare(a, b) < 0);
		assertTrue(comparator.compare(b, a) > 0);
	}
}
