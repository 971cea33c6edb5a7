/*
 * Runs once at application start to register the device with the Alibaba Cloud push channel and,
 * when configured, with vendor channels, reading every key from the aliPush feature section of the
 * app config. The outcome is kept in the LitePrefs map named by XhPushModule.RegisterMessageKey,
 * which is seeded with defaults first; the register callback then overwrites registerFlag and, on
 * failure, registerErrorCode. The activity lifecycle hooks do nothing.
 */
package com.dorrobex.alipush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.duanze.litepreferences.LitePrefs;
import com.duanze.litepreferences.model.Pref;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class XhPushDelegate extends ApplicationDelegate {

	private static String modulename = "aliPush";

	public XhPushDelegate() {
	}

	@Override
	public void onApplicationCreate(Context context, AppInfo config) {
		// Defaults are seeded so readers see registerFlag false and registerErrorCode "-2" until a
		// callback writes its result; initFromMap has to run before any putToMap in the callbacks
		// below.
		Map<String, Pref> registerInfo = new HashMap<>();
		registerInfo.put("registerFlag", new Pref("registerFlag", false));
		registerInfo.put("registerErrorCode", new Pref("registerErrorCode", "-2"));
		LitePrefs.initFromMap(context, XhPushModule.RegisterMessageKey, registerInfo);
		// init runs before getCloudPushService and before every vendor register call below.
		PushServiceFactory.init(context);
		String AppKey = config.getFeatureValue(modulename, "AppKey_Android");
		String AppSecret = config.getFeatureValue(modulename, "AppSecret_Android");
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.register(context, AppKey, AppSecret, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				Pref p = new Pref("registerFlag", true);
				LitePrefs.putToMap(p.key, p);
				Log.i("XhPushDelegate", "init cloudchannel success");
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				// Failure writes both keys, while success writes only the flag, so a stored error
				// code is not cleared by a success.
				Pref p = new Pref("registerFlag", false);
				LitePrefs.putToMap(p.key, p);
				p = new Pref("registerErrorCode", errorCode);
				LitePrefs.putToMap(p.key, p);
				Log.e("XhPushDelegate",
						"init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
			}
		});
		String XmAppID = config.getFeatureValue(modulename, "XmAppID");
		String XmAppKey = config.getFeatureValue(modulename, "XmAppKey");
		// Vendor channels are registered only when both of their config values are non-empty;
		// TextUtils.isEmpty treats null and "" alike, so an absent key skips the channel.
		if (!TextUtils.isEmpty(XmAppID) && !TextUtils.isEmpty(XmAppKey)) {
			MiPushRegister.register(context, XmAppID, XmAppKey);
		}
		// Huawei registration takes no config values and is attempted on every start.
		HuaWeiRegister.register(context);
		String sendId = config.getFeatureValue(modulename, "sendId");
		String applicationId = config.getFeatureValue(modulename, "applicationId");
		if (!TextUtils.isEmpty(sendId) && !TextUtils.isEmpty(applicationId)) {
			GcmRegister.register(context, sendId, applicationId);
		}
		String OppoAppKey = config.getFeatureValue(modulename, "OppoAppKey");
		String OppoAppSecret = config.getFeatureValue(modulename, "OppoAppSecret");
		if (!TextUtils.isEmpty(OppoAppKey) && !TextUtils.isEmpty(OppoAppSecret)) {
			OppoRegister.register(context, OppoAppKey, OppoAppSecret);
		}
	}

	@Override
	public void onActivityResume(Activity activity, AppInfo config) {
	}

	@Override
	public void onActivityPause(Activity activity, AppInfo config) {
	}

	@Override
	public void onActivityFinish(Activity activity, AppInfo config) {
	}

	@Override
	public boolean supportMulti() {
		return true;
	}

}
