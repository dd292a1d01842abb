/*
 * Unity's native player activity, subclassed under this package with no added behavior.
 */
package com.galvivia.SuperRacing.uc;

import com.unity3d.player.UnityPlayerNativeActivity;

public class UnityPlayerActivity extends UnityPlayerNativeActivity{
}
