/*
 * Fills the handler map for the phone subscriber info service: twelve call names each get their
 * own CallingPackageHook, which a BaseHook proxy runs through doHookInner instead of calling the
 * service directly.
 */
package com.meizu.atlas.server.handle.phonesubinfo;

import android.content.Context;

import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.hook.CallingPackageHook;

/**
 * The phone identity methods that name the calling package first: a plugin caller is named as the
 * host.
 */
public class PhoneSubInfoHookHandle extends BaseHookHandle {

    public PhoneSubInfoHookHandle(Context context) {
        super(context);
    }

    @Override
    protected void registerHandlers() {
        methodHandlers.put("getDeviceId", new CallingPackageHook(hostContext));
        // Both the plain and WithFeature names are listed because lookup matches the exact name; a
        // name left out would reach the service unchanged.
        methodHandlers.put("getDeviceIdWithFeature", new CallingPackageHook(hostContext));
        methodHandlers.put("getSubscriberId", new CallingPackageHook(hostContext));
        methodHandlers.put("getSubscriberIdWithFeature", new CallingPackageHook(hostContext));
        methodHandlers.put("getIccSerialNumber", new CallingPackageHook(hostContext));
        methodHandlers.put("getIccSerialNumberWithFeature", new CallingPackageHook(hostContext));
        methodHandlers.put("getLine1Number", new CallingPackageHook(hostContext));
        methodHandlers.put("getLine1AlphaTag", new CallingPackageHook(hostContext));
        methodHandlers.put("getMsisdn", new CallingPackageHook(hostContext));
        methodHandlers.put("getVoiceMailNumber", new CallingPackageHook(hostContext));
        methodHandlers.put("getVoiceMailAlphaTag", new CallingPackageHook(hostContext));
        // Each hook instance has its own synchronized doHookInner, so calls to different names do
        // not wait on one another.
        methodHandlers.put("getDeviceSvn", new CallingPackageHook(hostContext));
    }
}
