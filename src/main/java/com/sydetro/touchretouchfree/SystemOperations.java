/*
 * Static helpers for the activities. They cover logging that a local flag turns off, folders under
 * external storage created on demand, raw-resource text loading, and MediaStore lookups that turn
 * an image Uri or path into a file path or an orientation string. Each MediaStore query uses
 * managedQuery below Honeycomb and a synchronously loaded CursorLoader on later releases, then
 * reads the first row. The Uri helpers branch on the "file" or "content" scheme. Most failures
 * come back as null for paths and "0" for orientation.
 */
package com.sydetro.touchretouchfree;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SystemOperations {

	public static void d(String msg) {
		ShowLog("TouchRetouchFree", msg);
	}

	public static void ShowLog(String tag, String log_text)
	{
		// While this local flag is false, every ShowLog call, and so every d call, does nothing.
		// Setting it to true sends each message to Log.w under the given tag.
		boolean ShowLog = false;

		if(ShowLog)
		{
			Log.w(tag, log_text);
		}
	}
	
	/**
	 * Builds <external storage>/touchretouchfree/.temp/.cache and creates any missing directories
	 * with mkdirs. The result of mkdirs is ignored, so callers get the File whether or not
	 * creation succeeded.
	 */
	public static File GetTempDirectory() {
		
		String path = Environment.getExternalStorageDirectory().toString();
		path = path + File.separator + "touchretouchfree" + File.separator +  ".temp" + File.separator + ".cache";
				
		File trFolder = new File(path);
		
		if (!trFolder.exists()) {
			trFolder.mkdirs();
		}
				
		return trFolder;
	}
	
	/**
	 * Uses the same pattern as GetTempDirectory but for the .share folder, and returns the path
	 * string instead of a File.
	 */
	public static String GetTempFolderPath() {
		
		String path = Environment.getExternalStorageDirectory().toString();
		path = path + File.separator + "touchretouchfree" + File.separator + ".temp" + File.separator + ".share";
				
		File trFolder = new File(path);
		
		if (!trFolder.exists()) {
			trFolder.mkdirs();
		}
				
		return path;

	}
	
	public static String GetTouchRetouchFolderPath() {
		
		String path = Environment.getExternalStorageDirectory().toString();
		path = path + File.separator + "touchretouchfree";
				
		File trFolder = new File(path);
		
		if (!trFolder.exists()) {
			trFolder.mkdirs();
		}
				
		return path;

	}
	
	/**
	 * Reads the raw resource line by line using the default charset and appends '\n' after each
	 * line. CRLF endings therefore become LF, and non-empty text always ends with a newline. On
	 * IOException it returns the text read so far.
	 */
	public static String GetStringForResource(int idResource, Context context) {
		InputStream inputStream = context.getResources().openRawResource(idResource);
		BufferedReader in = new BufferedReader( new InputStreamReader(inputStream));
		StringBuilder buffer = new StringBuilder();
		String line = "";
		try {
			while ((line = in.readLine()) != null) buffer.append(line).append('\n');
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}
	
	/**
	 * Cuts at the last dot anywhere in the string. "a.b.png" becomes "a.b", "name" is returned
	 * unchanged, null gives null, and "dir.v2/file" becomes "dir".
	 */
	public static String stripExtension (String str) {
        if (str == null) return null;
        int pos = str.lastIndexOf(".");
        if (pos != -1)  str = str.substring(0, pos);

        return str;
	}
	
	public static boolean IsHtc() {
		// The comparison is case-sensitive, so a brand reported as "HTC" does not match.
		return Build.BRAND.contains("htc");
	}
	
	/**
	 * Uris containing "androzip" return null without querying. A scheme other than "file" or
	 * "content" also leaves the result null. An IllegalArgumentException from a lookup becomes
	 * null, while other exceptions propagate.
	 */
	public static String GetOrientationFromUri(Uri outputUri, Activity activity) {
		String orientation = null;
		
		try {
			
			if (outputUri.toString().contains("androzip")) {
				orientation = null;
			} else {
			
				if (outputUri.getScheme().equalsIgnoreCase("file")) {
		
					orientation = GetImageOrientationPath(outputUri.getPath(), activity);
				} else if (outputUri.getScheme().equalsIgnoreCase("content")) {
			
					 orientation = getImageOrientation(outputUri, activity);
				}
			
			}
		} catch (IllegalArgumentException ex) {
			orientation = null;
		}
		
		return orientation;
	}
	
	/**
	 * For a "file" Uri, looks up the MediaStore path for the Uri path. For a "content" Uri under
	 * the external images collection, reads its DATA column. For any other Uri containing
	 * "/sdcard", looks up that suffix. Anything else yields null.
	 */
	public static String getPathFromUri(Uri uri, Activity activity) {
        
		String path = null;
		
		try {
        
			if (uri.getScheme().equalsIgnoreCase("file")) {
            
            	path = GetPathWithCheck(uri.getPath(), activity);
            	
            	if ((path == null) && (uri.toString().contains("/sdcard"))) {
            		
            		int startIndex = uri.toString().indexOf("/sdcard");
            		
            		path = uri.toString().substring(startIndex);
            	}
            	
           } else if (uri.getScheme().equalsIgnoreCase("content")) {
           	
        	   if (uri.toString().contains("content://media/external/images/media/")) {
        		   path = getPath(uri, activity);
            	
        		   SystemOperations.ShowLog("touchretouch", "path = " + path);
        	   } else if (uri.toString().contains("/sdcard")) {
        		   int startIndex = uri.toString().indexOf("/sdcard");
           		
        		   String p = uri.toString().substring(startIndex);
        	   
        		   SystemOperations.ShowLog("touchretouch", "looking for a path = " + p);
        	   
        		   path = GetPathWithCheck(p, activity);
        		   // When the lookup fails, the raw "/sdcard" suffix is returned unchecked.
        		   if (path == null) path = p;
        	   }
           }
		
		} catch (IllegalArgumentException ex) {
			path = null;
		}
           
        return path;
	}
	
	/**
	 * Returns the DATA value of the first external image whose DATA ends with p, using LIKE with
	 * the pattern "%"+p. A % or _ inside p still acts as a wildcard. An empty result makes
	 * getString throw, and the catch turns that into null.
	 */
	private static String GetPathWithCheck(String p, Activity activity) {
		
	   	String path;
    	
    		try {
    			
    			String [] proj={MediaStore.Images.Media.DATA};
    			// The path is passed as a selection argument, not spliced into the SQL
    			String[] selectionArgs = { "%" + p };
            	
            	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            		
            		 Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Images.Media.DATA + " LIKE ?", selectionArgs, null);
            	     int col_orient_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            	     SystemOperations.ShowLog("touchretouch", "col_orient_index = " + col_orient_index);
            	     cursor.moveToFirst();
            	     path = cursor.getString(col_orient_index);
            	     cursor.close();

            		
            	} else {
                    CursorLoader cursorLoader = new CursorLoader(
                            activity,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Images.Media.DATA + " LIKE ?", selectionArgs, null);
                    Cursor cursor = cursorLoader.loadInBackground();
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = cursor.getString(column_index);
                    cursor.close();
            	}
            	
    		} catch (Exception ex) {
    			SystemOperations.ShowLog("touchretouch", "Catched exception");
            	path = null;
            }
		
		return path;
	}
	
	   /**
	    * Returns the DATA column of the first row for a content Uri, or null when there are no
	    * rows. Nothing is caught here, so a missing column throws IllegalArgumentException, which
	    * getPathFromUri catches.
	    */
	   public static String getPath(Uri uri, Activity activity) {
	        String [] proj={MediaStore.Images.Media.DATA};
	        
	        String res;
	        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            	
            	Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
            	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            	res = cursor.moveToFirst() ? cursor.getString(column_index) : null;
                cursor.close();

        		
        	} else {
        		CursorLoader cursorLoader = new CursorLoader(
                        activity,
                        uri, proj, null, null, null);
                Cursor cursor = cursorLoader.loadInBackground();
                boolean found = cursor.moveToFirst();
	            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            res = found ? cursor.getString(column_index) : null;
	            cursor.close();
        	}
	        
	        return res;
	    }
	   
	   /**
	    * Returns the first row's ORIENTATION value as a string. Any exception, including one from
	    * an empty cursor, yields "0".
	    */
	   public static String getImageOrientation(Uri contentUri, Activity activity) {
		   
		   String result;
		   
		   try {
			
			   String [] proj={MediaStore.Images.ImageColumns.ORIENTATION};
		        
			   if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            	
				Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
				cursor.moveToFirst();
				result = cursor.getString(column_index);
				cursor.close();

			   } else {
				   CursorLoader cursorLoader = new CursorLoader(activity,
						   contentUri, proj, null, null, null);
				
				   Cursor cursor = cursorLoader.loadInBackground();
				   cursor.moveToFirst();
				   int column_index = cursor
						   .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
				   result = cursor.getString(column_index);
				   cursor.close();
			   }
			
		   } catch (Exception e) {
			   result = "0";
		   }
		   
		   return result;
	   }
	   
	   /**
	    * Uses the same suffix LIKE lookup as GetPathWithCheck but reads the ORIENTATION column. It
	    * returns "0" instead of null on any exception.
	    */
	   public static String GetImageOrientationPath(String p, Activity activity) {
		   
		   String res;
		   
		   try {
			  
			   String [] proj={MediaStore.Images.ImageColumns.ORIENTATION};
			   // The path is passed as a selection argument, not spliced into the SQL
			   String[] selectionArgs = { "%" + p };
		        
	        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        		Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Images.Media.DATA + " LIKE ?", selectionArgs, null);
	            	int col_orient_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
	            	SystemOperations.ShowLog("touchretouch", "col_orient_index = " + col_orient_index);
	            	cursor.moveToFirst();
	            	res = cursor.getString(col_orient_index);
	                cursor.close();	        		
	        	} else {
	        		CursorLoader cursorLoader = new CursorLoader(
	                            activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Images.Media.DATA + " LIKE ?", selectionArgs, null);
	                Cursor cursor = cursorLoader.loadInBackground();
	                cursor.moveToFirst();
	                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
	                res = cursor.getString(column_index);
	                cursor.close();
	        	}
		   } catch (Exception ex) {
			   res = "0";
			   SystemOperations.ShowLog("touchretouch", "Can't take image orientation");
		   }
		   
		   return res;
	   }
	   
	   /**
	    * Maps orientation "6", "3" and "8" to "90", "180" and "270", but only when
	    * orientOnlyFromExif is null. Any other input returns null. For example, ("6", null) gives
	    * "90" and ("6", "x") gives null.
	    */
	   public static String GetOrientFromExifAttr(String orientation, String orientOnlyFromExif) {
		   String resOrientSelected = null;
		   
			if (orientation.equals("6") && orientOnlyFromExif == null) {
     		
				resOrientSelected = "90";
			}
			if (orientation.equals("3") && orientOnlyFromExif == null) {
				
				resOrientSelected = "180";
			}
			if (orientation.equals("8") && orientOnlyFromExif == null) {

				resOrientSelected = "270";
			}
			
			return resOrientSelected;
	   }
}
