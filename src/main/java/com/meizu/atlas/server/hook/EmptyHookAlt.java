/*
 * A BaseHook subclass without overrides; every call receives BaseHook's default handling.
 */
package com.meizu.atlas.server.hook;

import android.content.Context;

import com.meizu.atlas.server.BaseHook;

public final class EmptyHookAlt extends BaseHook {
    public EmptyHookAlt(Context context) {
        super(context);
    }

}
