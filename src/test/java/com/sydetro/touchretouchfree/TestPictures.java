/*
 * Writes test pictures, red on the left half and blue on the right, as PNG or JPEG by extension.
 */
package com.sydetro.touchretouchfree;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Picture files for the tests: the left half red, the right half blue.
 */
class TestPictures {

	static File write(String name, int width, int height) throws Exception {
		return write(new File(Environment.getExternalStorageDirectory(), name), width, height);
	}

	static File write(File file, int width, int height) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		// Columns from width / 2 on are blue. Width 40 gives red 0–19 and blue 20–39.
		for (int x = width / 2; x < width; x++)
			for (int y = 0; y < height; y++)
				bmp.setPixel(x, y, Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file;
	}
}
