package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's activity: a plain activity that the game's activity extends.
 */
public class UnityPlayerActivity extends Activity {
}
