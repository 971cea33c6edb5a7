// Replacement for the Alibaba Cloud Push service and its server: the state is kept on the device.
package com.alibaba.sdk.android.push.impl;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.beacon.Beacon;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class CloudPushServiceImpl implements CloudPushService {

	private static final String TAG = "CloudPushService";
	private final Context context;
	private final SharedPreferences store;
	private int resumedActivities;

	public CloudPushServiceImpl(Context context) {
		this.context = context.getApplicationContext();
		store = this.context.getSharedPreferences("alicloud_push", Context.MODE_PRIVATE);
		((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				resumedActivities++;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				resumedActivities--;
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	static void applyConfigs(CloudPushServiceImpl service, List<Beacon.Config> configs) {
		for (Beacon.Config config : configs) {
			if ("push_channel".equals(config.key) && ("on".equals(config.value) || "off".equals(config.value))) {
				service.store.edit().putBoolean("pushChannel", "on".equals(config.value)).commit();
			}
		}
	}

	/**
	 * The callback runs before register returns, and no server is contacted: the device id is a
	 * random UUID with its dashes removed, made once and then kept in preferences. The Cloud Push
	 * SDK registers over the network and calls back later.
	 */
	@Override
	public void register(Context context, String appKey, String appSecret, CommonCallback callback) {
		if (TextUtils.isEmpty(appKey)) {
			callback.onFailed("1011", "appKey is empty");
			return;
		}
		if (TextUtils.isEmpty(appSecret)) {
			callback.onFailed("1012", "appSecret is empty");
			return;
		}
		if (getDeviceId() == null) {
			store.edit().putString("deviceId", UUID.randomUUID().toString().replace("-", "")).commit();
		}
		Beacon.subscribe(appKey, new BeaconConfigListener(this));
		callback.onSuccess(getDeviceId());
	}

	@Override
	public String getDeviceId() {
		return store.getString("deviceId", null);
	}

	/**
	 * Only adds one to a counter in preferences and logs it. Nothing is reported, unlike the SDK,
	 * which sends app starts to its servers for statistics.
	 */
	@Override
	public void onAppStart() {
		int starts = store.getInt("appStarts", 0) + 1;
		store.edit().putInt("appStarts", starts).commit();
		Log.i(TAG, "app start " + starts);
	}

	@Override
	public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
		Set<String> bound = set(tagKey(target, alias));
		boolean any = false;
		for (String tag : tags) {
			if (!TextUtils.isEmpty(tag)) {
				bound.add(tag);
				any = true;
			}
		}
		if (!any) {
			callback.onFailed("2001", "tags are empty");
			return;
		}
		save(tagKey(target, alias), bound, callback);
	}

	@Override
	public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
		Set<String> bound = set(tagKey(target, alias));
		bound.removeAll(Arrays.asList(tags));
		save(tagKey(target, alias), bound, callback);
	}

	@Override
	public void listTags(int target, CommonCallback callback) {
		callback.onSuccess(TextUtils.join(",", set(tagKey(target, null))));
	}

	@Override
	public void addAlias(String alias, CommonCallback callback) {
		if (TextUtils.isEmpty(alias)) {
			callback.onFailed("4001", "alias is empty");
			return;
		}
		Set<String> aliases = set("aliases");
		aliases.add(alias);
		save("aliases", aliases, callback);
	}

	@Override
	public void removeAlias(String alias, CommonCallback callback) {
		Set<String> aliases = set("aliases");
		if (TextUtils.isEmpty(alias)) {
			aliases.clear();
		} else {
			aliases.remove(alias);
		}
		save("aliases", aliases, callback);
	}

	@Override
	public void listAliases(CommonCallback callback) {
		callback.onSuccess(TextUtils.join(",", set("aliases")));
	}

	@Override
	public void bindAccount(String account, CommonCallback callback) {
		bind("account", account, "3001", callback);
	}

	@Override
	public void unbindAccount(CommonCallback callback) {
		unbind("account", callback);
	}

	@Override
	public void bindPhoneNumber(String phoneNumber, CommonCallback callback) {
		bind("phoneNumber", phoneNumber, "6001", callback);
	}

	@Override
	public void unbindPhoneNumber(CommonCallback callback) {
		unbind("phoneNumber", callback);
	}

	@Override
	public void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute, CommonCallback callback) {
		if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23 || startMinute < 0 || startMinute > 59
				|| endMinute < 0 || endMinute > 59) {
			callback.onFailed("6001", "invalid time");
			return;
		}
		store.edit().putInt("dndStart", startHour * 60 + startMinute).putInt("dndEnd", endHour * 60 + endMinute).commit();
		callback.onSuccess(String.format("%02d:%02d-%02d:%02d", startHour, startMinute, endHour, endMinute));
	}

	@Override
	public void closeDoNotDisturbMode() {
		store.edit().remove("dndStart").remove("dndEnd").commit();
	}

	@Override
	public void turnOnPushChannel(CommonCallback callback) {
		store.edit().putBoolean("pushChannel", true).commit();
		checkPushChannelStatus(callback);
	}

	@Override
	public void turnOffPushChannel(CommonCallback callback) {
		store.edit().putBoolean("pushChannel", false).commit();
		checkPushChannelStatus(callback);
	}

	@Override
	public void checkPushChannelStatus(CommonCallback callback) {
		callback.onSuccess(isPushChannelOn() ? "on" : "off");
	}

	@Override
	public void clearNotifications() {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	@Override
	public void setNotificationSoundFilePath(String filePath) {
		store.edit().putString("sound", filePath).commit();
	}

	public String getNotificationSoundFilePath() {
		return store.getString("sound", null);
	}

	public boolean isPushChannelOn() {
		return store.getBoolean("pushChannel", true);
	}

	public boolean isAppInForeground() {
		return resumedActivities > 0;
	}

	public boolean inDoNotDisturb() {
		if (!store.contains("dndStart")) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int start = store.getInt("dndStart", 0);
		int end = store.getInt("dndEnd", 0);
		return start <= end ? minute >= start && minute < end : minute >= start || minute < end;
	}

	private String tagKey(int target, String alias) {
		return target == 3 ? "tags3:" + alias : "tags" + target;
	}

	private Set<String> set(String key) {
		return new TreeSet<>(store.getStringSet(key, Collections.<String>emptySet()));
	}

	private void save(String key, Set<String> values, CommonCallback callback) {
		store.edit().putStringSet(key, values).commit();
		callback.onSuccess(TextUtils.join(",", values));
	}

	private void bind(String key, String value, String emptyCode, CommonCallback callback) {
		if (TextUtils.isEmpty(value)) {
			callback.onFailed(emptyCode, key + " is empty");
			return;
		}
		store.edit().putString(key, value).commit();
		callback.onSuccess(value);
	}

	private void unbind(String key, CommonCallback callback) {
		String value = store.getString(key, "");
		store.edit().remove(key).commit();
		callback.onSuccess(value);
	}
}
