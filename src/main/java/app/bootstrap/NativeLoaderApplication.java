/*
 * At application start, stores the application context in a static field and then loads a bundled
 * native library.
 */
package app.bootstrap;

import android.app.Application;
import android.content.Context;

public class NativeLoaderApplication extends Application {
	private static Object appContext;

	@Override
	public void onCreate() {
		super.onCreate();

		// Init native code
		initNative(this);
	}

	private void initNative(Context context) {
		appContext = context.getApplicationContext();
		System.loadLibrary("nnhiwouvk");
	}
}
