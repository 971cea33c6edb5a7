/*
 * When a system notification is opened through the push popup activity, its title, summary and
 * extras are stored as JSON in LitePrefs under XhPushModule.OnNotificationOpenedKey plus the
 * current millisecond time. The app's launch activity is then started and this activity finishes.
 * The two static helpers turn a string map into a JSONObject or into its JSON text.
 */
package com.xiaomi.huawei.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.dorrobex.alipush.XhPushModule;
import com.duanze.litepreferences.LitePrefs;
import com.duanze.litepreferences.model.Pref;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiPushActivity extends AndroidPopupActivity {
  static final String TAG = "XiaoMiPushActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
    Log.d("OnMiPushSysNoticeOpened", "title: " + title + ", content: " + summary + ", extMap: " + extMap);

    JSONObject ret = new JSONObject();

    try {
      ret.put("status", true);
      ret.put("title", title);
      ret.put("summary", summary);
      // Extras are nested as a JSON string, not an object, so readers must parse that field again.
      ret.put("extraMap", simpleMapToJsonStr(extMap));
    } catch (Exception e) {
    }
    // The timestamp suffix gives each opening its own key; two openings in the same millisecond
    // would share one.
    Pref p = new Pref(XhPushModule.OnNotificationOpenedKey + new Date().getTime(), ret.toString());
    LitePrefs.putToMap(p.key, p);

    Intent launchIntent = getPackageManager().
        getLaunchIntentForPackage(getPackageName());
    // NEW_TASK with RESET_TASK_IF_NEEDED brings the app's task forward, or starts it if it is not
    // running.
    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    startActivity(launchIntent);
    finish();
  }

  public static String simpleMapToJsonStr(Map<String, String> map) {
    JSONObject ret = new JSONObject();
    // A null or empty map gives "{}".
    if (map == null || map.isEmpty()) {
      return ret.toString();
    }
    for (Object key : map.keySet()) {
      try {
        // JSONObject.put with a null value leaves the key out, so entries with null values do not
        // appear.
        ret.put(String.valueOf(key), map.get(key));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return ret.toString();
  }

  public static JSONObject simpleMapToJson(Map<String, String> map) {
    JSONObject ret = new JSONObject();
    // Same conversion as simpleMapToJsonStr, but returns the object so callers can add fields
    // before serializing.
    if (map == null || map.isEmpty()) {
      return ret;
    }
    for (Object key : map.keySet()) {
      try {
        ret.put(String.valueOf(key), map.get(key));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return ret;
  }
}
