// Replacement for LitePreferences (not served by Maven Central), kept in SharedPreferences.
package com.duanze.litepreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.duanze.litepreferences.model.Pref;

import java.util.HashMap;
import java.util.Map;

public class LitePrefs {

	private static SharedPreferences prefs;

	public static void initFromMap(Context context, String name, Map<String, Pref> map) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		for (Pref pref : map.values()) {
			putToMap(pref.key, pref);
		}
	}

	public static void putToMap(String key, Pref pref) {
		SharedPreferences.Editor editor = prefs().edit();
		if (pref.value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) pref.value);
		} else {
			editor.putString(key, (String) pref.value);
		}
		editor.commit();
	}

	public static Map<String, Pref> getPrefsMap() {
		Map<String, Pref> map = new HashMap<>();
		for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
			Object value = entry.getValue();
			map.put(entry.getKey(), value instanceof Boolean ? new Pref(entry.getKey(), (Boolean) value)
					: new Pref(entry.getKey(), String.valueOf(value)));
		}
		return map;
	}

	public static String getString(String key) {
		return prefs().getString(key, null);
	}

	public static boolean getBoolean(String key) {
		return prefs().getBoolean(key, false);
	}

	public static void remove(String key) {
		prefs().edit().remove(key).commit();
	}

	private static SharedPreferences prefs() {
		if (prefs == null) {
			throw new IllegalStateException("LitePrefs is not initialized");
		}
		return prefs;
	}
}
