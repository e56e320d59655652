/*
 * Shows view_fake for 50 ms, then starts SplashActivity with the same fade transition and
 * finishes, so it does not stay on the back stack. IS_AMAZON_VERSION and IS_OTHERMARKET_VERSION
 * are public constants that this class does not read.
 */
package com.sydetro.touchretouchfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class StartFakeActivity extends Activity {

    private long SPLASH_DISPLAY_LENGHT = 50;
    
    public static final boolean IS_AMAZON_VERSION = false;
    public static final boolean IS_OTHERMARKET_VERSION = false;
    
    @Override
    protected void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
        
    	setContentView(R.layout.view_fake);
       
    	StartTheApp();
    }
    
	private void StartTheApp(){
        
		new Handler().postDelayed(new Runnable(){

			@Override
            public void run() {

                // Start the next activity

                Intent mainIntent = new Intent().setClass(StartFakeActivity.this, SplashActivity.class);
                
                startActivity(mainIntent);

                overridePendingTransition(R.anim.fade, R.anim.hold);

                finish();

			}

        }, SPLASH_DISPLAY_LENGHT);
	
	}
  
}
