// Replacement for the Alibaba Cloud Push SDK's notification style: how a push is reminded and shown.
package com.alibaba.sdk.android.push.notification;

public class BasicCustomPushNotification {

	public static final int REMIND_TYPE_SILENT = 0;
	public static final int REMIND_TYPE_VIBRATE = 1;
	public static final int REMIND_TYPE_SOUND = 2;
	public static final int REMIND_TYPE_VIBRATE_AND_SOUND = 3;

	private int remindType = REMIND_TYPE_VIBRATE_AND_SOUND;
	private boolean serverOptionFirst = false;
	private boolean buildWhenAppInForeground = true;

	public int getRemindType() {
		return remindType;
	}

	public void setRemindType(int remindType) {
		this.remindType = remindType;
	}

	public boolean isServerOptionFirst() {
		return serverOptionFirst;
	}

	public void setServerOptionFirst(boolean serverOptionFirst) {
		this.serverOptionFirst = serverOptionFirst;
	}

	public boolean isBuildWhenAppInForeground() {
		return buildWhenAppInForeground;
	}

	public void setBuildWhenAppInForeground(boolean buildWhenAppInForeground) {
		this.buildWhenAppInForeground = buildWhenAppInForeground;
	}
}
