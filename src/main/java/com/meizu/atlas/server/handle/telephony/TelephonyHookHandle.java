/*
 * Fills the handler map for the phone service: ten call names about radio state, cell location,
 * CDMA ERI and visual voicemail each get their own CallingPackageHook, run by a BaseHook proxy
 * through doHookInner.
 */
package com.meizu.atlas.server.handle.telephony;

import android.content.Context;

import com.meizu.atlas.server.BaseHookHandle;
import com.meizu.atlas.server.hook.CallingPackageHook;

/**
 * The phone service's methods that name the calling package first: a plugin caller is named as
 * the host.
 */
public class TelephonyHookHandle extends BaseHookHandle {

    public TelephonyHookHandle(Context context) {
        super(context);
    }

    @Override
    protected void registerHandlers() {
        methodHandlers.put("isRadioOn", new CallingPackageHook(hostContext));
        // isRadioOnWithFeature is listed beside isRadioOn because the map is keyed by exact method
        // name.
        methodHandlers.put("isRadioOnWithFeature", new CallingPackageHook(hostContext));
        methodHandlers.put("getCellLocation", new CallingPackageHook(hostContext));
        methodHandlers.put("getNeighboringCellInfo", new CallingPackageHook(hostContext));
        methodHandlers.put("getCdmaEriIconIndex", new CallingPackageHook(hostContext));
        methodHandlers.put("getCdmaEriIconMode", new CallingPackageHook(hostContext));
        methodHandlers.put("getCdmaEriText", new CallingPackageHook(hostContext));
        // Overloads of one name share one hook, as getHookedMethodHandler looks only at the name.
        methodHandlers.put("getVisualVoicemailSettings", new CallingPackageHook(hostContext));
        methodHandlers.put("getVisualVoicemailPackageName", new CallingPackageHook(hostContext));
        methodHandlers.put("getVisualVoicemailSmsFilterSettings", new CallingPackageHook(hostContext));
    }
}
