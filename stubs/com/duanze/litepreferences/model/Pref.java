// Replacement for LitePreferences' Pref (not served by Maven Central): one preference, its key and value.
package com.duanze.litepreferences.model;

public class Pref {

	public String key;
	public Object value;

	public Pref(String key, boolean value) {
		this.key = key;
		this.value = value;
	}

	public Pref(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
