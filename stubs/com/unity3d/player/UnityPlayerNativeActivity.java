package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's native activity: a plain activity.
 */
public class UnityPlayerNativeActivity extends Activity {
}
