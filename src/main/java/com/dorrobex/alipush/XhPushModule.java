/*
 * Exposes push-service operations to JavaScript pages. Each jsmethod_ reads its parameters from
 * the module context, checks required strings, calls the cloud push service, and answers through
 * success or error with a status flag; most service calls answer later, from their callback.
 * Listener contexts for four event kinds are kept in public static fields shared by all instances.
 * Registering a listener also replays events saved in LitePrefs under that event's key prefix,
 * deleting each one once it is delivered. Registration state is polled from the LitePrefs keys
 * registerFlag and registerErrorCode, and sound-file paths are turned into files, with asset files
 * first copied into the cache directory.
 */
package com.dorrobex.alipush;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.BasicCustomPushNotification;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.duanze.litepreferences.LitePrefs;
import com.duanze.litepreferences.model.Pref;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge module built for one web view; its static callback fields and error map are shared by
 * every instance.
 */
@SuppressLint({"UseSparseArrays", "DefaultLocale"})
public class XhPushModule extends UZModule {

	// Each slot holds the last context passed to addEventListener with the matching name, and
	// replaying stored events goes through it; a later registration replaces it.
	public static UZModuleContext onMessageJsCallback;
	public static UZModuleContext onNotificationJsCallback;
	public static UZModuleContext onNotificationOpenedJsCallback;
	public static UZModuleContext onNotificationRemovedJsCallback;
	// Tag for the debug log lines written in addEventListener.
	static String TAG = "com.xiaomi.huawei.push.XhPushModule";
	public static String RegisterMessageKey = "RegisterMessage";
	// The four event keys are both listener names and the prefixes of stored preference keys
	// scanned in addEventListener.
	public static String OnMessageKey = "onMessage";
	public static String OnNotificationKey = "onNotification";
	public static String OnNotificationOpenedKey = "onNotificationOpened";
	public static String OnNotificationRemovedKey = "onNotificationRemoved";
	// Maps register error codes, as strings, to messages for checkRegisterState; a code missing
	// here gets a generic unknown-error message.
	private static HashMap<String, String> errorPublicDic = new HashMap<String, String>();

	// Builds the shared error map again on every construction; the entries are the same each time,
	// so the last instance's map is the one used.
	public XhPushModule(UZWebView webView) {
		super(webView);
		errorPublicDic = new HashMap<String, String>();
		errorPublicDic.put("-1", "错误的参数");
		errorPublicDic.put("-2", "初始化未完成");
		errorPublicDic.put("1011", "appKey配置错误");
		errorPublicDic.put("1012", "appSecret配置错误");
		errorPublicDic.put("1013", "session初始化失败");
		errorPublicDic.put("1014", "连接AS错误，检查网络连接");
		errorPublicDic.put("1015", "sid获取失败");
		errorPublicDic.put("2001", "标签输入为空");
		errorPublicDic.put("2002", "appId错误");
		errorPublicDic.put("2003", "标签请求错误");
		errorPublicDic.put("3001", "acount参数输入错误");
		errorPublicDic.put("3002", "推送通道关闭");
		errorPublicDic.put("3003", "绑定账号请求超时");
		errorPublicDic.put("3004", "绑定账号状态码错误");
		errorPublicDic.put("4001", "别名输入为空");
		errorPublicDic.put("5001", "VIP请求状态码错误");
		errorPublicDic.put("5002", "VIP请求连接错误");
		errorPublicDic.put("5003", "VIP请求服务错误");
		errorPublicDic.put("5004", "VIP参数生成错误");
		errorPublicDic.put("6001", "其他输入错误");
	}

