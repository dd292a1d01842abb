/*
 * Fills the handler map for the notification service: nine call names, covering notifications,
 * toasts and channel queries, each get a fresh PackageNameArgHook that a BaseHook proxy runs
 * through doHookInner.
 */
package com.meizu.atlas.server.handle.notification;

import android.content.Context;

import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.hook.PackageNameArgHook;

/**
 * The notification methods that take the posting package first: a plugin package is replaced by
 * the host's, which owns the notifications and toasts.
 */
public class NotificationHookHandle extends BaseHookHandle {

    public NotificationHookHandle(Context context) {
        super(context);
    }

    /**
     * registerHandlers runs inside BaseHookHandle's constructor, after hostContext is assigned, so
     * the hooks get the host context; any field a subclass declared would still be unset at that
     * point.
     */
    @Override
    protected void registerHandlers() {
        methodHandlers.put("enqueueNotificationWithTag", new PackageNameArgHook(hostContext));
        methodHandlers.put("cancelNotificationWithTag", new PackageNameArgHook(hostContext));
        methodHandlers.put("cancelAllNotifications", new PackageNameArgHook(hostContext));
        methodHandlers.put("enqueueToast", new PackageNameArgHook(hostContext));
        methodHandlers.put("enqueueTextToast", new PackageNameArgHook(hostContext));
        methodHandlers.put("cancelToast", new PackageNameArgHook(hostContext));
        methodHandlers.put("areNotificationsEnabled", new PackageNameArgHook(hostContext));
        methodHandlers.put("getNotificationChannel", new PackageNameArgHook(hostContext));
        methodHandlers.put("getNotificationChannels", new PackageNameArgHook(hostContext));
    }
}
