package com.sydetro.touchretouchfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class AboutActivity extends Activity implements android.view.View.OnClickListener {

	/**
	 * Suppresses the API-level lint check because smallestScreenWidthDp is read only inside the
	 * branch guarded for HONEYCOMB_MR2 and later.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Below HONEYCOMB the phone layout is used and locked to portrait. On HONEYCOMB_MR2 and
		// later, smallestScreenWidthDp decides: a 360dp phone gets help_about in portrait, while
		// an 800dp tablet gets help_about_pad in any orientation. HONEYCOMB and HONEYCOMB_MR1 lack
		// that field and always get the tablet layout.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setContentView(R.layout.help_about);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Configuration conf = getResources().getConfiguration();
			if (conf.smallestScreenWidthDp < 600) {
				setContentView(R.layout.help_about);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else
				setContentView(R.layout.help_about_pad);
		} else {
			setContentView(R.layout.help_about_pad);
		}

		Button btnMoreSamples = (Button) findViewById(R.id.BtnMoreSamples);
		btnMoreSamples.setOnClickListener(this);

		ImageButton btnFlickr = (ImageButton) findViewById(R.id.BtnFlickr);
		btnFlickr.setOnClickListener(this);

		ImageButton btnFacebook = (ImageButton) findViewById(R.id.BtnFacebook);
		btnFacebook.setOnClickListener(this);

		ImageButton btnTwitter = (ImageButton) findViewById(R.id.BtnTwitter);
		btnTwitter.setOnClickListener(this);

		// Version
		SharedPreferences settings = getSharedPreferences(
				"NewsPrefs", MODE_PRIVATE);
		String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A stored "appVersion" wins over the package version name. That name is the fallback, and
		// it stays null if the lookup failed.
		String ver = settings.getString("appVersion", versionName);
		TextView txtVersionView = (TextView) findViewById(R.id.txtCopyright);
		txtVersionView.setText(txtVersionView.getText() + " " + ver);
	}

	@Override
	public void onClick(View view) {
		// findViewById returns the same instance that onCreate registered, so a reference
		// comparison identifies the button, and a view matching none of the four is ignored.
		if (view == findViewById(R.id.BtnMoreSamples)) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.samples.example/"));
			startActivity(browserIntent);
		} else if (view == findViewById(R.id.BtnFlickr)) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.flickr.com/groups/example-group/"));
			startActivity(browserIntent);
		} else if (view == findViewById(R.id.BtnFacebook)) {
			Intent browserIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://www.facebook.com/pages/example-page"));
			startActivity(browserIntent);
		} else if (view == findViewById(R.id.BtnTwitter)) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://twitter.com/example_account"));
			startActivity(browserIntent);
		}
	}
}
