/*
 * Robolectric tests for LicenseControl: which review codes it accepts and stores, when the app may
 * start, and its md5 helper.
 */
package com.sydetro.touchretouchfree;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseControlTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The preference file in which the code under test keeps the review code and pref_value1.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("NewsPrefs", 0);

	/**
	 * A review code as CheckReviewCode builds it.
	 */
	private static String reviewCode(String name) {
		// Keeps md5's characters from index 24 on: eight of a 32-character digest, fewer when
		// leading bytes are unpadded.
		return LicenseControl.md5(name + "appmaker" + "touchretouch").substring(24);
	}

	@Test
	public void expiredAndUnknownReviewCodesAreRefused() {
		assertFalse(LicenseControl.IsReviewCodeCorrect(reviewCode("June3"), context));
		// Spaces around a code do not make it pass.
		assertFalse(LicenseControl.IsReviewCodeCorrect(" " + reviewCode("July10") + " ", context));
		assertFalse(LicenseControl.IsReviewCodeCorrect("12345678", context));
		// A refused code is never stored.
		assertFalse(prefs.contains("pref_review_code"));
	}

	@Test
	public void appDoesNotStartWithoutOrWithExpiredCode() {
		assertFalse(LicenseControl.CanStartApp(context));
		// A stored code built this way is still not enough to start the app.
		prefs.edit().putString("pref_review_code", reviewCode("July1")).commit();
		assertFalse(LicenseControl.CanStartApp(context));
	}

	@Test
	public void reviewCodeIsEnteredOnceValue1IsStored() {
		assertFalse(LicenseControl.IsReviewCodeEntered(context));
		// Only the presence of pref_value1 counts, whatever the review code.
		prefs.edit().putString("pref_value1", "12").commit();
		assertTrue(LicenseControl.IsReviewCodeEntered(context));
	}

	@Test
	public void md5LeavesBytesBelow0x10Unpadded() {
		// MD5("a") is 0cc175b9c0f1b6a831c399e269772661; its first byte 0x0c becomes "c".
		assertEquals("cc175b9c0f1b6a831c399e269772661", LicenseControl.md5("a"));
	}

	@Test
	public void unlistedDeviceIsRefused() {
		// A device whose ANDROID_ID is not on the device list is refused.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		assertFalse(LicenseControl.CanStartAppOnThisIf(context));
	}
}
