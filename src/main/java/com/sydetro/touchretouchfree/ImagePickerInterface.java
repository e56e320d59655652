/*
 * Callbacks that ImagePicker uses to report a picked image's path, orientation and source, or an
 * error message.
 */
package com.sydetro.touchretouchfree;

public interface ImagePickerInterface {
	public void onPicturePicked(String imagePath, String orientation, int source); 
	public void onErrorWhilePick(String error);
	public void onStartPickFromCameraError(String error);	
}
