// Stand-in for the APICloud engine's utilities: opens a path from the app's assets or the file system.
package com.uzmap.pkg.uzkit;

import android.app.ActivityThread;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {

	private static final String ASSET = "file:///android_asset/";

	public static InputStream guessInputStream(String path) {
		try {
			if (path.startsWith(ASSET)) {
				return ActivityThread.currentApplication().getAssets().open(path.substring(ASSET.length()));
			}
			return new FileInputStream(path.startsWith("file://") ? path.substring("file://".length()) : path);
		} catch (IOException e) {
			return null;
		}
	}
}
