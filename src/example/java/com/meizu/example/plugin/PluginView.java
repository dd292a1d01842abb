package com.meizu.example.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A view of the example plugin that its layouts name by class. */
public class PluginView extends View {

    /**
     * The (Context, AttributeSet) constructor is the one layout inflation calls.
     */
    public PluginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
