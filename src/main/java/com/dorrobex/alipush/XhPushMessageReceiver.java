/*
 * Turns Alibaba Cloud push SDK events into a JSONObject with status true plus event fields, and
 * hands it to the matching static callback in XhPushModule. When that callback is null, the JSON
 * text is stored in LitePrefs under the event's key prefix plus the current epoch milliseconds
 * instead. Opening a notification also brings the app's launcher activity forward. Two events, the
 * no-action click and the in-app notification, are only logged.
 */
package com.dorrobex.alipush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.duanze.litepreferences.LitePrefs;
import com.duanze.litepreferences.model.Pref;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class XhPushMessageReceiver extends MessageReceiver {
	
	@Override
	protected void onMessage(Context context, CPushMessage cPushMessage) {
		super.onMessage(context, cPushMessage);
		// Any exception from put is swallowed, so the fields added before it still go out with
		// status true.
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
			ret.put("messageId", cPushMessage.getMessageId());
			ret.put("title", cPushMessage.getTitle());
			ret.put("summary", cPushMessage.getContent());
			ret.put("appid", cPushMessage.getAppId());
		} catch (Exception e) {
		}

		if (XhPushModule.onMessageJsCallback != null) {
			XhPushModule.onMessageJsCallback.success(ret, false);
		} else {
			// Stored keys differ only by the millisecond timestamp, e.g. OnMessageKey followed by
			// getTime(), so two messages stored within the same millisecond share one key.
			Pref p = new Pref(XhPushModule.OnMessageKey+(new Date()).getTime(), ret.toString());
			LitePrefs.putToMap(p.key, p);
		}
	}

	@Override
	protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
		super.onNotification(context, title, summary, extraMap);
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
			ret.put("title", title);
			ret.put("summary", summary);
			// The map is converted to a nested JSONObject here, whereas onNotificationOpened
			// passes its extraMap string through unparsed.
			ret.put("extraMap", simpleMapToJson(extraMap));
		} catch (Exception e) {
		}
		if (XhPushModule.onNotificationJsCallback != null) {
			XhPushModule.onNotificationJsCallback.success(ret, false);
		} else {
			Pref p = new Pref(XhPushModule.OnNotificationKey+(new Date()).getTime(), ret.toString());
			LitePrefs.putToMap(p.key, p);
		}
	}

	@Override
	protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
		super.onNotificationOpened(context, title, summary, extraMap);
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
			ret.put("title", title);
			ret.put("summary", summary);
			ret.put("extraMap", extraMap);
		} catch (Exception e) {
		}
		if (XhPushModule.onNotificationOpenedJsCallback != null) {
			XhPushModule.onNotificationOpenedJsCallback.success(ret, false);
		} else {
			Pref p = new Pref(XhPushModule.OnNotificationOpenedKey+(new Date()).getTime(), ret.toString());
			LitePrefs.putToMap(p.key, p);
		}
        // The intent comes from this package's launcher entry. FLAG_ACTIVITY_NEW_TASK is needed
        // because the receiver's context is not an Activity, and RESET_TASK_IF_NEEDED lets an
        // existing task be brought forward as a launcher tap would.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(launchIntent);
	}

	@Override
	protected void onNotificationRemoved(Context context, String messageId) {
		super.onNotificationRemoved(context, messageId);
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
			ret.put("messageId", messageId);
		} catch (Exception e) {
		}
		if (XhPushModule.onNotificationRemovedJsCallback != null) {
			XhPushModule.onNotificationRemovedJsCallback.success(ret, false);
		} else {
			Pref p = new Pref(XhPushModule.OnNotificationRemovedKey+(new Date()).getTime(), ret.toString());
			LitePrefs.putToMap(p.key, p);
		}
	}

	/**
	 * Unlike the other handlers, this one neither calls super nor forwards to XhPushModule; it
	 * only logs.
	 */
	@Override
	protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
		Log.e("MyMessageReceiver",
				"onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:"
						+ extraMap);
	}

	@Override
	protected void onNotificationReceivedInApp(Context context, String title, String summary,
			Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
		Log.e("MyMessageReceiver",
				"onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap
						+ ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
	}

	/**
	 * A null map and an empty map both yield "{}". Otherwise each key is converted with
	 * String.valueOf, and a JSONException on one entry is printed and skipped, leaving the rest in
	 * place.
	 */
	public static String simpleMapToJsonStr(Map<String, String> map) {

		JSONObject jobject = new JSONObject();

		if (null != map && !map.isEmpty()) {
			Set<?> set = map.keySet();
			for (Object s : set) {
				try {
					jobject.put(String.valueOf(s), map.get(s));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return jobject.toString();
		} else {
			return jobject.toString();
		}

	}

	/**
	 * This does the same conversion as simpleMapToJsonStr but returns the object itself, an empty
	 * one for a null or empty map. A null value leaves its key absent, since org.json put removes
	 * the name for null.
	 */
	public static JSONObject simpleMapToJson(Map<String, String> map) {

		JSONObject jobject = new JSONObject();

		if (null != map && !map.isEmpty()) {
			Set<?> set = map.keySet();
			for (Object s : set) {
				try {
					jobject.put(String.valueOf(s), map.get(s));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jobject;
	}

}
