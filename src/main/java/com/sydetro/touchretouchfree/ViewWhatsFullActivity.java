/*
 * Shows the upgrade screen, choosing a phone or tablet layout by platform version and screen size,
 * and opens a store page when the buy button is tapped.
 */
package com.sydetro.touchretouchfree;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

public class ViewWhatsFullActivity extends Activity implements OnClickListener
{
    @Override
	protected void onCreate(Bundle icicle)
    {
		super.onCreate(icicle);
		
		// Before Honeycomb, every device gets the phone layout locked to portrait.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
		{
			setContentView(R.layout.view_whats_full);
			
			//don't allow autorotate
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
		}
		else //11 and above
		{
			// smallestScreenWidthDp is only available from Honeycomb MR2 on, so versions 11 and 12
			// get the tablet layout without measuring.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				int smallestWidth = getResources().getConfiguration().smallestScreenWidthDp;
				
				//phone layout for small screens, tablet layout otherwise
				if (smallestWidth < 600) 
				{
					setContentView(R.layout.view_whats_full);
					
					//don't allow autorotate
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else
				{
					setContentView(R.layout.view_whats_full_pad);
				}
				
			}
			else
			{
				setContentView(R.layout.view_whats_full_pad);
			}
		}
		
			
		
		// Both layouts must contain BtnBuyFull, or this call fails with a null view.
		View viewBtnBuyFull = findViewById(R.id.BtnBuyFull);
		viewBtnBuyFull.setOnClickListener(this);
		
		
	}
	
	@Override
	public void onClick(View v) 
	{  
		// This compares against the same view instance registered in onCreate.
		if(v == findViewById(R.id.BtnBuyFull))
		{
			Intent intInstall = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://market.android.com/details?id=com.sydetro.touchretouch"));
			startActivity(intInstall);
		}
	}
	
}
