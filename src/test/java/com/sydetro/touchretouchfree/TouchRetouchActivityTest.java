/*
 * Drives TouchRetouchActivity under Robolectric. Each test writes a picture with TestPictures,
 * opens the editor on it and answers the DialogReviewCodeActivity that the editor starts first.
 * Dialogs the editor starts next are run by choose, which taps a list row and hands back only the
 * dialog's result code. The picture on screen is read back through shown. The tests cover loading
 * by path and by media store URI, turning, the resolution choice, undo and redo, saving and
 * sending, the support mail and the ways the editor ends.
 */
package com.sydetro.touchretouchfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TouchRetouchActivityTest {

	/**
	 * Starts the editor and accepts the review dialog it opens first, as that dialog would.
	 */
	static TouchRetouchActivity open(Intent intent) {
		// setup runs onCreate through onResume, and the editor starts DialogReviewCodeActivity
		// during that time.
		TouchRetouchActivity editor = Robolectric.buildActivity(TouchRetouchActivity.class, intent).setup().get();
		// Taking this intent removes it from the queue, so callers see only the activities started
		// after the licence is accepted.
		Intent review = shadowOf(editor).getNextStartedActivity();
		assertEquals(DialogReviewCodeActivity.class.getName(), review.getComponent().getClassName());
		// receiveResult matches the intent to its request code and delivers RESULT_OK with no data
		// to the editor's onActivityResult.
		shadowOf(editor).receiveResult(review, Activity.RESULT_OK, null);
		return editor;
	}

	static TouchRetouchActivity open(String name, int width, int height) throws Exception {
		// The file is written to external storage, and its path is passed as the "picpath" extra.
		return open(new Intent().putExtra("picpath", TestPictures.write(name, width, height).getPath()));
	}

	/**
	 * Runs the list dialog that the caller started, taps a row and hands its result back.
	 */
	static void choose(Activity caller, Class<? extends Activity> dialog, int list, int row) {
		// The caller must have started exactly this dialog next; otherwise the class name check
		// fails.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(dialog.getName(), intent.getComponent().getClassName());
		// The dialog is built with the caller's own intent, so it sees the extras the editor put
		// there.
		Activity shown = Robolectric.buildActivity(dialog, intent).setup().get();
		shadowOf((ListView) shown.findViewById(list)).performItemClick(row);
		// The data is null, so the editor learns the tapped row only through the result code.
		shadowOf(caller).receiveResult(intent, shadowOf(shown).getResultCode(), null);
	}

	static Bitmap shown(Activity editor) {
		// The cast expects a BitmapDrawable; any other drawable in RetouchImage throws
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.RetouchImage)).getDrawable()).getBitmap();
	}

	/**
	 * A media store that has one row, with this path and orientation, or no row for a null path.
	 */
	static void knownToMediaStore(final String path, final String orientation) {
		// "media" is the MediaStore authority, so the editor's media queries reach this provider.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			// Projection, selection and order are ignored, so every query gets the same two
			// columns.
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
						MediaStore.Images.ImageColumns.ORIENTATION });
				// A null path gives an empty cursor, so the lookup finds no row.
				if (path != null)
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
		// The editor opens with no extras at all and still starts DialogReviewCodeActivity first.
		TouchRetouchActivity editor = Robolectric.setupActivity(TouchRetouchActivity.class);
		Intent review = shadowOf(editor).getNextStartedActivity();
		assertEquals(DialogReviewCodeActivity.class.getName(), review.getComponent().getClassName());
		// Cancelling the licence finishes the editor and passes RESULT_CANCELED on to its caller.
		shadowOf(editor).receiveResult(review, Activity.RESULT_CANCELED, null);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
	}

	@Test
	public void opensPicturePathTurnedByOrientationWithoutResolutionDialog() throws Exception {
		File picture = TestPictures.write("path.png", 40, 30);
		TouchRetouchActivity editor = open(new Intent().putExtra("picpath", picture.getPath()).putExtra("picorient", "90"));
		// A 40x30 picture is small enough that the editor starts no resolution dialog.
		assertNull(shadowOf(editor).getNextStartedActivity());
		Bitmap bmp = shown(editor);
		// A turn of 90 swaps the sides, so 40x30 becomes 30 wide and 40 high.
		assertEquals(30, bmp.getWidth());
		assertEquals(40, bmp.getHeight());
		// The red left half is now on top and the blue half at the bottom, as a clockwise quarter
		// turn gives.
		assertEquals(Color.RED, bmp.getPixel(15, 0));
		assertEquals(Color.BLUE, bmp.getPixel(15, 39));
	}

	@Test
	public void opensPictureFromFileUriKnownToTheMediaStore() throws Exception {
		File picture = TestPictures.write("uri.png", 40, 30);
		// The intent carries only a file URI. The path and the orientation "180" come from the
		// media store row.
		knownToMediaStore(picture.getPath(), "180");
		Bitmap bmp = shown(open(new Intent().setData(Uri.fromFile(picture))));
		assertEquals(40, bmp.getWidth());
		// A half turn keeps the 40x30 size and moves the blue right half to the left, so pixel (0,
		// 0) is blue.
		assertEquals(Color.BLUE, bmp.getPixel(0, 0));
	}

	@Test
	public void uriThatIsNoPictureEndsWithError() {
		// Uri.EMPTY points to no picture, and the licence has already been accepted by open.
		TouchRetouchActivity editor = open(new Intent().setData(Uri.EMPTY));
		assertEquals(editor.getString(R.string.text_error), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
	}

	@Test
	public void largePictureOpensAtTheChosenResolution() throws Exception {
		TouchRetouchActivity editor = open("large.png", 1000, 600);
		// A 1000x600 picture offers full, half and quarter sizes. peek leaves the intent queued so
		// that choose can take it.
		assertEquals(Arrays.asList("1000x600", "500x300", "250x150"),
				shadowOf(editor).peekNextStartedActivity().getStringArrayListExtra("resol_items"));
		// Row 2 is the quarter size, 250x150.
		choose(editor, DialogResolutionActivity.class, R.id.resol_list, 2);
		assertEquals(250, shown(editor).getWidth());
		assertEquals(150, shown(editor).getHeight());
	}

	@Test
	public void marksAreRetouchedUndoneAndRedone() throws Exception {
		TouchRetouchActivity editor = open("mark.png", 40, 30);
		View image = editor.findViewById(R.id.RetouchImage);
		View undo = editor.findViewById(R.id.UndoBtn);
		View redo = editor.findViewById(R.id.RedoBtn);
		// Go without a mark, and Go after Clear, make no step.
		editor.findViewById(R.id.GoBtn).performClick();
		assertFalse(undo.isEnabled());
		// The arguments are downTime, eventTime, action, x, y and metaState, so the touch lands at
		// (100, 100) in view coordinates.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Clear drops the mark, so the next Go again makes no step.
		editor.findViewById(R.id.ClearBtn).performClick();
		editor.findViewById(R.id.GoBtn).performClick();
		assertFalse(undo.isEnabled());

		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		editor.findViewById(R.id.GoBtn).performClick();
		assertTrue(undo.isEnabled());
		assertFalse(redo.isEnabled());
		// One step allows exactly one undo, and that undo then allows one redo.
		undo.performClick();
		assertFalse(undo.isEnabled());
		assertTrue(redo.isEnabled());
		redo.performClick();
		assertTrue(undo.isEnabled());
		assertFalse(redo.isEnabled());
		assertEquals(Color.RED, shown(editor).getPixel(0, 0));
	}

	@Test
	public void savesIntoTheAppFolderAndSends() throws Exception {
		TouchRetouchActivity editor = open("holiday.png", 40, 30);
		editor.findViewById(R.id.SaveBtn).performClick();
		// The save dialog is given the picture's height, 30, as the "height" extra.
		assertEquals(30, shadowOf(editor).peekNextStartedActivity().getIntExtra("height", 0));
		choose(editor, DialogSaveSendActivity.class, R.id.save_list, 0);
		// Row 0 saves the picture. The name is the source name without its extension plus
		// "_retouched.jpg", even for a PNG source.
		File saved = new File(SystemOperations.GetTouchRetouchFolderPath(), "holiday_retouched.jpg");
		assertEquals(editor.getString(R.string.text_saved_to) + " " + saved, ShadowToast.getTextOfLatestToast());
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the header, filling in the size and MIME type without
		// decoding any pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getPath(), opt);
		assertEquals("image/jpeg", opt.outMimeType);
		assertEquals(40, opt.outWidth);
		assertEquals(30, opt.outHeight);

		editor.findViewById(R.id.SaveBtn).performClick();
		// Row 1 sends the picture. The editor starts a chooser whose EXTRA_INTENT holds the send
		// intent.
		choose(editor, DialogSaveSendActivity.class, R.id.save_list, 1);
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(editor.getString(R.string.text_email_send_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		File sent = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The file that is sent is a copy with the same name, written to the temp folder and not
		// to the app folder.
		assertEquals(new File(SystemOperations.GetTempFolderPath(), "holiday_retouched.jpg"), sent);
		assertTrue(sent.length() > 0);
	}

	@Test
	public void supportMenuStartsSupportMail() throws Exception {
		TouchRetouchActivity editor = open("support.png", 4, 4);
		String[] types = { "SUPPORT", "MORE_QUESTIONS" };
		for (int row = 0; row < types.length; row++) {
			// true means the menu item was handled. Each pass opens the support dialog again.
			assertTrue(shadowOf(editor).clickMenuItem(R.id.menu_support));
			// The support dialog uses the resol_list id for its list. Row 0 maps to SUPPORT and
			// row 1 to MORE_QUESTIONS.
			choose(editor, DialogSupportActivity.class, R.id.resol_list, row);
			Intent mail = shadowOf(editor).getNextStartedActivity();
			assertEquals(SendIntentActivity.class.getName(), mail.getComponent().getClassName());
			assertEquals(types[row], mail.getStringExtra("EMAIL_TYPE"));
		}
	}

	@Test
	public void backCancelsAndQuitReturnsOne() throws Exception {
		TouchRetouchActivity editor = open("quit.png", 4, 4);
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

		// A new editor is needed because the first one is already finishing.
		editor = open("quit.png", 4, 4);
		assertTrue(shadowOf(editor).clickMenuItem(R.id.menu_quit));
		assertTrue(editor.isFinishing());
		// Quit returns 1, which equals Activity.RESULT_FIRST_USER, so the caller can tell it apart
		// from a cancel.
		assertEquals(1, shadowOf(editor).getResultCode());
	}
}