	// Picks a listener slot by the name parameter and then drains saved events of that kind into
	// it; a name matching none of the four keys stores nothing and sends nothing.
	public void jsmethod_addEventListener(UZModuleContext moduleContext) {
		String name = moduleContext.optString("name");
		if (name.equals(OnMessageKey)) {
			if (null != onMessageJsCallback) {
				onMessageJsCallback = null;
			}
			onMessageJsCallback = moduleContext;

			// Walks every stored preference key. A value is removed only after it parses as JSON
			// and is sent, so empty values and invalid JSON stay stored and are scanned again at
			// the next registration.
			Map<String, Pref> mapPref = LitePrefs.getPrefsMap();
			Set<String> keySet = mapPref.keySet();
			for (String key : keySet) {
				// A plain prefix test is enough here, as no other event key begins with the
				// message key.
				if (key.startsWith(OnMessageKey)) {
					String value = LitePrefs.getString(key);
					if (!TextUtils.isEmpty(value)) {
						try {
							JSONObject ret = new JSONObject(value);
							// Each saved event is sent as its own success call, in the order the
							// key set yields them, which is not the order they were saved.
							onMessageJsCallback.success(ret, false);
							LitePrefs.remove(key);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}
		} else if (name.equals(OnNotificationKey)) {
			Log.d(TAG, "onNotification>>>");
			if (null != onNotificationJsCallback) {
				onNotificationJsCallback = null;
			}
			onNotificationJsCallback = moduleContext;

			Map<String, Pref> mapPref = LitePrefs.getPrefsMap();
			Set<String> keySet = mapPref.keySet();
			for (String key : keySet) {
				// The regex, not startsWith, is used because the opened and removed keys also
				// begin with the notification key: "onNotification12" matches, but
				// "onNotificationOpened3" does not, so those stay for their own listeners.
				if (key.matches(OnNotificationKey + "\\d+")) {
					String value = LitePrefs.getString(key);
					if (!TextUtils.isEmpty(value)) {
						try {
							JSONObject ret = new JSONObject(value);
							onNotificationJsCallback.success(ret, false);
							LitePrefs.remove(key);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}
		} else if (name.equals(OnNotificationOpenedKey)) {
			Log.d(TAG, "onNotificationOpened>>>");
			if (null != onNotificationOpenedJsCallback) {
				onNotificationOpenedJsCallback = null;
			}
			onNotificationOpenedJsCallback = moduleContext;

			Map<String, Pref> mapPref = LitePrefs.getPrefsMap();
			Set<String> keySet = mapPref.keySet();
			for (String key : keySet) {
				// Prefix test on the longer key, so a key such as "onNotificationOpened5" matches
				// here and plain notification keys do not.
				if (key.startsWith(OnNotificationOpenedKey)) {
					String value = LitePrefs.getString(key);
					if (!TextUtils.isEmpty(value)) {
						try {
							JSONObject ret = new JSONObject(value);
							onNotificationOpenedJsCallback.success(ret, false);
							LitePrefs.remove(key);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}
		} else if (name.equals(OnNotificationRemovedKey)) {
			Log.d(TAG, "onNotificationRemoved>>>");
			if (null != onNotificationRemovedJsCallback) {
				onNotificationRemovedJsCallback = null;
			}
			onNotificationRemovedJsCallback = moduleContext;

			Map<String, Pref> mapPref = LitePrefs.getPrefsMap();
			Set<String> keySet = mapPref.keySet();
			for (String key : keySet) {
				// Same drain as above for removed-notification keys, such as
				// "onNotificationRemoved2".
				if (key.startsWith(OnNotificationRemovedKey)) {
					String value = LitePrefs.getString(key);
					if (!TextUtils.isEmpty(value)) {
						try {
							JSONObject ret = new JSONObject(value);
							onNotificationRemovedJsCallback.success(ret, false);
							LitePrefs.remove(key);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}
		}

	}

	// Gives no answer right away; the answer comes from the delayed check below.
	public void jsmethod_isRegister(UZModuleContext moduleContext) {

		checkRegisterState(moduleContext);
	}

	// 每秒检查一次注册状态，直到初始化完成
	public void checkRegisterState(UZModuleContext moduleContext) {
		// Each check runs one second after it is scheduled and reschedules itself instead of
		// looping, so the UI thread is never blocked. It stops only after sending one answer, and
		// there is no retry limit while the state stays pending.
		runOnUiThreadDelay(new Runnable() {

			@Override
			public void run() {
				boolean registered = false;
				try {
					// A failed read is taken as stored state that is not ready yet, and the check
					// is scheduled again.
					registered = LitePrefs.getBoolean("registerFlag");
				} catch (Exception e) {
					checkRegisterState(moduleContext);
					return;
				}
				if (registered) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("status", true);

						moduleContext.success(ret, true);
					} catch (Exception e) {
					}
				} else {
					try {
						String errcode = LitePrefs.getString("registerErrorCode");
						// "-2" means initialization has not finished, so polling goes on; any
						// other code, including none stored, ends polling with an error.
						if ("-2".equals(errcode)) {
							checkRegisterState(moduleContext);
						} else {
							JSONObject ret = new JSONObject();
							JSONObject err = new JSONObject();
							ret.put("status", false);
							err.put("errorCode", errcode);
							// Code "1012" gets its matching message from the map, while an
							// unlisted code such as "9999", or no code at all, gets the fallback
							// text.
							err.put("errorMessage", errorPublicDic.get(errcode) == null ? "未知错误" : errorPublicDic.get(errcode));
							moduleContext.error(ret, err, true);
						}
					} catch (Exception e) {
					}
				}
			}
		}, 1000);
	}

	// Answers at once with the device id the service returns, with no empty check.
	public void jsmethod_getDeviceId(UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		try {
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			ret.put("DeviceId", pushService.getDeviceId());
			moduleContext.success(ret, true);
		} catch (Exception e) {
		}

	}

	// Calls onAppStart and always reports success, as that call gives no result to check.
	public void jsmethod_onAppStart(UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.onAppStart();

		try {
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			moduleContext.success(ret, false);
		} catch (Exception e) {
		}
	}

	// Target defaults to 3. An alias is required only for target 3 and a tag only for the others;
	// any other target number is passed on unchanged.
	public void jsmethod_addTag(final UZModuleContext moduleContext) {
		int target = moduleContext.optInt("target", 3);// 目标类型，1：本应用下单个设备；2：本应用下的所有设备；3：别名
		String tag = moduleContext.optString("tag");
		String alias = moduleContext.optString("alias");
		if (target == 3) {
			if (TextUtils.isEmpty(alias)) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", -1);
					err.put("errorMessage", "别名不能为空");
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}
				return;
			}
		} else {

			if (TextUtils.isEmpty(tag)) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", -1);
					err.put("errorMessage", "标签不能为空");
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}
				return;
			}
		}

		// Tags are split on single spaces, so "a b  c" gives "a", "b", "" and "c", because inner
		// empty pieces are kept. An empty tag, allowed when target is 3, becomes one empty string.
		String[] tagArr = tag.split(" ");
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// The answer is sent from the callback, after the service returns, and carries the
		// service's response text as is.
		pushService.bindTag(target, tagArr, alias, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", response);
					moduleContext.success(ret, false);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}

			}
		});

	}

	// Same checks and splitting as addTag, but the tags are unbound.
	public void jsmethod_removeTag(final UZModuleContext moduleContext) {
		int target = moduleContext.optInt("target", 3);// 目标类型，1：本应用下单个设备；2：本应用下的所有设备；3：别名
		String tag = moduleContext.optString("tag");
		String alias = moduleContext.optString("alias");
		if (target == 3) {
			if (TextUtils.isEmpty(alias)) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", -1);
					err.put("errorMessage", "别名不能为空");
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}
				return;
			}
		} else {

			if (TextUtils.isEmpty(tag)) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", -1);
					err.put("errorMessage", "标签不能为空");
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}
				return;
			}
		}

