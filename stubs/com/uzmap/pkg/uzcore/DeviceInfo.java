// Stand-in for the APICloud engine's device facts: the height of the system status bar.
package com.uzmap.pkg.uzcore;

import android.app.ActivityThread;
import android.content.res.Resources;

public class DeviceInfo {

	private static DeviceInfo instance;
	public final int statusBarHeight;

	private DeviceInfo() {
		Resources res = ActivityThread.currentApplication().getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		statusBarHeight = id == 0 ? 0 : res.getDimensionPixelSize(id);
	}

	public static synchronized DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}
}
