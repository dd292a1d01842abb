package com.galvivia.SuperRacing.uc;

public class UnityPlayerActivity extends UnityPlayerNativeActivity{
}
