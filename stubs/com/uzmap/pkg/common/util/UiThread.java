// Stand-in for the APICloud engine's UI thread helper.
package com.uzmap.pkg.common.util;

import android.os.Handler;
import android.os.Looper;

public class UiThread {

	public static void post(Runnable action) {
		new Handler(Looper.getMainLooper()).post(action);
	}
}
