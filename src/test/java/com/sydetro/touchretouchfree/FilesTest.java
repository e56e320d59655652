/*
 * Robolectric tests for the file side of the app: the folders under external storage, the
 * file-name and EXIF helpers in SystemOperations, how Uris become paths and orientations, a
 * gallery pick through ImagePicker, and StoreImage's conversion to JPEG.
 */
package com.sydetro.touchretouchfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * SystemOperations, ImagePicker and FirstPageActivity.StoreImage.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	/**
	 * JUnit builds a new test instance per test method, so each test gets its own
	 * FirstPageActivity, which serves both as the Context and as the pick listener.
	 */
	private final FirstPageActivity first = Robolectric.setupActivity(FirstPageActivity.class);

	@Test
	public void foldersAreMadeUnderExternalStorage() {
		File root = new File(Environment.getExternalStorageDirectory(), "touchretouchfree");
		assertEquals(root.getPath(), SystemOperations.GetTouchRetouchFolderPath());
		assertEquals(new File(root, ".temp/.share").getPath(), SystemOperations.GetTempFolderPath());
		assertEquals(new File(root, ".temp/.cache"), SystemOperations.GetTempDirectory());
		// The directories exist once the getters have run; the test never creates them itself.
		assertTrue(new File(root, ".temp/.share").isDirectory());
		assertTrue(new File(root, ".temp/.cache").isDirectory());
	}

	@Test
	public void stripExtensionCutsAtTheLastDot() {
		assertEquals("a.b", SystemOperations.stripExtension("a.b.jpg"));
		assertEquals("photo", SystemOperations.stripExtension("photo"));
		assertNull(SystemOperations.stripExtension(null));
	}

	@Test
	public void exifOrientationCodesMapToDegrees() {
		// EXIF codes 6, 3 and 8 give turns of 90, 180 and 270 degrees, and code 1 gives null,
		// which ShowPicture treats as no turn.
		assertEquals("90", SystemOperations.GetOrientFromExifAttr("6", null));
		assertEquals("180", SystemOperations.GetOrientFromExifAttr("3", null));
		assertEquals("270", SystemOperations.GetOrientFromExifAttr("8", null));
		assertNull(SystemOperations.GetOrientFromExifAttr("1", null));
		// A second argument of "0" wins over the code: the result is null even for 6.
		assertNull(SystemOperations.GetOrientFromExifAttr("6", "0"));
	}

	@Test
	public void uriRulesForOrientationAndPath() {
		// Neither Uri yields an orientation: a file Uri under this folder, and an http Uri.
		assertNull(SystemOperations.GetOrientationFromUri(Uri.parse("file:///sdcard/androzip/a.jpg"), first));
		assertNull(SystemOperations.GetOrientationFromUri(Uri.parse("http://example.com/a.jpg"), first));
		// The media store does not know the file: the path is cut from "/sdcard" on.
		assertEquals("/sdcard/DCIM/a.jpg", SystemOperations.getPathFromUri(Uri.parse("file:///mnt/sdcard/DCIM/a.jpg"), first));
		// A picture that is gone from the media store has no path.
		TouchRetouchActivityTest.knownToMediaStore(null, null);
		assertNull(SystemOperations.getPathFromUri(Uri.parse("content://media/external/images/media/9"), first));
	}

	@Test
	public void galleryPickOfNonPictureFailsAndOfPictureReachesTheEditor() throws Exception {
		ImagePicker picker = new ImagePicker();
		picker.SetImagePickerListener(first);
		File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		FileWriter writer = new FileWriter(notes);
		writer.write("not a picture");
		writer.close();
		// The pick fails on the file's content, so the listener shows the error toast and starts
		// no editor.
		TouchRetouchActivityTest.knownToMediaStore(notes.getPath(), "0");
		picker.PickImageFromGallery(Uri.fromFile(notes));
		assertEquals(first.getString(R.string.text_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(first).getNextStartedActivity());

		File picture = TestPictures.write("pick.png", 4, 4);
		TouchRetouchActivityTest.knownToMediaStore(picture.getPath(), "0");
		picker.PickImageFromGallery(Uri.fromFile(picture));
		// A readable picture makes the listener start the editor with the resolved path and the
		// library source.
		Intent editor = shadowOf(first).getNextStartedActivity();
		assertEquals(picture.getPath(), editor.getStringExtra("picpath"));
		assertEquals(ImagePicker.PICK_SOURCE_LIBRARY, editor.getIntExtra("picsource", 0));
	}

	@Test
	public void storeImageWritesJpeg() throws Exception {
		File stored = new File(Environment.getExternalStorageDirectory(), "stored.jpg");
		FirstPageActivity.StoreImage(first, Uri.fromFile(TestPictures.write("store.png", 4, 4)), stored);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// Only the bounds are decoded; outMimeType gives the format StoreImage wrote, even though
		// the source was a PNG.
		BitmapFactory.decodeFile(stored.getPath(), opt);
		assertEquals("image/jpeg", opt.outMimeType);
	}
}
