// Stand-in for the APICloud engine's toast helper.
package com.uzmap.pkg.uzcore.external;

import android.app.ActivityThread;
import android.widget.Toast;

public class Toaster {

	public static void show(String text) {
		Toast.makeText(ActivityThread.currentApplication(), text, Toast.LENGTH_SHORT).show();
	}
}
