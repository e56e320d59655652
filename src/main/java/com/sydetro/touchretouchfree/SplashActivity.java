/*
 * Shows view_splash for SPLASH_DISPLAY_LENGHT milliseconds (3000), then starts FirstPageActivity
 * with a fade transition and finishes itself. Portrait is forced below Honeycomb, and from
 * Honeycomb MR2 on when the smallest screen width is under 600dp. Between those two releases no
 * orientation is requested. The delayed start is posted to m_handler so that onDestroy can cancel
 * it.
 */
package com.sydetro.touchretouchfree;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {
	private long SPLASH_DISPLAY_LENGHT = 3000;
	
	/**
	 * Created along with the activity, so it posts to the looper of the thread that builds the
	 * activity.
	 */
	private Handler m_handler = new Handler();
	
	@Override
    protected void onCreate(Bundle icicle) {
    	SystemOperations.ShowLog("touchretouch", "onCreate SplashActivity");
    	
    	super.onCreate(icicle);
        
    	int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    	
    	SystemOperations.ShowLog("touchretouch", "Android version is = " + currentapiVersion);
    	
    	setContentView(R.layout.view_splash);
    	
    	 SystemOperations.ShowLog("touchretouch", "Splash started");

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
        	

			Configuration config = getResources().getConfiguration();
			
			// smallestScreenWidthDp is read only inside the HONEYCOMB_MR2-or-later branch, so
			// older releases never reach it. For example, a width of 720 leaves the orientation
			// free.
			if (config.smallestScreenWidthDp < 600) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
        }
         
        m_handler.postDelayed(new Runnable(){

			@Override
            public void run() {

                // Start the next activity

                Intent mainIntent = new Intent().setClass(SplashActivity.this, FirstPageActivity.class);
                
                startActivity(mainIntent);

                // Called right after startActivity so that the given animations replace the
                // default transition into the next activity.
                overridePendingTransition(R.anim.fade, R.anim.hold);
                
                // Close the activity so the user won't able to go back this
                // activity pressing Back button

                finish();

			}

        }, SPLASH_DISPLAY_LENGHT);		
	}	
	
	@Override
	protected void onDestroy() {
		// Leaving the splash with Back does not open the first page later on.
		m_handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
