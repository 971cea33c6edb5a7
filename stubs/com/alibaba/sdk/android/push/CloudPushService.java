// Replacement for the Alibaba Cloud Push SDK's service interface (not served by a registry here).
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

	void register(Context context, String appKey, String appSecret, CommonCallback callback);

	String getDeviceId();

	void onAppStart();

	void bindTag(int target, String[] tags, String alias, CommonCallback callback);

	void unbindTag(int target, String[] tags, String alias, CommonCallback callback);

	void listTags(int target, CommonCallback callback);

	void addAlias(String alias, CommonCallback callback);

	void removeAlias(String alias, CommonCallback callback);

	void listAliases(CommonCallback callback);

	void bindAccount(String account, CommonCallback callback);

	void unbindAccount(CommonCallback callback);

	void bindPhoneNumber(String phoneNumber, CommonCallback callback);

	void unbindPhoneNumber(CommonCallback callback);

	void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute, CommonCallback callback);

	void closeDoNotDisturbMode();

	void turnOnPushChannel(CommonCallback callback);

	void turnOffPushChannel(CommonCallback callback);

	void checkPushChannelStatus(CommonCallback callback);

	void clearNotifications();

	void setNotificationSoundFilePath(String filePath);
}
