package com.sydetro.touchretouchfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * The editor. The picture comes as a Uri in the intent's data (gallery) or in the extras
 * "picpath" and "picorient" (camera). It is handed to TouchRetouchLib, and the screen shows the
 * engine's pixels. Result 1 asks FirstPageActivity to close as well.
 */
public class TouchRetouchActivity extends Activity implements ImagePickerInterface {

	static final private int DIALOG_REVIEW_CODE = 305;

	/**
	 * Size of the pieces the engine splits the picture into.
	 */
	static final private int PIECE_SIZE = 512;

	private ImagePicker m_imgPicker;
	private ImageView m_imageView;

	private String m_picPath;
	private String m_picOrient;
	private int m_width;
	private int m_height;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.view_retouch);

		m_imageView = (ImageView) findViewById(R.id.RetouchImage);

		// The review version opens the picture only after DialogReviewCodeActivity accepts a code.
		if (LicenseControl.IsReviewVersion() && !LicenseControl.CanStartApp(this)) {
			Intent next = new Intent();
			next.setClass(TouchRetouchActivity.this, DialogReviewCodeActivity.class);
			startActivityForResult(next, DIALOG_REVIEW_CODE);
		} else
			OpenPicture();
	}

	private void OpenPicture() {
		Uri uri = getIntent().getData();
		if (uri != null) {
			m_imgPicker = new ImagePicker();
			m_imgPicker.SetImagePickerListener(this);
			m_imgPicker.PickImageFromGallery(uri);
		} else
			LoadPicture(getIntent().getStringExtra("picpath"),
					getIntent().getStringExtra("picorient"));
	}

	private void LoadPicture(String path, String orient) {
		m_picPath = path;
		m_picOrient = orient;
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

		m_width = bmp.getWidth();
		m_height = bmp.getHeight();
		TouchRetouchLib.splitImage(bmp, PIECE_SIZE);
		TouchRetouchLib.NewImageLoaded();
		RefreshPicture();
	}

	/**
	 * Shows the engine's current pixels.
	 */
	private void RefreshPicture() {
		int[] pixels = new int[m_width * m_height];
		TouchRetouchLib.getPixelData(pixels, 0);
		m_imageView.setImageBitmap(Bitmap.createBitmap(pixels, m_width, m_height,
				Bitmap.Config.ARGB_8888));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case DIALOG_REVIEW_CODE:
			if (resultCode == RESULT_OK) {
				OpenPicture();
			} else {
				setResult(RESULT_CANCELED);
				finish();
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
		LoadPicture(path, orient);
	}

	/* Callback on image picker error */
	public void onErrorWhilePick(String error) {
		Toast.makeText(TouchRetouchActivity.this, error, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onStartPickFromCameraError(String error) {
		onErrorWhilePick(error);
	}
}
