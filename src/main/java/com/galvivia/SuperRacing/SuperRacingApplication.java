package com.galvivia.SuperRacing;

import android.util.Log;

import com.galvivia.sgi.lib.SGI;
import com.unicom.shield.UnicomApplicationWrapper;

/**
 * Application entry point; the parent class's onCreate runs before SGI is initialised.
 */
public class SuperRacingApplication extends UnicomApplicationWrapper{
	
    @Override
    public void onCreate() {        
        super.onCreate();
        SGI.initApplication(this);
        // UnsatisfiedLinkError is an Error, not an Exception, so a missing library is not caught
        // here.
        try {
			System.loadLibrary("megjb");
        } catch (Exception e) {
			Log.i("SuperRacingApplication", "onCreate:" + e.getMessage());
        }
    }
}
