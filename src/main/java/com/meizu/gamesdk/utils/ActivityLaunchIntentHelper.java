package com.meizu.gamesdk.utils;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.meizu.atlas.hook.ActivityThreadHelper;
import com.meizu.atlas.reflect.ReflectionHelper;

/**
 * The activity thread's record of an activity being launched: its intent, its ActivityInfo and
 * the LoadedApk (packageInfo) it runs from.
 */
public class ActivityLaunchIntentHelper {

	/**
	 * Fields are read and written by name through reflection. The record must have intent,
	 * activityInfo, compatInfo and packageInfo fields.
	 */
	private final Object record;

	public ActivityLaunchIntentHelper(Object record) {
		this.record = record;
	}

	public Intent getIntent() {
		return (Intent) ReflectionHelper.on(record).getFieldValue("intent");
	}

	public void setIntent(Intent intent) {
		ReflectionHelper.on(record).set("intent", intent);
	}

	public void setActivityInfo(ActivityInfo info) {
		ReflectionHelper.on(record).set("activityInfo", info);
	}

	/** The launch runs from the LoadedApk of this package. */
	public void setPackageInfo(PackageInfo info) {
		// Reuses the record's own compatInfo so the LoadedApk matches this launch's compatibility
		// settings.
		Object compatInfo = ReflectionHelper.on(record).getFieldValue("compatInfo");
		ReflectionHelper.on(record).set("packageInfo",
				ActivityThreadHelper.getPackageInfoNoCheck(info.applicationInfo, compatInfo));
	}
}
