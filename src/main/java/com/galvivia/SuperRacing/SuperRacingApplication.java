/*
 * Application class that runs the wrapper's setup first, then initializes SGI, then tries to load
 * the native library megjb.
 */
package com.galvivia.SuperRacing;

import android.util.Log;

import com.galvivia.sgi.lib.SGI;
import com.unicom.shield.UnicomApplicationWrapper;

public class SuperRacingApplication extends UnicomApplicationWrapper{
	
    @Override
    public void onCreate() {        
        super.onCreate();
        SGI.initApplication(this);
        // A missing library (UnsatisfiedLinkError) is only logged.
        try {
			System.loadLibrary("megjb");
        } catch (UnsatisfiedLinkError e) {
			Log.i("SuperRacingApplication", "onCreate:" + e.getMessage());
        }
    }
}
