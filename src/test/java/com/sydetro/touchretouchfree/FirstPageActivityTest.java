/*
 * Robolectric tests for the start screen: the launch chain through StartFakeActivity and
 * SplashActivity, and the camera and gallery flows that end in TouchRetouchActivity. They also
 * cover the progress view shown while a picture is pending, and the buttons, menu and results that
 * open or close other screens. Each test drives a fresh FirstPageActivity through clicks and
 * delivered activity results. It then checks the intents started, the toast or dialog shown, or
 * whether the activity is finishing.
 */
package com.sydetro.touchretouchfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.bootstrap.NativeLoaderApplication;

@RunWith(RobolectricTestRunner.class)
public class FirstPageActivityTest {

	/**
	 * JUnit makes a new test instance for each test method, so every test starts with a new
	 * activity.
	 */
	private final FirstPageActivity first = Robolectric.setupActivity(FirstPageActivity.class);

	private Intent click(int id) {
		first.findViewById(id).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so each call sees
		// only what this click started; it returns null when nothing was started.
		return shadowOf(first).getNextStartedActivity();
	}

	private ShadowActivity.IntentForResult clickForResult(int id) {
		first.findViewById(id).performClick();
		return shadowOf(first).getNextStartedActivityForResult();
	}

	private boolean progressShown() {
		return first.findViewById(R.id.ProgressLayout).getVisibility() == View.VISIBLE;
	}

	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void launcherStartsSplashThenFirstPage() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof NativeLoaderApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StartFakeActivity.class.getName(), started(launch));

		// Nothing is started during setup; the splash only follows once the main looper has run
		// for 50 ms.
		Activity fake = Robolectric.buildActivity(StartFakeActivity.class, launch).setup().get();
		assertNull(shadowOf(fake).getNextStartedActivity());
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		Intent splash = shadowOf(fake).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), started(splash));
		assertEquals(R.anim.fade, shadowOf(fake).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.hold, shadowOf(fake).getPendingTransitionExitAnimationResourceId());
		assertTrue(fake.isFinishing());

		Activity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		// At 2900 ms nothing has started, and by 3000 ms FirstPageActivity has, which pins the
		// splash delay inside that 100 ms window.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splashActivity).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent firstPage = shadowOf(splashActivity).getNextStartedActivity();
		assertEquals(FirstPageActivity.class.getName(), started(firstPage));
		assertEquals(R.anim.fade, shadowOf(splashActivity).getPendingTransitionEnterAnimationResourceId());
		assertTrue(splashActivity.isFinishing());

		Activity page = Robolectric.buildActivity(FirstPageActivity.class, firstPage).setup().get();
		// Every main-screen button must be on screen, not merely present in the layout.
		for (int id : new int[] { R.id.CameraBtn, R.id.GalleryBtn, R.id.VideoBegBtn, R.id.VideoProBtn,
				R.id.FInfoBtn, R.id.WhatsNewBtn, R.id.WhatsFullBtn, R.id.NewsBtn, R.id.LikeBtn })
			assertTrue(page.findViewById(id).isShown());
	}

	@Test
	public void cameraPictureOpensTheEditor() throws Exception {
		// For this brand the camera gets a file path as a string extra; other brands get a
		// MediaStore Uri, as cameraCanceledClearsProgress checks.
		ShadowBuild.setBrand("htc");
		ShadowActivity.IntentForResult camera = clickForResult(R.id.CameraBtn);
		assertTrue(progressShown());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(303, camera.requestCode);
		String path = camera.intent.getStringExtra(MediaStore.EXTRA_OUTPUT);
		// A MediaStore row titled with the output file's name is already inserted by the time the
		// camera is started.
		assertEquals(new File(path).getName(), shadowOf(first.getContentResolver()).getInsertStatements()
				.get(0).getContentValues().getAsString(MediaStore.Images.Media.TITLE));

		// The picture is written to the path the camera was given, and then the camera's result is
		// delivered.
		TestPictures.write(new File(path), 8, 6);
		shadowOf(first).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult editor = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(TouchRetouchActivity.class.getName(), started(editor.intent));
		assertEquals(path, editor.intent.getStringExtra("picpath"));
		// The camera path reaches the editor as extras, with orientation "0" meaning no turn and
		// the camera source; the progress view stays up while the editor runs.
		assertEquals("0", editor.intent.getStringExtra("picorient"));
		assertEquals(ImagePicker.PICK_SOURCE_CAMERA, editor.intent.getIntExtra("picsource", 0));
		assertTrue(progressShown());

		// The editor coming back canceled clears the progress.
		shadowOf(first).receiveResult(editor.intent, Activity.RESULT_CANCELED, null);
		assertFalse(progressShown());

		// A camera that hands back no intent at all.
		camera = clickForResult(R.id.CameraBtn);
		path = camera.intent.getStringExtra(MediaStore.EXTRA_OUTPUT);
		TestPictures.write(new File(path), 8, 6);
		// The output path was kept from the click, so a null result intent still opens the editor
		// on it.
		shadowOf(first).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(path, shadowOf(first).getNextStartedActivityForResult().intent.getStringExtra("picpath"));
	}

	@Test
	public void cameraThatCannotStartShowsTheSdCardDialog() {
		// With activity checking on, starting an intent that no activity resolves throws, which is
		// the camera failure this test needs.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		first.findViewById(R.id.CameraBtn).performClick();
		assertFalse(progressShown());
		assertEquals(first.getString(R.string.text_sd_card_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void cameraCanceledClearsProgress() {
		ShadowActivity.IntentForResult camera = clickForResult(R.id.CameraBtn);
		// Not an "htc" brand: the camera writes to the MediaStore entry.
		assertTrue(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString()
				.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
		shadowOf(first).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertFalse(progressShown());
	}

	@Test
	public void galleryPictureOpensTheEditor() {
		ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
		shadowOf(first.getPackageManager()).addActivityIfNotPresent(gallery);
		IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("image/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		shadowOf(first.getPackageManager()).addIntentFilterForActivity(gallery, filter);

		ShadowActivity.IntentForResult pick = clickForResult(R.id.GalleryBtn);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(301, pick.requestCode);
		assertTrue(progressShown());

		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(first).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		ShadowActivity.IntentForResult editor = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(TouchRetouchActivity.class.getName(), started(editor.intent));
		// The gallery's Uri is passed on unchanged as the editor's data, which is how
		// TouchRetouchActivity knows to run ImagePicker.
		assertEquals(picture, editor.intent.getData());

		ShadowActivity.IntentForResult again = clickForResult(R.id.GalleryBtn);
		shadowOf(first).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
		assertFalse(progressShown());
	}

	@Test
	public void galleryWithoutHandlerShowsError() {
		// No gallery is registered here, so no intent is started and the progress view does not
		// stay on.
		assertNull(clickForResult(R.id.GalleryBtn));
		assertEquals("Error", ShadowToast.getTextOfLatestToast());
		assertFalse(progressShown());
	}

	@Test
	public void infoOpensAbout() {
		assertEquals(AboutActivity.class.getName(), started(click(R.id.FInfoBtn)));
	}

	@Test
	public void whatsNewOpensPhoneOrPadScreen() {
		Intent phone = click(R.id.WhatsNewBtn);
		assertEquals(ViewWhatsNewActivity.class.getName(), started(phone));
		Robolectric.buildActivity(ViewWhatsNewActivity.class, phone).setup();

		// The qualifier gives a large smallest-width screen, so the next activity takes the pad
		// branch; setting up each screen checks that its layout inflates.
		RuntimeEnvironment.setQualifiers("+sw600dp");
		FirstPageActivity pad = Robolectric.setupActivity(FirstPageActivity.class);
		pad.findViewById(R.id.WhatsNewBtn).performClick();
		Intent padIntent = shadowOf(pad).getNextStartedActivity();
		assertEquals(ViewWhatsNewPad.class.getName(), started(padIntent));
		Robolectric.buildActivity(ViewWhatsNewPad.class, padIntent).setup();
	}

	@Test
	public void whatsFullOpensTheFullVersionPage() {
		Intent intent = click(R.id.WhatsFullBtn);
		assertEquals(ViewWhatsFullActivity.class.getName(), started(intent));
		Activity full = Robolectric.buildActivity(ViewWhatsFullActivity.class, intent).setup().get();
		full.findViewById(R.id.BtnBuyFull).performClick();
		Intent market = shadowOf(full).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("http://market.android.com/details?id=com.sydetro.touchretouch", market.getDataString());
	}

	@Test
	public void newsOpensTheNewsScreen() {
		ShadowActivity.IntentForResult news = clickForResult(R.id.NewsBtn);
		assertEquals(ViewNewsActivity.class.getName(), started(news.intent));
		assertEquals(FirstPageActivity.GO_TO_NEWS_REQUEST, news.requestCode);
	}

	@Test
	public void likeChoicesOpenFacebookFriendAndMarket() {
		String[] expected = { "http://www.facebook.com/pages/TouchRetouch/127071470663574", null,
				FirstPageActivity.URL_MARKET };
		for (int i = 0; i < 3; i++) {
			first.findViewById(R.id.LikeBtn).performClick();
			// peekNextStartedActivity reads the dialog intent without removing it from the queue.
			assertEquals(3, shadowOf(first).peekNextStartedActivity().getStringArrayListExtra("like_items").size());
			TouchRetouchActivityTest.choose(first, DialogLikeActivity.class, R.id.save_list, i);
			// The like dialog numbers its rows from 1001, so row i reports 1001 + i.
			assertEquals(1001 + i, DialogLikeActivity.ClickedItem);
			Intent opened = shadowOf(first).getNextStartedActivity();
			if (expected[i] != null) {
				assertEquals(expected[i], opened.getDataString());
			} else {
				// Row 1 is wrapped in a chooser: the share intent is its EXTRA_INTENT, and its
				// text opens with the tell-a-friend string.
				Intent send = opened.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_SEND, send.getAction());
				assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(first.getString(R.string.text_tell_a_friend)));
			}
		}
	}

	@Test
	public void videoButtonsOpenTheVideoPages() {
		assertEquals("http://www.youtube.com/watch?v=S7WvFjWZvAU", click(R.id.VideoBegBtn).getDataString());
		assertEquals("http://www.youtube.com/watch?v=i8MfIV0c8d0", click(R.id.VideoProBtn).getDataString());
	}

	@Test
	public void quitAndBackFinish() {
		// clickMenuItem returns true when the item was handled.
		assertTrue(shadowOf(first).clickMenuItem(R.id.menu_quit));
		assertTrue(first.isFinishing());

		FirstPageActivity other = Robolectric.setupActivity(FirstPageActivity.class);
		other.onBackPressed();
		assertTrue(other.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
	}

	@Test
	public void backDuringLongOperationOnlyShowsToast() {
		first.findViewById(R.id.CameraBtn).performClick();
		// While the progress view from the camera click is up, back is refused and only the
		// processing toast is shown.
		first.onBackPressed();
		assertFalse(first.isFinishing());
		assertEquals(first.getString(R.string.text_processing_image), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editorResultOneFinishesFirstPageWithOne() {
		first.StartPhotoEditorActivity("/sdcard/a.jpg", "0", ImagePicker.PICK_SOURCE_CAMERA);
		// Result 1 is what the editor's quit menu sets, so quitting the editor also closes the
		// start screen, which passes 1 on.
		shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivity(), 1, null);
		assertTrue(first.isFinishing());
		assertEquals(1, shadowOf(first).getResultCode());
	}

	@Test
	public void newsResultOneChangesNothingWhileNewsAreOff() {
		// This preference is set, yet a result 1 from the news screen leaves the News button
		// visible and stores no lastTimeNewsVersionCheck. ViewNewsActivity sends that result when
		// news are marked read.
		android.preference.PreferenceManager.getDefaultSharedPreferences(first).edit()
				.putBoolean("pref_check_show_news", true).commit();
		ShadowActivity.IntentForResult news = clickForResult(R.id.NewsBtn);
		shadowOf(first).receiveResult(news.intent, 1, null);
		assertEquals(View.VISIBLE, first.findViewById(R.id.NewsBtn).getVisibility());
		assertFalse(first.getSharedPreferences(FirstPageActivity.PREFS_NAME, 0).contains("lastTimeNewsVersionCheck"));
	}

	@Test
	public void destroyDeletesCacheFiles() throws Exception {
		ActivityController<FirstPageActivity> controller = Robolectric.buildActivity(FirstPageActivity.class).setup();
		File cached = new File(SystemOperations.GetTempDirectory(), "piece.tmp");
		assertTrue(cached.createNewFile());
		// Pausing, stopping and destroying the activity removes files left in the temp cache
		// folder.
		controller.pause().stop().destroy();
		assertFalse(cached.exists());
	}
}
