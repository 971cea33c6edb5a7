// Stand-in for the APICloud engine's module base class: the page's context, the UI thread and path rules.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

public class UZModule {

	private final UZWebView webView;

	public UZModule(UZWebView webView) {
		this.webView = webView;
	}

	public Context context() {
		return webView.getContext();
	}

	public void runOnUiThreadDelay(Runnable action, long delay) {
		new Handler(Looper.getMainLooper()).postDelayed(action, delay);
	}

	public String makeRealPath(String path) {
		if (path.startsWith("widget://")) {
			return "file:///android_asset/widget/" + path.substring("widget://".length());
		} else if (path.startsWith("fs://")) {
			return new File(context().getFilesDir(), path.substring("fs://".length())).getPath();
		} else if (path.startsWith("cache://")) {
			return new File(context().getCacheDir(), path.substring("cache://".length())).getPath();
		}
		return path;
	}
}