		// "x y" gives two tags, "x" and "y"; trailing spaces add no empty pieces.
		String[] tagArr = tag.split(" ");
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.unbindTag(target, tagArr, alias, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", response);
					moduleContext.success(ret, false);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}
			}
		});
	}

	// Always lists tags for target 1; no target parameter is read.
	public void jsmethod_listTags(final UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// 目标类型，1：本应用下单个设备；2：本应用下的所有设备；3：别名
		pushService.listTags(1, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", response);
					moduleContext.success(ret, false);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}
			}
		});

	}

	// Rejects an empty alias with code -1 before the service is called.
	public void jsmethod_addAlias(final UZModuleContext moduleContext) {
		String alias = moduleContext.optString("alias");
		if (TextUtils.isEmpty(alias)) {

			try {
				JSONObject ret = new JSONObject();
				ret.put("status", false);
				JSONObject err = new JSONObject();
				err.put("errorCode", -1);
				err.put("errorMessage", "别名不能为空");
				moduleContext.error(ret, err, false);
			} catch (Exception e) {
			}
			return;
		}

		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.addAlias(alias, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", response);
					moduleContext.success(ret, false);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}
			}
		});

	}

	// No empty check here: the alias goes to the service exactly as read.
	public void jsmethod_removeAlias(final UZModuleContext moduleContext) {
		String alias = moduleContext.optString("alias");// 绑定的别名
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.removeAlias(alias, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", response);
					moduleContext.success(ret, false);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}
			}
		});

	}

	// Takes no parameters; the alias list comes back as the raw response string.
	public void jsmethod_listAliases(final UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();

		pushService.listAliases(new CommonCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", response);
					moduleContext.success(ret, false);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}
			}
		});
	}

	// Rejects an empty path, then resolves it in two steps: the base module's path translation,
	// then getRealPath.
	public void jsmethod_setNotificationSoundFilePath(UZModuleContext moduleContext) {
		String path = moduleContext.optString("filePath");
		if (TextUtils.isEmpty(path)) {
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", false);
				JSONObject err = new JSONObject();
				err.put("errorCode", -1);
				err.put("errorMessage", "声音文件不能为空");
				moduleContext.error(ret, err, false);
			} catch (Exception e) {
			}
			return;
		}

		// getRealPath returns null only when copying an asset threw, so a plain path to a missing
		// file still passes this check.
		String filePath = makeRealPath(path);
		File file = getRealPath(filePath);
		if (file == null) {
			JSONObject ret = new JSONObject();
			JSONObject err = new JSONObject();
			try {
				ret.put("status", false);
				err.put("errorCode", -1);
				err.put("errorMessage", "声音文件不存在");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.error(ret, err, false);
			return;
		}
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// The service gets the resolved local path; the answer is sent right after, as this call
		// has no callback.
		pushService.setNotificationSoundFilePath(file.getPath());
		try {
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			moduleContext.success(ret, true);
		} catch (Exception e) {
		}

	}

	// An empty account is rejected with code -1; any other value goes to the service unchanged.
	public void jsmethod_bindAccount(final UZModuleContext moduleContext) {
		String account = moduleContext.optString("account");// 账号名称
		if (TextUtils.isEmpty(account)) {
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", false);
				JSONObject err = new JSONObject();
				err.put("errorCode", -1);
				err.put("errorMessage", "账号名称不能为空");
				moduleContext.error(ret, err, false);
			} catch (Exception e) {
			}
			return;
		}
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.bindAccount(account, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", response);
					moduleContext.success(ret, false);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}
			}
		});

	}

	// Unbinds whatever account is bound now; no parameter is read.
	public void jsmethod_unbindAccount(final UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.unbindAccount(new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", response);
					moduleContext.success(ret, false);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}
			}
		});
	}

	// Missing fields default to 0 and no range is checked here, so 22:00 to 07:00 is passed as 22,
	// 0, 7, 0.
	public void jsmethod_setDoNotDisturb(final UZModuleContext moduleContext) {
		int startHour = moduleContext.optInt("startHour", 0);// 开始小时（24小时制）
		int startMinute = moduleContext.optInt("startMinute", 0);// 开始分钟
		int endHour = moduleContext.optInt("endHour", 0);// 结束小时（24小时制）
		int endMinute = moduleContext.optInt("endMinute", 0);// 结束分钟
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.setDoNotDisturb(startHour, startMinute, endHour, endMinute, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", response);
					moduleContext.success(ret, false);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}

			}
		});
	}

	// On success the service's response is replaced by a fixed message.
	public void jsmethod_bindPhoneNumber(final UZModuleContext moduleContext) {
		String phoneNumber = moduleContext.optString("phoneNumber");// 电话号码
		if (TextUtils.isEmpty(phoneNumber)) {
			try {
				JSONObject ret = new JSONObject();
				ret.put("status", false);
				JSONObject err = new JSONObject();
				err.put("errorCode", -1);
				err.put("errorMessage", "电话号码不能为空");
				moduleContext.error(ret, err, false);
			} catch (Exception e) {
			}
			return;
		}
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.bindPhoneNumber(phoneNumber, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", "绑定电话号码成功");
					moduleContext.success(ret, false);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}
			}
		});

	}

	// Like the bind call, success sends a fixed message instead of the service response.
	public void jsmethod_unbindPhoneNumber(final UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.unbindPhoneNumber(new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", "解绑电话号码成功");
					moduleContext.success(ret, false);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}
			}
		});

	}

	// Synchronous call; success is reported every time, as nothing comes back to check.
	public void jsmethod_closeDoNotDisturbMode(UZModuleContext moduleContext) {

		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.closeDoNotDisturbMode();

		try {
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			moduleContext.success(ret, true);
		} catch (Exception e) {
		}

	}

	// Clears notifications and reports success at once.
	public void jsmethod_clearNotifications(UZModuleContext moduleContext) {

		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.clearNotifications();

		try {
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			moduleContext.success(ret, true);
		} catch (Exception e) {
		}

	}

	// Success and failure both come through the service callback.
	public void jsmethod_turnOnPushChannel(final UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.turnOnPushChannel(new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", response);
					moduleContext.success(ret, false);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}
			}
		});

	}

	// Mirrors turnOnPushChannel, with the result from the service callback.
	public void jsmethod_turnOffPushChannel(final UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.turnOffPushChannel(new CommonCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", response);
					moduleContext.success(ret, false);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}
			}
		});
	}
	
	// The channel state comes back only as the raw response string.
	public void jsmethod_checkPushChannelStatus(final UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.checkPushChannelStatus(new CommonCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("response", response);
					moduleContext.success(ret, false);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", false);
					JSONObject err = new JSONObject();
					err.put("errorCode", errorCode);
					err.put("errorMessage", errorMessage);
					moduleContext.error(ret, err, false);
				} catch (Exception e) {
				}
			}
		});
		
	}
	
	// Sets up one custom notification style under a numeric id in the shared builder and reports
	// whether the builder accepted it.
	public void jsmethod_setAdvCusNotif(UZModuleContext moduleContext) {
		int notificationId = moduleContext.optInt("notificationId", 2);// 通知的ID（0 ~ 100）
		int remindType = moduleContext.optInt("remindType", 0);// 提醒类型
		boolean serverOptionFirst = moduleContext.optBoolean("serverOptionFirst", true);// 是否服务器端配置优先，默认为true
		boolean appInForeground = moduleContext.optBoolean("appInForeground", false);// 在前台时是否显示通知，默认为false
		
		// An out-of-range id becomes 1, not the default 2: 150 and -3 both become 1, and a missing
		// id stays 2.
		if (notificationId < 0 || notificationId > 100) {
			notificationId = 1;
		}
		
		// Only 1, 2 and 3 are kept; any other value becomes 0, so 5 is sent as 0.
		int validRemindType = 0;
		if (remindType == 1) {
			validRemindType = 1;
		} else if (remindType == 2) {
			validRemindType = 2;
		} else if (remindType == 3) {
			validRemindType = 3;
		}
		
		BasicCustomPushNotification notification = new BasicCustomPushNotification();
		notification.setServerOptionFirst(serverOptionFirst);
		notification.setBuildWhenAppInForeground(appInForeground);
		// Values of -1 and below skip the setter and leave the notification's own default, so -2
		// is not sent as 0.
		if (remindType > -1) {
			notification.setRemindType(validRemindType);
		}
		boolean result = CustomNotificationBuilder.getInstance().setCustomNotification(notificationId, notification);
		
		try {
			JSONObject ret = new JSONObject();
			ret.put("status", result);
			// The id is returned only when the builder accepted the notification, so callers know
			// which id to use.
			if (result) {
				ret.put("notificationId", notificationId);
			}
			moduleContext.success(ret, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	// Reports success without calling the push service.
	public void jsmethod_syncBadgeNum(UZModuleContext moduleContext) {
		try {
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			moduleContext.success(ret, false);
		} catch (Exception e) {
		}
	}
    	
	public File getRealPath(String path) {
		File file = null;
		if (path.contains("android_asset")) {
			int slashPosition = path.lastIndexOf('/');
			// Only the lowercased name after the last slash is kept, so
			// ".../android_asset/res/Ding.MP3" becomes cache/ding.mp3, and two assets with the
			// same name in different folders share one cache file.
			String fileName = path.substring(slashPosition + 1, path.length())
					.toLowerCase();
			file = new File(context().getCacheDir(), fileName);
			// A cached file that already exists is reused without being copied again, so a changed
			// asset with the same name is not picked up.
			if (!file.exists()) {
				// 从assets目录下复制
				try {
					InputStream inputStream = UZUtility
							.guessInputStream(path);
					// A null stream skips the copy and returns the cache file even though it does
					// not exist; only an exception turns the result into null.
					if (null != inputStream) {
						copy(inputStream, file);
					}
				} catch (Exception e) {
					file = null;
				}

			}
		} else if (path.contains("file://")) {
			file = new File(substringAfter(path, "file://"));
		} else {
			file = new File(path);
		}
		return file;
	}
	
	// Copies the stream to the file in 1 KB chunks and closes both streams, even when writing or
	// closing fails.
	private void copy(InputStream inputStream, File output) throws Exception {
		FileOutputStream outputStream = null;
		try {
			// Opening the output stream creates the file, so the exists check below always finds
			// it.
			outputStream = new FileOutputStream(output);
			if (!output.exists()) {
				output.createNewFile();
			}
			byte[] bytes = new byte[1024];
			int count;
			while ((count = inputStream.read(bytes)) != -1) {
				outputStream.write(bytes, 0, count);
			}
		} finally {
			// Nested finally blocks make sure the output stream is closed even if closing the
			// input throws.
			try {
				if (inputStream != null)
					inputStream.close();
			} finally {
				if (outputStream != null) {
					outputStream.close();
				}
			}
		}
	}
	
	// Returns the text after the first match of separator. Null or empty input is returned as is,
	// while a null or absent separator gives "": for "a=b=c" and "=" the result is "b=c".
	public static String substringAfter(String str, String separator) {
		if (isEmpty(str)) {
			return str;
		}
		if (separator == null) {
			return "";
		}
		int pos = str.indexOf(separator);
		if (pos == -1) {
			return "";
		}
		return str.substring(pos + separator.length());
	}

	// True for null or zero length; whitespace counts as content.
	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}
}
