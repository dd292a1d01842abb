/*
 * Wraps an existing Instrumentation and forwards every overridden callback, factory and test
 * helper to it unchanged, passing arguments through and returning the delegate's results and
 * exceptions. Each method reads the delegate rather than this object's inherited state, so values
 * such as the context or the registered monitors belong to the delegate. A subclass can override
 * one method to intercept one step, such as activity creation, and still reach the delegate for
 * everything else.
 */
package com.meizu.atlas.instrument;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class DelegatingInstrumentation extends Instrumentation {

    /**
     * Every call is forwarded to this instance; it is assigned only in the constructor and never
     * replaced, so one wrapper always talks to the same delegate.
     */
    private Instrumentation delegate;

    /**
     * The delegate is not checked here, so a null value only fails, with a NullPointerException,
     * at the first forwarded call.
     */
    public DelegatingInstrumentation(Instrumentation delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Bundle arguments) {
        delegate.onCreate(arguments);
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void onStart() {
        delegate.onStart();
    }

    /**
     * The delegate's answer decides whether the framework treats the exception as handled (true)
     * or lets it propagate.
     */
    @Override
    public boolean onException(Object obj, Throwable e) {
        return delegate.onException(obj, e);
    }

    @Override
    public void sendStatus(int resultCode, Bundle results) {
        delegate.sendStatus(resultCode, results);
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        delegate.finish(resultCode, results);
    }

    @Override
    public void setAutomaticPerformanceSnapshots() {
        delegate.setAutomaticPerformanceSnapshots();
    }

    @Override
    public void startPerformanceSnapshot() {
        delegate.startPerformanceSnapshot();
    }

    @Override
    public void endPerformanceSnapshot() {
        delegate.endPerformanceSnapshot();
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
    }

    /**
     * Returns the delegate's instrumentation context, not any context held in this wrapper's
     * inherited fields.
     */
    @Override
    public Context getContext() {
        return delegate.getContext();
    }

    @Override
    public ComponentName getComponentName() {
        return delegate.getComponentName();
    }

    @Override
    public Context getTargetContext() {
        return delegate.getTargetContext();
    }

    @Override
    public boolean isProfiling() {
        return delegate.isProfiling();
    }

    @Override
    public void startProfiling() {
        delegate.startProfiling();
    }

    @Override
    public void stopProfiling() {
        delegate.stopProfiling();
    }

    @Override
    public void setInTouchMode(boolean inTouch) {
        delegate.setInTouchMode(inTouch);
    }

    /**
     * The recipient runs once the delegate's main thread goes idle, and this call returns at once,
     * unlike waitForIdleSync below.
     */
    @Override
    public void waitForIdle(Runnable recipient) {
        delegate.waitForIdle(recipient);
    }

    @Override
    public void waitForIdleSync() {
        delegate.waitForIdleSync();
    }

    /**
     * Blocks the caller until the delegate has run the runner on the main thread.
     */
    @Override
    public void runOnMainSync(Runnable runner) {
        delegate.runOnMainSync(runner);
    }

    @Override
    public Activity startActivitySync(Intent intent) {
        return delegate.startActivitySync(intent);
    }

    /**
     * Monitors live in the delegate's list, so hit checks, waits and removal work only because the
     * matching methods below forward to the same delegate.
     */
    @Override
    public void addMonitor(ActivityMonitor monitor) {
        delegate.addMonitor(monitor);
    }

    @Override
    public ActivityMonitor addMonitor(IntentFilter filter, ActivityResult result, boolean block) {
        return delegate.addMonitor(filter, result, block);
    }

    @Override
    public ActivityMonitor addMonitor(String cls, ActivityResult result, boolean block) {
        return delegate.addMonitor(cls, result, block);
    }

    @Override
    public boolean checkMonitorHit(ActivityMonitor monitor, int minHits) {
        return delegate.checkMonitorHit(monitor, minHits);
    }

    /**
     * Blocks until an activity matching the monitor starts; the timeout variant below returns null
     * if none starts in time.
     */
    @Override
    public Activity waitForMonitor(ActivityMonitor monitor) {
        return delegate.waitForMonitor(monitor);
    }

    @Override
    public Activity waitForMonitorWithTimeout(ActivityMonitor monitor, long timeOut) {
        return delegate.waitForMonitorWithTimeout(monitor, timeOut);
    }

    @Override
    public void removeMonitor(ActivityMonitor monitor) {
        delegate.removeMonitor(monitor);
    }

    @Override
    public boolean invokeMenuActionSync(Activity targetActivity, int id, int flag) {
        return delegate.invokeMenuActionSync(targetActivity, id, flag);
    }

    @Override
    public boolean invokeContextMenuAction(Activity targetActivity, int id, int flag) {
        return delegate.invokeContextMenuAction(targetActivity, id, flag);
    }

    /**
     * Each send*Sync call injects input through the delegate and waits for it to be delivered.
     */
    @Override
    public void sendStringSync(String text) {
        delegate.sendStringSync(text);
    }

    @Override
    public void sendKeySync(KeyEvent event) {
        delegate.sendKeySync(event);
    }

    @Override
    public void sendKeyDownUpSync(int key) {
        delegate.sendKeyDownUpSync(key);
    }

    @Override
    public void sendCharacterSync(int keyCode) {
        delegate.sendCharacterSync(keyCode);
    }

    @Override
    public void sendPointerSync(MotionEvent event) {
        delegate.sendPointerSync(event);
    }

    @Override
    public void sendTrackballEventSync(MotionEvent event) {
        delegate.sendTrackballEventSync(event);
    }

    /**
     * The delegate instantiates the class with the caller's class loader, so className resolves
     * wherever cl points, and class-loading and access exceptions reach the caller unchanged.
     */
    @Override
    public Application newApplication(ClassLoader cl, String className, Context context)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return delegate.newApplication(cl, className, context);
    }

    /**
     * Application.onCreate runs only when the delegate calls it, so an override that does not
     * forward here skips it.
     */
    @Override
    public void callApplicationOnCreate(Application app) {
        delegate.callApplicationOnCreate(app);
    }

    /**
     * Builds an activity from an already loaded class with its full attach arguments; a subclass
     * overriding this decides which Activity object the framework receives.
     */
    @Override
    public Activity newActivity(Class<?> clazz, Context context, IBinder token,
                                Application application, Intent intent,
                                ActivityInfo info, CharSequence title, Activity parent,
                                String id, Object lastNonConfigurationInstance)
            throws IllegalAccessException, InstantiationException {
        return delegate.newActivity(clazz, context, token, application, intent, info,
                title, parent, id, lastNonConfigurationInstance);
    }

    /**
     * Resolves className through cl inside the delegate; overriding this lets a subclass pick a
     * different class before construction.
     */
    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return delegate.newActivity(cl, className, intent);
    }

    /**
     * The lifecycle callbacks from here down reach the activity only through the delegate, so an
     * override that does not forward also skips that activity callback.
     */
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        delegate.callActivityOnCreate(activity, icicle);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        delegate.callActivityOnDestroy(activity);
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity,
                                                   Bundle savedInstanceState) {
        delegate.callActivityOnRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
        delegate.callActivityOnPostCreate(activity, icicle);
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        delegate.callActivityOnNewIntent(activity, intent);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        delegate.callActivityOnStart(activity);
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        delegate.callActivityOnRestart(activity);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        delegate.callActivityOnResume(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        delegate.callActivityOnStop(activity);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        delegate.callActivityOnSaveInstanceState(activity, outState);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        delegate.callActivityOnPause(activity);
    }

    @Override
    public void callActivityOnUserLeaving(Activity activity) {
        delegate.callActivityOnUserLeaving(activity);
    }

    /**
     * Allocation counting is started, stopped and read on the delegate, so getAllocCounts reports
     * what the delegate's counters collected between the two calls.
     */
    @Override
    public void startAllocCounting() {
        delegate.startAllocCounting();
    }

    @Override
    public void stopAllocCounting() {
        delegate.stopAllocCounting();
    }

    @Override
    public Bundle getAllocCounts() {
        return delegate.getAllocCounts();
    }

    /**
     * Binder counts also come from the delegate.
     */
    @Override
    public Bundle getBinderCounts() {
        return delegate.getBinderCounts();
    }

}
