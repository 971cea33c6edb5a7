// Stand-in for the APICloud engine's path rules: each app's own folder.
package com.uzmap.pkg.uzcore.files;

import android.app.ActivityThread;

import java.io.File;

public class PathHelper {

	private static final PathHelper instance = new PathHelper();

	public static PathHelper getInstance() {
		return instance;
	}

	public String getAppPath(String appId) {
		return new File(ActivityThread.currentApplication().getFilesDir(), appId).getPath() + "/";
	}
}
