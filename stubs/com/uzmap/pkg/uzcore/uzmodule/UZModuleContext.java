// Stand-in for the APICloud engine's JS call: its params and the callback that answers the page.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {

	public interface Callback {
		void onResult(JSONObject ret, JSONObject err, boolean delete);
	}

	private final JSONObject params;
	private final Callback callback;

	public UZModuleContext(JSONObject params, Callback callback) {
		this.params = params;
		this.callback = callback;
	}

	public String optString(String name) {
		return params.optString(name);
	}

	public int optInt(String name, int defaultValue) {
		return params.optInt(name, defaultValue);
	}

	public boolean optBoolean(String name, boolean defaultValue) {
		return params.optBoolean(name, defaultValue);
	}

	public void success(JSONObject ret, boolean delete) {
		callback.onResult(ret, null, delete);
	}

	public void error(JSONObject ret, JSONObject err, boolean delete) {
		callback.onResult(ret, err, delete);
	}
}
