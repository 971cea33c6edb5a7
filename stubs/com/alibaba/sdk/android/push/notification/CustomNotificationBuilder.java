// Replacement for the Alibaba Cloud Push SDK's style registry: keeps each notification style under its id.
package com.alibaba.sdk.android.push.notification;

import java.util.HashMap;
import java.util.Map;

public class CustomNotificationBuilder {

	private static final CustomNotificationBuilder instance = new CustomNotificationBuilder();
	private final Map<Integer, BasicCustomPushNotification> styles = new HashMap<>();

	public static CustomNotificationBuilder getInstance() {
		return instance;
	}

	public synchronized boolean setCustomNotification(int id, BasicCustomPushNotification notification) {
		if (notification == null) {
			return false;
		}
		styles.put(id, notification);
		return true;
	}

	public synchronized BasicCustomPushNotification getCustomNotification(int id) {
		return styles.get(id);
	}
}
