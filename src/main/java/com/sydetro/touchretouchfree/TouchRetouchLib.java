/*
 * Binds Java to the native library touchretouchfree. Every method is static native, and the static
 * initializer loads the library the first time the class is initialized. If the library cannot be
 * loaded, that initialization fails with UnsatisfiedLinkError. The licensing path in
 * LicenseControl calls CheckReviewCode, CompareValues, GenValue1 and compare.
 */
package com.sydetro.touchretouchfree;

import android.graphics.Bitmap;

public class TouchRetouchLib {
	public static native void allow();
	public static native float GetZoom();
	public static native void CheckGLError();
	public static native int init(int x, int y, int diff_x, int diff_y);
	public static native void step(float tm);
	public static native int getUndoState();
	public static native int getRedoState();
	public static native int getPanelsVisible();
	public static native void splitImage2(int[]arg, int width, int height, int pt_width, int pt_height, int argLength);
	public static native void splitImage3(String path, int width, int height);
	public static native void splitImage(Bitmap b, int ptSize);
	public static native void LookFileSystem(String path);
	public static native void setUndoPath(String path);
	public static native void ZoomPicture(boolean direction);
	public static native void OnUndoSelected();
	public static native void OnRedoSelected();
	public static native void OnClearAllSelected();
	public static native void SetMargins(int left, int top);
	public static native void setCloneTextures(int[] textures, int levels);
	public static native void loadResourcesSingleTexVert(String text);
	public static native void loadResourcesSingleTexFrag(String text); 	
	public static native void loadResourcesDoubleTexVert(String text); 
	public static native void loadResourcesDoubleTexFrag(String text);
	public static native void loadResourcesNoTexFrag(String text);
	public static native void loadResourcesNoTexVert(String text);
	public static native void surfaceChanged(int orientation);
	public static native void nativeTouch(int arg1, int arg2, int arg3, int arg);
	public static native void initResources(int arg);
	public static native void destroyResources();
	public static native void Exit();
	public static native boolean CheckSmthWasSelected();	
	public static native void SaveImage(String path, int argWidth, int argHeight);	
	public static native void NewImageLoaded();
	public static native void SetScreenSize(int x, int y);
	public static native void getPixelData(int []buffer, int withScale);	
	public static native void SetBrushSize(int argSize);
	public static native boolean OnGoSelected();
	public static native void SetEditTool(int toolID, int width);
	public static native void SetCloneStampType(int clone_type, int clone_method);
	public static native void SetFingerMoveHintMode(int mode);
	public static native void SetRetouchAnimation(boolean enable);
	public static native boolean NeedToSave();
	public static native void ImageSaved();
	/**
	 * CanStartApp passes the parsed pref_value1 and pref_value2 here. A true result skips the
	 * review-code date check entirely.
	 */
	public static native boolean CheckReviewCode(int val1, int val2);
	/**
	 * Receives the integer parsed from the server's result element. True makes IsPromoCodeCorrect
	 * store the value pair and return true.
	 */
	public static native boolean CompareValues(int val1);
	/**
	 * Its return value is sent as value2 in the promo request and saved as pref_value1 when the
	 * answer is accepted.
	 */
	public static native int GenValue1();
	/**
	 * LicenseControl uses this to match device ids (both trimmed) and review codes (the candidate
	 * code against a derived hash suffix).
	 */
	public static native boolean compare(String arg1, String args2);
	
	static {
        // Runs once, during class initialization. On Android the name resolves to
        // libtouchretouchfree.so in the app's native library folder.
        System.loadLibrary("touchretouchfree");
	}
}
