// Replacement for Alibaba's Beacon remote-config client and its config server, which publishes to subscribers.
package com.alibaba.sdk.android.beacon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Beacon {

	public static class Config {
		public final String key;
		public final String value;

		public Config(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public interface OnUpdateListener {
		void onUpdate(List<Config> configs);
	}

	private static final Map<String, OnUpdateListener> subscribers = new HashMap<>();

	public static synchronized void subscribe(String appKey, OnUpdateListener listener) {
		subscribers.put(appKey, listener);
	}

	// The config server's part: hands the app key's configs to its subscriber
	public static void publish(String appKey, List<Config> configs) {
		OnUpdateListener listener;
		synchronized (Beacon.class) {
			listener = subscribers.get(appKey);
		}
		if (listener != null) {
			listener.onUpdate(configs);
		}
	}
}
