/*
 * Starts the app from its launch intent and follows each activity that it starts in turn. It
 * builds each activity, runs the main looper for 3 seconds and takes the next started intent. When
 * an activity starts no other, its visible views are printed and its window is drawn to a PNG
 * file.
 */
package com.sydetro.touchretouchfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does, under Robolectric: mvn -q test -Dtest=StartApp
 * -Dsurefire.failIfNoSpecifiedTests=false. Prints the screen's views and writes
 * target/start.png. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The intent comes from the manifest's launcher activity. If it is null, the loop never
		// runs and nothing is printed.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		System.out.println("Application: " + context.getClass().getName());
		// The launcher activity posts SplashActivity after 50 ms, and SplashActivity posts
		// FirstPageActivity after 3 s.
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
			System.out.println("Resumed: " + activity.getClass().getSimpleName());
			// Three seconds of clock time is just enough for the longer post. A longer delay would
			// leave its activity unstarted and end the loop one screen early.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			// getNextStartedActivity also removes the intent from the queue. Null means this
			// activity is the last screen.
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				View root = activity.getWindow().getDecorView();
				print(root, "");
				// The size comes from the laid-out decor view. Bitmap.createBitmap throws if
				// either side is 0.
				Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bmp));
				FileOutputStream out = new FileOutputStream("target/start.png");
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				System.out.println("Screen: target/start.png");
			}
		}
	}

	private static void print(View view, String indent) {
		// A view that is invisible or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// A view without an id has View.NO_ID (-1), which has no entry name, so it prints an empty
		// id.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
