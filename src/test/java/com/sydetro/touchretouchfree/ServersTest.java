/*
 * Checks the promo code dialog and the first page's news check against the servers that
 * StandInServers runs for the whole class. enterCode drives DialogReviewCodeActivity, and prefs()
 * opens "NewsPrefs", where the news check keeps its version, count, text, read flag and check
 * time. The tests assume these preferences start empty in every test, as Robolectric gives each
 * test a fresh application.
 */
package com.sydetro.touchretouchfree;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServers;

/**
 * The promo code and the news check against the server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

	/**
	 * Runs once for all tests, so a test that stops the servers must start them again before it
	 * ends.
	 */
	@BeforeClass
	public static void startServers() throws Exception {
		StandInServers.start();
	}

	@AfterClass
	public static void stopServers() {
		StandInServers.stop();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("NewsPrefs", Context.MODE_PRIVATE);
	}

	/**
	 * The code is typed into username_edit and sent by a click on btnOkCode. The dialog is
	 * returned so the test can check its toast and whether it is finishing.
	 */
	private static DialogReviewCodeActivity enterCode(String code) {
		DialogReviewCodeActivity dialog = Robolectric.setupActivity(DialogReviewCodeActivity.class);
		((EditText) dialog.findViewById(R.id.username_edit)).setText(code);
		dialog.findViewById(R.id.btnOkCode).performClick();
		return dialog;
	}

	@Test
	public void promoCodeIsRefused() {
		DialogReviewCodeActivity dialog = enterCode("June1");
		assertEquals(dialog.getString(R.string.text_review_bad_code), ShadowToast.getTextOfLatestToast());
		// A refused code keeps the dialog open and writes nothing to the news preferences.
		assertFalse(dialog.isFinishing());
		assertEquals(0, prefs().getAll().size());
	}

	@Test
	public void promoCodeWithoutServerShowsNoInternet() throws Exception {
		// With both servers down, the same code gives the no-internet toast instead of the refused
		// one.
		StandInServers.stop();
		try {
			DialogReviewCodeActivity dialog = enterCode("June1");
			assertEquals(dialog.getString(R.string.text_review_no_internet_connection),
					ShadowToast.getTextOfLatestToast());
			assertFalse(dialog.isFinishing());
		} finally {
			// This runs in finally so that later tests and stopServers find the servers running
			// even when an assertion above fails.
			StandInServers.start();
		}
	}

	@Test
	public void newsAreFetchedOnceADay() {
		// setupActivity runs onCreate through onResume. The news is expected to be fetched then:
		// version 3 with 2 items, stored as unread.
		FirstPageActivity first = Robolectric.setupActivity(FirstPageActivity.class);
		assertTrue(first.HaveNews());
		assertEquals(3, prefs().getInt("latestNewsVersion", 0));
		assertEquals(2, prefs().getInt("numOfNews", 0));
		assertTrue(prefs().getString("newsData", "").startsWith("<p>Version 3"));
		assertFalse(prefs().getBoolean("newsWereMarkedAsRead", true));

		// Within a day the server is not asked again (it would now answer version 0).
		assertTrue(first.HaveNews());
		// Only the read flag changes, so HaveNews turns false while the stored version and text
		// stay.
		prefs().edit().putBoolean("newsWereMarkedAsRead", true).commit();
		assertFalse(first.HaveNews());
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseNewsOnAJapaneseDevice() {
		assertTrue(Robolectric.setupActivity(FirstPageActivity.class).HaveNews());
		assertTrue(prefs().getString("newsData", "").startsWith("<p>バージョン 3"));
	}

	@Test
	public void noNewsForTheCurrentVersion() {
		// With version 3 already stored, the check time is still written but no news text is.
		prefs().edit().putInt("latestNewsVersion", 3).commit();
		assertFalse(Robolectric.setupActivity(FirstPageActivity.class).HaveNews());
		assertTrue(prefs().contains("lastTimeNewsVersionCheck"));
		assertFalse(prefs().contains("newsData"));
	}
}
