/*
 * Runs one editing session: it takes the picture from the launching intent, decodes it at a size
 * that fits the screen, rotates it and loads it into TouchRetouchLib, then mirrors the engine's
 * pixels in an ImageView. Touches and buttons go straight to the engine, and RefreshPicture
 * follows each engine action so the view and the Undo and Redo buttons match the engine's state.
 * Every dialog is a separate activity started for a result. onActivityResult tells the dialogs
 * apart by request code and reads the chosen row from each dialog's static ClickedItem.
 */
package com.sydetro.touchretouchfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * The editor. The picture comes as a Uri in the intent's data (gallery) or in the extras
 * "picpath" and "picorient" (camera). It is handed to TouchRetouchLib, and the screen shows the
 * engine's pixels. Result 1 asks FirstPageActivity to close as well.
 */
public class TouchRetouchActivity extends Activity implements ImagePickerInterface,
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Request codes are distinct so onActivityResult can route each dialog's answer; the review
	 * and resolution codes share its cancel path.
	 */
	static final private int DIALOG_REVIEW_CODE = 305;
	static final private int DIALOG_RESOLUTION = 306;
	static final private int DIALOG_SAVE_SEND = 307;
	static final private int DIALOG_SUPPORT = 308;

	/**
	 * Size of the pieces the engine splits the picture into.
	 */
	static final private int PIECE_SIZE = 512;

	private ImagePicker m_imgPicker;
	private ImageView m_imageView;

	/**
	 * LoadPicture stores these because the resolution dialog answers later; ShowPicture and
	 * SavePicture reuse them.
	 */
	private String m_picPath;
	private String m_picOrient;
	/**
	 * The size of the bitmap after sampling and rotation, which is what the engine holds.
	 * RefreshPicture sizes its pixel buffer from it, and the save dialog shows it.
	 */
	private int m_width;
	private int m_height;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.view_retouch);

		m_imageView = (ImageView) findViewById(R.id.RetouchImage);
		m_imageView.setOnTouchListener(this);
		findViewById(R.id.GoBtn).setOnClickListener(this);
		findViewById(R.id.UndoBtn).setOnClickListener(this);
		findViewById(R.id.RedoBtn).setOnClickListener(this);
		findViewById(R.id.ClearBtn).setOnClickListener(this);
		findViewById(R.id.SaveBtn).setOnClickListener(this);

		// The review version opens the picture only after DialogReviewCodeActivity accepts a code.
		if (LicenseControl.IsReviewVersion() && !LicenseControl.CanStartApp(this)) {
			Intent next = new Intent();
			next.setClass(TouchRetouchActivity.this, DialogReviewCodeActivity.class);
			startActivityForResult(next, DIALOG_REVIEW_CODE);
		} else
			OpenPicture();
	}

	private void OpenPicture() {
		// ImagePicker turns the Uri into a path and orientation and answers through
		// onPicturePicked, which rejoins LoadPicture, or through onErrorWhilePick.
		Uri uri = getIntent().getData();
		if (uri != null) {
			m_imgPicker = new ImagePicker();
			m_imgPicker.SetImagePickerListener(this);
			m_imgPicker.PickImageFromGallery(uri);
		} else
			LoadPicture(getIntent().getStringExtra("picpath"),
					getIntent().getStringExtra("picorient"));
	}

	/**
	 * A picture whose larger side exceeds the screen's is offered in DialogResolutionActivity at
	 * its size and its halvings, down to the first that fits. Chosen row n opens it at inSampleSize
	 * 1 << n.
	 */
	private void LoadPicture(String path, String orient) {
		m_picPath = path;
		m_picOrient = orient;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so even a
		// huge picture can be measured.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int picSide = Math.max(opt.outWidth, opt.outHeight);
		DisplayMetrics screen = getResources().getDisplayMetrics();
		int screenSide = Math.max(screen.widthPixels, screen.heightPixels);

		if (picSide > screenSide) {
			ArrayList<String> resolItems = new ArrayList<String>();
			resolItems.add(opt.outWidth + "x" + opt.outHeight);
			// Each pass adds the next halving while the current size is still too large, so the
			// last row is the first that fits. Example: a 4000x3000 picture on a screen whose
			// larger side is 1280 gives 4000x3000, 2000x1500 and 1000x750.
			for (int scale = 1; picSide / scale > screenSide; scale *= 2)
				resolItems.add(opt.outWidth / (scale * 2) + "x" + opt.outHeight / (scale * 2));

			Intent next = new Intent();
			next.setClass(TouchRetouchActivity.this, DialogResolutionActivity.class);
			next.putExtra("resol_items", resolItems);
			startActivityForResult(next, DIALOG_RESOLUTION);
		} else
			ShowPicture(1);
	}

	/**
	 * Decodes the picture at the given sample size, turns it by m_picOrient degrees ("0" or null:
	 * none) and hands it to the engine.
	 */
	private void ShowPicture(int sampleSize) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inSampleSize = sampleSize;
		Bitmap bmp = BitmapFactory.decodeFile(m_picPath, opt);

		int degrees = (m_picOrient == null) ? 0 : Integer.parseInt(m_picOrient);
		if (degrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		}

		// These are read after the rotation, so a 90 or 270 degree turn swaps the sides: an 8x6
		// picture with orientation "90" is loaded as 6x8.
		m_width = bmp.getWidth();
		m_height = bmp.getHeight();
		TouchRetouchLib.splitImage(bmp, PIECE_SIZE);
		TouchRetouchLib.NewImageLoaded();
		RefreshPicture();
	}

	/**
	 * Shows the engine's current pixels and its undo and redo state.
	 */
	private void RefreshPicture() {
		// One int per pixel, sized from the rotated bitmap, e.g. 48 ints for a 6x8 picture, then
		// filled by getPixelData.
		int[] pixels = new int[m_width * m_height];
		TouchRetouchLib.getPixelData(pixels, 0);
		m_imageView.setImageBitmap(Bitmap.createBitmap(pixels, m_width, m_height,
				Bitmap.Config.ARGB_8888));
		findViewById(R.id.UndoBtn).setEnabled(TouchRetouchLib.getUndoState() != 0);
		findViewById(R.id.RedoBtn).setEnabled(TouchRetouchLib.getRedoState() != 0);
	}

	/**
	 * Marks go to the engine in picture pixels: the view's inverted image matrix maps them back.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		// Example: with an image matrix that scales by 0.5 and shifts right by 10, a touch at
		// (110, 40) maps to picture pixel (200, 80).
		float[] point = { event.getX(), event.getY() };
		Matrix toPicture = new Matrix();
		m_imageView.getImageMatrix().invert(toPicture);
		toPicture.mapPoints(point);
		TouchRetouchLib.nativeTouch(event.getAction(), (int) point[0], (int) point[1],
				event.getPointerCount());
		// Returning true consumes the down event, which keeps the move and up events of the same
		// gesture coming to this listener.
		return true;
	}

	public void onClick(View view) {
		// Save only opens a dialog and leaves the picture unchanged, so it returns before the
		// refresh.
		if (view == findViewById(R.id.SaveBtn)) {
			OnSaveSelected();
			return;
		}
		if (view == findViewById(R.id.GoBtn)) {
			TouchRetouchLib.OnGoSelected();
		}
		if (view == findViewById(R.id.UndoBtn)) {
			TouchRetouchLib.OnUndoSelected();
		}
		if (view == findViewById(R.id.RedoBtn)) {
			TouchRetouchLib.OnRedoSelected();
		}
		if (view == findViewById(R.id.ClearBtn)) {
			TouchRetouchLib.OnClearAllSelected();
		}
		// Runs after Go, Undo, Redo or Clear so the view and the enabled state of Undo and Redo
		// follow the engine.
		RefreshPicture();
	}

	private void OnSaveSelected() {
		Intent next = new Intent();
		next.setClass(TouchRetouchActivity.this, DialogSaveSendActivity.class);

		ArrayList<String> saveItems = new ArrayList<String>();
		saveItems.add(getString(R.string.text_save_sd));
		saveItems.add(getString(R.string.text_send));
		next.putExtra("save_items", saveItems);
		// The dialog shows these in its title as WIDTHxHEIGHT; missing extras show as 0x0.
		next.putExtra("width", m_width);
		next.putExtra("height", m_height);
		startActivityForResult(next, DIALOG_SAVE_SEND);
	}

	private void OnSupportSelected() {
		Intent next = new Intent();
		next.setClass(TouchRetouchActivity.this, DialogSupportActivity.class);

		ArrayList<String> supportItems = new ArrayList<String>();
		supportItems.add(getString(R.string.text_support));
		supportItems.add(getString(R.string.text_more_questions));
		next.putExtra("resol_items", supportItems);
		startActivityForResult(next, DIALOG_SUPPORT);
	}

	/**
	 * The engine writes the picture as a JPEG named after the picked file, into the given folder.
	 */
	private String SavePicture(String folder) {
		// Example: a picked "a.b.jpg" is saved as "a.b_retouched.jpg" in the folder, since
		// stripExtension cuts at the last dot; saving again gives the same path.
		String name = SystemOperations.stripExtension(new File(m_picPath).getName());
		String path = folder + File.separator + name + "_retouched.jpg";
		TouchRetouchLib.SaveImage(path, m_width, m_height);
		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case DIALOG_REVIEW_CODE:
		case DIALOG_RESOLUTION:
			// Without an accepted code or a chosen resolution there is no picture to edit.
			if (resultCode != RESULT_OK) {
				setResult(RESULT_CANCELED);
				finish();
			} else if (requestCode == DIALOG_REVIEW_CODE) {
				// Once the code is accepted, the normal opening resumes and may start the
				// resolution dialog. That dialog's row n comes back below as sample size 1 << n,
				// e.g. row 2 keeps a quarter of each side.
				OpenPicture();
			} else
				ShowPicture(1 << DialogResolutionActivity.ClickedItem);
			break;

		case DIALOG_SAVE_SEND:
			// Canceling the dialog changes nothing, and the editor stays open.
			if (resultCode == RESULT_OK) {
				// The chosen row is read from the dialog's static field, as FirstPageActivity does.
				if (DialogSaveSendActivity.ClickedItem == 0) {
					String path = SavePicture(SystemOperations.GetTouchRetouchFolderPath());
					Toast.makeText(TouchRetouchActivity.this,
							getString(R.string.text_saved_to) + " " + path, Toast.LENGTH_LONG).show();
				} else {
					// Sending goes through the temp share folder, so nothing is added to the
					// saved-pictures folder; the chooser gets a file Uri to that JPEG.
					String path = SavePicture(SystemOperations.GetTempFolderPath());
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("image/jpeg");
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
					startActivity(Intent.createChooser(sendIntent,
							getString(R.string.text_email_send_using)));
				}
			}
			break;

		case DIALOG_SUPPORT:
			if (resultCode == RESULT_OK) {
				Intent next = new Intent();
				next.setClass(TouchRetouchActivity.this, SendIntentActivity.class);
				// Row 0 asks for support and any other row for more questions; SendIntentActivity
				// picks the mail subject from this value.
				next.putExtra("EMAIL_TYPE",
						DialogSupportActivity.ClickedItem == 0 ? "SUPPORT" : "MORE_QUESTIONS");
				startActivity(next);
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.retouch_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_support:
			OnSupportSelected();
			return true;

		case R.id.menu_quit:
			// FirstPageActivity finishes too when it gets result 1.
			setResult(1);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/* Callback on image picked */
	public void onPicturePicked(String path, String orient, int source) {
		// The pick source is not needed here; the picture then goes through the same resolution
		// check as a camera picture.
		LoadPicture(path, orient);
	}

	/* Callback on image picker error */
	public void onErrorWhilePick(String error) {
		Toast.makeText(TouchRetouchActivity.this, error, Toast.LENGTH_SHORT).show();
		// The result is canceled rather than a plain finish, so FirstPageActivity hides its
		// progress view as it does for any canceled editor.
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onStartPickFromCameraError(String error) {
		onErrorWhilePick(error);
	}
}
