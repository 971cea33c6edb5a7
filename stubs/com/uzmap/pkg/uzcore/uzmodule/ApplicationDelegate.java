// Stand-in for the APICloud engine's hook that lets a module run at app start and on activity changes.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

public abstract class ApplicationDelegate {

	public abstract void onApplicationCreate(Context context, AppInfo config);

	public abstract void onActivityResume(Activity activity, AppInfo config);

	public abstract void onActivityPause(Activity activity, AppInfo config);

	public abstract void onActivityFinish(Activity activity, AppInfo config);

	public abstract boolean supportMulti();
}
