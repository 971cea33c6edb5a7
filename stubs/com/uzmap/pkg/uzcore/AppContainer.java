// Stand-in for the APICloud engine's app container: one per activity, shows messages and restarts the app.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Map;
import java.util.WeakHashMap;

public class AppContainer {

	private static final Map<Activity, AppContainer> containers = new WeakHashMap<>();
	private final Activity activity;

	private AppContainer(Activity activity) {
		this.activity = activity;
	}

	public static synchronized AppContainer from(Activity activity) {
		AppContainer container = containers.get(activity);
		if (container == null) {
			container = new AppContainer(activity);
			containers.put(activity, container);
		}
		return container;
	}

	public void showMessage(String message) {
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public boolean shouldSaveStartInfo() {
		return true;
	}

	public void restart(String url) {
		activity.recreate();
	}
}
