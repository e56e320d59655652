/*
 * Opens an email chooser and then closes itself. It reads the EMAIL_TYPE extra and builds a
 * plain-text send intent addressed to the support list. "MORE_QUESTIONS" and "SUPPORT" differ only
 * in the subject line, and any other value leaves the activity open showing view_fake.
 */
package com.sydetro.touchretouchfree;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

public class SendIntentActivity extends Activity {
	
	@Override
    protected void onCreate(Bundle icicle) {
    	SystemOperations.ShowLog("touchretouch", "onCreate SendIntentActivity");
    	
    	super.onCreate(icicle);
    	
    	setContentView(R.layout.view_fake);
    	
    	String[] supportAddresses = new String[] { "support@photo-app.example" };
    	
    	String emailType = getIntent().getStringExtra("EMAIL_TYPE");
       
        // Portrait is locked only on releases below Honeycomb. On newer releases the system
        // chooses the orientation.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
       
        if (emailType.equals("MORE_QUESTIONS")) {
			
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, supportAddresses);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "TR android more questions");
		
			startActivity(Intent.createChooser(emailIntent, getString(R.string.text_email_send_using)));
		
			// finish right after starting the chooser keeps this activity off the back stack, so
			// returning from the mail app does not land on the blank view_fake screen.
			finish();
			
		} else
		if (emailType.equals("SUPPORT")) {
			
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, supportAddresses);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "TR android support");
			
				startActivity(Intent.createChooser(emailIntent, getString(R.string.text_email_send_using)));
			
				finish();
		}
	}
}
