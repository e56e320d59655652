/*
 * Robolectric tests for the smaller screens: About, the full-version and news pages, the
 * resolution, save-send and support dialogs, and SendIntentActivity. Each screen is built with the
 * extras its opener sends. The checks cover what it shows, the result it sets, the static
 * ClickedItem it leaves behind and the intent it starts. Phone and pad branches are compared by
 * adding the sw600dp qualifier.
 */
package com.sydetro.touchretouchfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screens and dialogs that FirstPageActivity and the editor open.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static ArrayList<String> items(String... items) {
		// The dialogs read their rows from an ArrayList extra, so the varargs are copied into one.
		return new ArrayList<String>(Arrays.asList(items));
	}

	@Test
	public void aboutShowsVersionAndOpensLinks() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, about.getRequestedOrientation());
		assertEquals(about.getString(R.string.text_copyright) + " 1.0",
				((TextView) about.findViewById(R.id.txtCopyright)).getText().toString());

		int[] buttons = { R.id.BtnMoreSamples, R.id.BtnFlickr, R.id.BtnFacebook, R.id.BtnTwitter };
		String[] pages = { "http://www.samples.example/", "http://www.flickr.com/groups/example-group/",
				"http://www.facebook.com/pages/example-page", "http://twitter.com/example_account" };
		for (int i = 0; i < buttons.length; i++) {
			// Buttons and pages are paired by index, and each button opens its page with
			// ACTION_VIEW.
			about.findViewById(buttons[i]).performClick();
			Intent page = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(pages[i], page.getDataString());
		}
	}

	@Test
	public void aboutOnPadShowsStoredAppVersion() {
		RuntimeEnvironment.getApplication().getSharedPreferences("NewsPrefs", Context.MODE_PRIVATE).edit()
				.putString("appVersion", "2.5").commit();
		RuntimeEnvironment.setQualifiers("+sw600dp");
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		// On a pad the version comes from appVersion in NewsPrefs, so the stored "2.5" ends the
		// line, and the orientation is left free.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, about.getRequestedOrientation());
		assertTrue(((TextView) about.findViewById(R.id.txtCopyright)).getText().toString().endsWith(" 2.5"));
	}

	@Test
	public void whatsFullOnPadHasTheBuyButton() {
		RuntimeEnvironment.setQualifiers("+sw600dp");
		ViewWhatsFullActivity full = Robolectric.setupActivity(ViewWhatsFullActivity.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, full.getRequestedOrientation());
		assertTrue(full.findViewById(R.id.BtnBuyFull).isShown());
	}

	@Test
	public void newsShowsStoredNewsAndMarksThemRead() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("NewsPrefs", Context.MODE_PRIVATE).edit()
				.putString("newsData", "<b>Version 2 is out: 100% #1</b>").commit();
		ViewNewsActivity news = Robolectric.setupActivity(ViewNewsActivity.class);
		// Loaded as markup, not as a URL in which '%' and '#' would end or garble the page.
		assertTrue(shadowOf((android.webkit.WebView) news.findViewById(R.id.wv_news)).getLastLoadDataWithBaseURL().data
				.contains("<BODY><b>Version 2 is out: 100% #1</b></BODY>"));

		news.findViewById(R.id.BtnMarkAsRead).performClick();
		assertTrue(app.getSharedPreferences("NewsPrefs", Context.MODE_PRIVATE).getBoolean("newsWereMarkedAsRead", false));
		// RESULT_FIRST_USER is 1, the result FirstPageActivityTest delivers from the news screen.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(news).getResultCode());
		assertTrue(news.isFinishing());
	}

	@Test
	public void resolutionDialogEnablesOnlyTheLastRow() {
		// Of three rows, only the last can be chosen; it is the first size that fits the screen in
		// the editor's list.
		Intent intent = new Intent().putExtra("resol_items", items("400x300", "200x150", "100x75"));
		DialogResolutionActivity dialog = Robolectric.buildActivity(DialogResolutionActivity.class, intent).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.resol_list);
		assertFalse(list.getAdapter().isEnabled(0));
		assertFalse(list.getAdapter().isEnabled(1));
		assertTrue(list.getAdapter().isEnabled(2));
		shadowOf(list).performItemClick(2);
		// ClickedItem is static, which is how TouchRetouchActivity reads the choice after
		// RESULT_OK; there, row 2 becomes inSampleSize 4.
		assertEquals(2, DialogResolutionActivity.ClickedItem);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void saveSendDialogShowsSizeAndReportsRow() {
		Intent intent = new Intent().putExtra("save_items", items("Save", "Send"))
				.putExtra("width", 1920).putExtra("height", 1080);
		DialogSaveSendActivity dialog = Robolectric.buildActivity(DialogSaveSendActivity.class, intent).setup().get();
		// The title is the dialog title resource plus the size in parentheses, here "
		// (1920x1080)".
		assertEquals(dialog.getString(R.string.select_save_dialog_title) + " (1920x1080)",
				((TextView) dialog.findViewById(R.id.save_title)).getText().toString());
		shadowOf((ListView) dialog.findViewById(R.id.save_list)).performItemClick(1);
		// In the editor, row 1 sends the picture and row 0 saves it.
		assertEquals(1, DialogSaveSendActivity.ClickedItem);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
	}

	@Test
	public void saveSendDialogWithoutSizeShowsZero() {
		Intent intent = new Intent().putExtra("save_items", items("Save"));
		DialogSaveSendActivity dialog = Robolectric.buildActivity(DialogSaveSendActivity.class, intent).setup().get();
		// Missing width and height extras read as 0.
		assertTrue(((TextView) dialog.findViewById(R.id.save_title)).getText().toString().endsWith(" (0x0)"));
	}

	@Test
	public void supportDialogReportsRow() {
		// The support dialog takes its rows under the "resol_items" key, as the editor sends them.
		Intent intent = new Intent().putExtra("resol_items", items("Support", "More questions"));
		DialogSupportActivity dialog = Robolectric.buildActivity(DialogSupportActivity.class, intent).setup().get();
		shadowOf((ListView) dialog.findViewById(R.id.resol_list)).performItemClick(0);
		assertEquals(0, DialogSupportActivity.ClickedItem);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
	}

	@Test
	public void sendIntentAddressesSupportWithTheMatchingSubject() {
		// Each EMAIL_TYPE is paired with the subject the mail must carry.
		String[][] cases = { { "SUPPORT", "TR android support" }, { "MORE_QUESTIONS", "TR android more questions" } };
		for (String[] c : cases) {
			Intent intent = new Intent().putExtra("EMAIL_TYPE", c[0]);
			SendIntentActivity send = Robolectric.buildActivity(SendIntentActivity.class, intent).setup().get();
			Intent chooser = shadowOf(send).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			// Both types go to the same single support address.
			assertArrayEquals(new String[] { "support@photo-app.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals(c[1], mail.getStringExtra(Intent.EXTRA_SUBJECT));
			// The activity only starts the chooser and then finishes at once.
			assertTrue(send.isFinishing());
		}
	}
}
