/*
 * Runs one Robolectric test that uses the SDK parts as a host app would. It installs the plugin
 * hooks on the test Application, loads the built plugin APK, and queries both the plugin manager
 * and the process package manager about it. It then shows the upgrade dialog on a started activity
 * and clicks its positive button. Finally it downloads a file served locally and prints its
 * content. main lets the class run as a plain program, and each step prints what it saw, so the
 * output is the result.
 */
package com.meizu.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.os.Looper;

import com.meizu.atlas.hook.HandlerCallbackInstaller;
import com.meizu.atlas.hook.PluginInstrumentation;
import com.meizu.atlas.server.hooks.PackageContextHelper;
import com.meizu.atlas.server.plugin.PluginManager;
import com.meizu.atlas.server.plugin.PluginPackageInfo;
import com.meizu.gamesdk.update.model.UpdateInfo;
import com.meizu.gamesdk.upgrade.UpgradeDialog;
import com.meizu.gamesdk.upgrade.UpgradeListener;
import com.meizu.gamesdk.utils.net.Downloader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Example of a caller of the Meizu SDK parts, under Robolectric: it hosts the example plugin
 * (target/plugin.apk, made by the build) in this process, resolves the plugin's activity, asks the
 * hooked package manager about the plugin, shows the upgrade dialog and answers it, and downloads
 * a file from the stand-in server with Downloader.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

    /**
     * Runs the test through JUnitCore, prints each failure's stack trace to stderr, and exits with
     * status 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PluginHostExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application host = RuntimeEnvironment.getApplication();
        // The three hooks are installed in this order on the same Application that then loads the
        // plugin, all before loadPlugin is called.
        PluginInstrumentation.install(host);
        HandlerCallbackInstaller.install();
        PackageContextHelper.installHook(host);
        // Saved before loading, because loading the plugin replaces the thread's context class
        // loader.
        ClassLoader hostLoader = Thread.currentThread().getContextClassLoader();
        PluginPackageInfo plugin = PluginManager.loadPlugin(host, new File("target/plugin.apk").getAbsolutePath());
        // Runs the tasks queued on the paused main looper, so work posted while loading finishes
        // before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The plugin's LoadedApk made its class loader the thread's context loader, as on a
        // device; on the JVM a DexClassLoader serves no resources, so the host's comes back.
        Thread.currentThread().setContextClassLoader(hostLoader);
        System.out.println("loaded " + plugin.getPackageName() + " " + plugin.packageInfo.versionName
                + " with its application " + plugin.application.getClass().getName()
                + " and native libraries " + String.join(", ", new File(plugin.getNativeLibDir()).list()));
        Intent play = new Intent("com.meizu.example.plugin.PLAY");
        System.out.println(play.getAction() + " starts " + PluginManager.getInstance().resolveActivityInfo(play).name);
        // The process-wide package manager; both queries below pass flags 0 and user 0.
        IPackageManager packageManager = (IPackageManager) ActivityThread.getPackageManager();
        System.out.println("the package manager knows " + plugin.getPackageName() + " "
                + packageManager.getPackageInfo(plugin.getPackageName(), 0L, 0).versionName + " at "
                + packageManager.getApplicationInfo(plugin.getPackageName(), 0L, 0).sourceDir);

        // setup drives the activity through its start-up callbacks so that it can host a dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateInfo info = new UpdateInfo();
        info.mVersionDesc = "Version <b>3.1</b>: new tracks";
        UpgradeDialog upgrade = new UpgradeDialog(activity, info);
        upgrade.setListener(new UpgradeListener() {
            public void onConfirm() {
                System.out.println("upgrade confirmed");
            }

            public void onCancel() {
                System.out.println("upgrade cancelled");
            }
        });
        upgrade.show();
        // The cast expects UpgradeDialog to show an AlertDialog; getLatestDialog returns the
        // dialog shown last.
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("upgrade dialog: " + shadowOf(shown).getTitle() + ": " + shadowOf(shown).getMessage());
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper, so that work finishes before the
        // download starts.
        shadowOf(Looper.getMainLooper()).idle();

        StandInServer.start().answer("/meizu/notes.txt", "Track notes for version 3.1\n");
        File notes = new File(host.getCacheDir(), "notes.txt");
        Downloader downloader = new Downloader("http://localhost/meizu/notes.txt", notes.getPath());
        downloader.setProgressListener(percent -> System.out.println("download " + percent + "%"));
        // download is called on this thread and its return value is printed; the written file is
        // then read back and trimmed.
        System.out.println("downloaded: " + downloader.download() + ": " + Files.readString(notes.toPath()).trim());
    }
}
