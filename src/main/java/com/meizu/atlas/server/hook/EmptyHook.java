/*
 * A BaseHook with no overrides, so each call gets BaseHook's default handling.
 */
package com.meizu.atlas.server.hook;

import android.content.Context;

import com.meizu.atlas.server.BaseHook;

public final class EmptyHook extends BaseHook {
    public EmptyHook(Context context) {
        super(context);
    }
}
