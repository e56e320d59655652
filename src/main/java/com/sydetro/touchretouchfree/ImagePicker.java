/*
 * Turns a gallery URI or a camera capture into a readable local image path and an orientation
 * string, and reports them to the host activity through ImagePickerInterface.
 * SetImagePickerListener must run first, because every other method uses the host it stores. A
 * camera pick takes two calls: StartPickFromCamera records a temp file and a new media store URI
 * in fields and launches the capture, and PickImageFromCamera, given the capture result, reads
 * those fields to find the photo. When a URI leads to no existing file, getPathViaContentResolver
 * copies the image into the temp folder.
 */
package com.sydetro.touchretouchfree;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
	/**
	 * StartPickFromCamera passes PICK_IMAGE_CAMERA to startActivityForResult. The PICK_SOURCE_*
	 * values are the source argument of onPicturePicked: LIBRARY from the gallery path and CAMERA
	 * from every camera path.
	 */
	public static final int PICK_IMAGE_REQUEST = 301;
	public static final int PICK_IMAGE_CAMERA = 303;

	public static final int PICK_SOURCE_LIBRARY = 701;
	public static final int PICK_SOURCE_CAMERA = 702;
	public static final int PICK_SOURCE_PICASA = 703;

	Activity m_Activity;
	ImagePickerInterface m_pickerCaller;

	/**
	 * m_photo and mCapturedImageURI are set by StartPickFromCamera and read by
	 * PickImageFromCamera. Both stay null until a capture has been started, and then
	 * PickImageFromCamera skips its first branch.
	 */
	File m_photo;

	private Uri mCapturedImageURI;

	public void SetImagePickerListener(ImagePickerInterface activity) {
		m_pickerCaller = activity;
		// The listener is cast to Activity, so it must be an Activity as well as an
		// ImagePickerInterface, or this cast throws ClassCastException.
		m_Activity = (Activity) activity;
	}

	/**
	 * Makes a local copy when a URI has no usable file. It first decodes and re-encodes as JPEG
	 * quality 100. If decoding fails, including out of memory, it copies the raw bytes instead.
	 * Returns null on file errors, or when the JPEG copy could not be written.
	 */
	private String getPathViaContentResolver(String path, Uri uri) {
		try {
			Bitmap bmp = null;
			try {
				bmp = MediaStore.Images.Media.getBitmap(
						m_Activity.getContentResolver(), uri);
			} catch (OutOfMemoryError e) {
				SystemOperations.d(e.toString());
				e.printStackTrace();
				// Out of memory leaves bmp null, so the code below copies the raw bytes instead of
				// failing.
				System.gc();
			}

			if (bmp == null) {
				// copy the raw stream into a temp file
				ContentResolver cr = m_Activity.getContentResolver();
				// The extension keeps its dot. "/a/photo.png" gives ".png", so the copy is
				// "<temp>/temp.png", and each such copy overwrites the last one. No path, or a name
				// without a dot, gives a copy named "temp".
				String ext = path == null || path.lastIndexOf(".") <= path.lastIndexOf("/") ? ""
						: path.substring(path.lastIndexOf("."), path.length());
				File dir = SystemOperations.GetTempDirectory();
				String new_path = dir.getAbsolutePath() + "/temp" + ext;
				InputStream is = cr.openInputStream(uri);
				OutputStream os = new FileOutputStream(new_path);
				byte[] buffer = new byte[1024];
				int length;
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
				is.close();
				os.close();
				return new_path;
			}

			// The copy keeps the source file name but always holds JPEG data: a path "/x/img.png"
			// gives "<temp folder>/img.png" containing JPEG bytes. A null path gets a fixed name,
			// so such copies overwrite each other.
			String s = path == null ? "com.example.temp.jpg" : path.substring(path
					.lastIndexOf("/") + 1);
			String new_path = SystemOperations.GetTempFolderPath() + "/" + s;

			FileOutputStream out = new FileOutputStream(new_path);

			boolean fileSaved = bmp.compress(Bitmap.CompressFormat.JPEG, 100,
					out);
			if (!fileSaved) {
				SystemOperations
						.d("PickImageFromGallery haven't saved");
			}

			out.close();
			// Frees the decoded full-size pixels as soon as they are written.
			bmp.recycle();
			return fileSaved ? new_path : null;
		} catch (FileNotFoundException e) {
			SystemOperations
					.d("PickImageFromGallery FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
			SystemOperations.d("PickImageFromGallery IOException");
			e.printStackTrace();
		}

		return null;
	}

	public void PickImageFromGallery(Uri uri) {
		SystemOperations.d("PickImageFromGallery uri = " + uri.toString());
		// Uri.EMPTY means no image was chosen, and it goes straight to the error callback.
		if (!uri.equals(Uri.EMPTY)) {
			String orient = SystemOperations.GetOrientationFromUri(uri,
					m_Activity);
			SystemOperations.d("PickImageFromGallery Got the orientation");

			String path = SystemOperations.getPathFromUri(uri, m_Activity);
			// Undoes percent-encoding before the existence check, so "%20" in the path becomes a
			// space.
			path = Uri.decode(path);

			SystemOperations.d("PickImageFromGallery Got the path!!! = " + path);

			if (path == null || !new File(path).exists()) {
				path = getPathViaContentResolver(path, uri);
				if (path == null) {
					m_pickerCaller.onErrorWhilePick(m_Activity
							.getString(R.string.text_error));
					return;
				}
			}

			// decode bounds only to check that the file is an image
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opt.inSampleSize = 1;
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opt);

		    // outMimeType stays null when the file cannot be decoded as an image, and that case is
		    // reported as an error instead of being passed on.
		    if(null == opt.outMimeType) {
		            m_pickerCaller.onErrorWhilePick(m_Activity
		                            .getString(R.string.text_error));
		            return;
		    }
			
			m_pickerCaller.onPicturePicked(path, orient,
					ImagePicker.PICK_SOURCE_LIBRARY);
		} else {
			m_pickerCaller.onErrorWhilePick(m_Activity
					.getString(R.string.text_error));
		}
	}

	public void PickImageFromCamera(Intent data) {
		// The first choice is the temp file named in StartPickFromCamera, which exists only when
		// the camera wrote to that path. Its orientation comes from the result's URI, or from the
		// media store URI when the result Intent is null.
		if (m_photo != null && m_photo.exists()) {
			SystemOperations.ShowLog("touchretouch", "m_photo exists... " + m_photo.getAbsolutePath());
			String orient = SystemOperations.getImageOrientation(data == null ? mCapturedImageURI : data.getData(), m_Activity);
			m_pickerCaller.onPicturePicked(m_photo.getAbsolutePath(), orient,
					ImagePicker.PICK_SOURCE_CAMERA);
		} else {
			SystemOperations.ShowLog("touchretouch", "m_photo doesn't exist... take data" );
			// With no result Intent, the photo is looked up through the media store URI made in
			// StartPickFromCamera, and a readable EXIF orientation tag refines the orientation. If
			// the file's EXIF data cannot be read, the orientation is "0".
			if( data == null) {
				SystemOperations.ShowLog("touchretouch", "It's a motorola Xoom gues" );	
				String path = SystemOperations.getPathFromUri(mCapturedImageURI, m_Activity);
				SystemOperations.ShowLog("touchretouch", "path for picture is = " + path);
				String orient = SystemOperations.getImageOrientation(mCapturedImageURI, m_Activity);
				try {
					ExifInterface exif = new ExifInterface(path);
					String attr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
					SystemOperations.ShowLog("touchretouch", "exif attr = " + attr);
					orient = SystemOperations.GetOrientFromExifAttr(attr, orient);
				} catch (IOException e1) {
					orient = "0";
				}
				m_pickerCaller.onPicturePicked(path, orient, ImagePicker.PICK_SOURCE_CAMERA);
			} else {
				SystemOperations.ShowLog("touchretouch", "no one variant has been chosed"); 
				Uri uri = data.getData();
				if (uri != null) {
					try {
						String realPath = SystemOperations.getPathFromUri(uri, m_Activity);
						String orient = SystemOperations.getImageOrientation(uri, m_Activity);
						SystemOperations.ShowLog("touchretouch", "orient = " + orient);
						SystemOperations.ShowLog("touchretouch", "realPath = " + realPath);
						// A null realPath makes new File throw NullPointerException, and the catch
						// below reports it as an error, like any other failure in this block.
						File photoFile = new File(realPath);
						if (photoFile.exists()) {
							m_pickerCaller.onPicturePicked(photoFile.getAbsolutePath(), orient,
									ImagePicker.PICK_SOURCE_CAMERA);
						} else {
							realPath = getPathViaContentResolver(realPath, uri);
							if (realPath == null) {
								SystemOperations.ShowLog("touchretouch", "file not exist, can't load photo file");
								m_pickerCaller.onErrorWhilePick(m_Activity.getString(R.string.text_error));
							} else {
								m_pickerCaller.onPicturePicked(realPath,
										orient, ImagePicker.PICK_SOURCE_CAMERA);
							}
						}
					} catch (Exception e) {
						m_pickerCaller.onErrorWhilePick(m_Activity.getString(R.string.text_error));
					}
				}
			}
		}
	}

	public void StartPickFromCamera() {
		try {
			SystemOperations.ShowLog("touchretouch","OnCameraSelected");
			// The millisecond timestamp gives each capture its own file name.
			m_photo = new File(SystemOperations.GetTempFolderPath(),
					"camera_temp_" + System.currentTimeMillis()
							+ ".jpg");
			if (m_photo.exists()) {
				DeletePhotoFile(m_photo);
			}
			SystemOperations.ShowLog("touchretouch", "m_photo init");

			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, m_photo.getName());
			// Inserting a row that holds only a title creates a media store entry whose URI the
			// camera can write to. If insert returns null, the toString call below throws and the
			// generic catch reports a start error.
			mCapturedImageURI = m_Activity.getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			SystemOperations.ShowLog("touchretouch", "mCapturedImageURI = " + mCapturedImageURI.toString());
			SystemOperations.ShowLog("touchretouch", "m_photo.getAbsolutePath() = " + m_photo.getAbsolutePath());
			
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// When IsHtc returns true the output extra is the temp file's path string; otherwise
			// it is the media store URI. PickImageFromCamera looks for the temp file first and
			// then falls back to the URIs.
			if(SystemOperations.IsHtc())
			{
				SystemOperations.ShowLog("touchretouch", "Device is htc");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, m_photo.getAbsolutePath());
			}
			else
			{
				SystemOperations.ShowLog("touchretouch", "Device is not htc");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
			}
			SystemOperations.ShowLog("touchretouch", "Start activity for result");
			m_Activity.startActivityForResult(intent, ImagePicker.PICK_IMAGE_CAMERA);
		} catch (UnsupportedOperationException e) {
			m_pickerCaller.onStartPickFromCameraError(m_Activity
					.getString(R.string.text_error));
		} catch (Exception e) {
			m_pickerCaller.onStartPickFromCameraError(m_Activity
					.getString(R.string.text_error));
		}
	}

	/**
	 * A failed delete is only logged, and the caller goes on with the same file name.
	 */
	private void DeletePhotoFile(File photo) {
		if (!photo.delete())
			Log.e("touchretouch", "Can't delete temp photo file!");
	}

}
