package com.sydetro.touchretouchfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class TouchRetouchActivityTest {

	/**
	 * Starts the editor and accepts the review dialog it opens first, as that dialog would.
	 */
	static TouchRetouchActivity open(Intent intent) {
		TouchRetouchActivity editor = Robolectric.buildActivity(TouchRetouchActivity.class, intent).setup().get();
		Intent review = shadowOf(editor).getNextStartedActivity();
		assertEquals(DialogReviewCodeActivity.class.getName(), review.getComponent().getClassName());
		shadowOf(editor).receiveResult(review, Activity.RESULT_OK, null);
		return editor;
	}

	static Bitmap shown(Activity editor) {
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.RetouchImage)).getDrawable()).getBitmap();
	}

	/**
	 * A media store that has one row, with this path and orientation.
	 */
	static void knownToMediaStore(final String path, final String orientation) {
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
						MediaStore.Images.ImageColumns.ORIENTATION });
				rows.addRow(new Object[] { path, orientation });
				return rows;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
	}

	@Test
	public void refusedLicenceEndsTheEditor() {
		TouchRetouchActivity editor = Robolectric.setupActivity(TouchRetouchActivity.class);
		Intent review = shadowOf(editor).getNextStartedActivity();
		assertEquals(DialogReviewCodeActivity.class.getName(), review.getComponent().getClassName());
		shadowOf(editor).receiveResult(review, Activity.RESULT_CANCELED, null);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
	}

	@Test
	public void opensPicturePathTurnedByOrientation() throws Exception {
		File picture = TestPictures.write("path.png", 40, 30);
		Bitmap bmp = shown(open(new Intent().putExtra("picpath", picture.getPath()).putExtra("picorient", "90")));
		assertEquals(30, bmp.getWidth());
		assertEquals(40, bmp.getHeight());
		assertEquals(Color.RED, bmp.getPixel(15, 0));
		assertEquals(Color.BLUE, bmp.getPixel(15, 39));
	}

	@Test
	public void opensPictureFromFileUriKnownToTheMediaStore() throws Exception {
		File picture = TestPictures.write("uri.png", 40, 30);
		knownToMediaStore(picture.getPath(), "180");

		Bitmap bmp = shown(open(new Intent().setData(Uri.fromFile(picture))));
		assertEquals(40, bmp.getWidth());
		assertEquals(30, bmp.getHeight());
		assertEquals(Color.BLUE, bmp.getPixel(0, 0));
	}

	@Test
	public void uriThatIsNoPictureEndsWithError() throws Exception {
		TouchRetouchActivity editor = open(new Intent().setData(Uri.EMPTY));
		assertEquals(editor.getString(R.string.text_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
	}

	@Test
	public void backCancelsAndQuitReturnsOne() throws Exception {
		Intent intent = new Intent().putExtra("picpath", TestPictures.write("quit.png", 4, 4).getPath());
		TouchRetouchActivity editor = open(intent);
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

		editor = open(intent);
		assertTrue(shadowOf(editor).clickMenuItem(R.id.menu_quit));
		assertTrue(editor.isFinishing());
		assertEquals(1, shadowOf(editor).getResultCode());
	}
}
