// Replacement for the Alibaba Cloud Push SDK's receiver: turns a push broadcast into its callbacks.
package com.alibaba.sdk.android.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.alibaba.sdk.android.push.impl.CloudPushServiceImpl;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.BasicCustomPushNotification;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.alibaba.sdk.android.push.RECEIVE";
	public static final int OPEN_TYPE_NO_ACTION = 4;
	private static final String CHANNEL = "alicloud_push";

	@Override
	public void onReceive(Context context, Intent intent) {
		CloudPushServiceImpl service = (CloudPushServiceImpl) PushServiceFactory.getCloudPushService();
		if (service == null || !service.isPushChannelOn()) {
			return;
		}
		String type = String.valueOf(intent.getStringExtra("type"));
		String title = intent.getStringExtra("title");
		String summary = intent.getStringExtra("summary");
		Map<String, String> extras = extras(intent);
		int openType = intent.getIntExtra("openType", 1);
		if (type.equals("message")) {
			onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), title,
					intent.getStringExtra("content"), intent.getStringExtra("appId")));
		} else if (type.equals("notification")) {
			BasicCustomPushNotification style = CustomNotificationBuilder.getInstance()
					.getCustomNotification(intent.getIntExtra("notificationId", 0));
			if (style == null) {
				style = new BasicCustomPushNotification();
			}
			if (!style.isBuildWhenAppInForeground() && service.isAppInForeground()) {
				onNotificationReceivedInApp(context, title, summary, extras, openType,
						intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
				return;
			}
			int remindType = style.isServerOptionFirst() ? intent.getIntExtra("remindType", style.getRemindType())
					: style.getRemindType();
			if (service.inDoNotDisturb()) {
				remindType = BasicCustomPushNotification.REMIND_TYPE_SILENT;
			}
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
			Notification.Builder builder = new Notification.Builder(context, CHANNEL)
					.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(summary);
			if ((remindType & BasicCustomPushNotification.REMIND_TYPE_VIBRATE) != 0) {
				builder.setVibrate(new long[] {0, 300});
			}
			if ((remindType & BasicCustomPushNotification.REMIND_TYPE_SOUND) != 0) {
				String sound = service.getNotificationSoundFilePath();
				builder.setSound(sound == null ? Settings.System.DEFAULT_NOTIFICATION_URI : Uri.fromFile(new File(sound)));
			}
			manager.notify(intent.getStringExtra("messageId"), 0, builder.build());
			onNotification(context, title, summary, extras);
		} else if (type.equals("opened")) {
			String extraMap = new JSONObject(extras).toString();
			if (openType == OPEN_TYPE_NO_ACTION) {
				onNotificationClickedWithNoAction(context, title, summary, extraMap);
			} else {
				onNotificationOpened(context, title, summary, extraMap);
			}
		} else if (type.equals("removed")) {
			onNotificationRemoved(context, intent.getStringExtra("messageId"));
		}
	}

	static Map<String, String> extras(Intent intent) {
		Map<String, String> map = new HashMap<>();
		try {
			JSONObject json = new JSONObject(String.valueOf(intent.getStringExtra("extras")));
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, json.getString(key));
			}
		} catch (JSONException e) {
		}
		return map;
	}

	protected void onMessage(Context context, CPushMessage message) {
	}

	protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
	}

	protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
	}

	protected void onNotificationRemoved(Context context, String messageId) {
	}

	protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary,
			String extraMap);

	protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
			Map<String, String> extraMap, int openType, String openActivity, String openUrl);
}
