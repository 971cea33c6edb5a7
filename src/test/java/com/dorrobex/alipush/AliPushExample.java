package com.dorrobex.alipush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.beacon.Beacon;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.common.debug.ConnectDialog;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.debug.FloatDebugButton;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.xiaomi.huawei.push.XiaoMiPushActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The host's part of aliPush under Robolectric: the app start, the page's JS calls, the push and config
// servers, the vendor channel and the IDE's user. Run: mvn -q test -Dtest=AliPushExample -Dcalls=FILE
@RunWith(RobolectricTestRunner.class)
public class AliPushExample {

	// The app starts: the engine hands config.xml's aliPush features to the module's delegate
	static void start(JSONObject features) throws Exception {
		// Each call builds a fresh delegate, so a later start runs the app start again with the
		// new features.
		new XhPushDelegate().onApplicationCreate(RuntimeEnvironment.getApplication(),
				new AppInfo(new JSONObject().put("aliPush", features)));
	}

	static XhPushModule module() {
		return new XhPushModule(new UZWebView(RuntimeEnvironment.getApplication()));
	}

	// The page calls api.require('aliPush').<method>(params, callback); each answer lands in results as
	// "method: ret" or "method: ret err"
	static void call(XhPushModule module, String method, JSONObject params, List<String> results)
			throws Exception {
		// The module method must be public, named jsmethod_<method> and take one UZModuleContext;
		// any other name throws NoSuchMethodException.
		XhPushModule.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module,
				new UZModuleContext(params, (ret, err, delete) -> results.add(method + ": " + ret + (err == null ? "" : " " + err))));
	}

	// The push server's part (push) and the vendor channel's (popup): the push's fields as extras
	static Intent push(JSONObject fields) throws Exception {
		Intent intent = new Intent(MessageReceiver.ACTION);
		for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = fields.get(key);
			// Integers stay int extras because the receiver reads notificationId, openType and
			// remindType with getIntExtra. Everything else goes in as text, so a nested object
			// such as extras arrives as its JSON string.
			if (value instanceof Integer) {
				intent.putExtra(key, (Integer) value);
			} else {
				intent.putExtra(key, value.toString());
			}
		}
		return intent;
	}

	// The IDE's user: the debug button shown in debug mode, tapped, the address typed and connect pressed
	public static FloatDebugButton debug(Activity activity, String address) {
		FloatDebugButton button = FloatDebugButton.getInstance(activity);
		// This app id comes back in the hello line and in the startInfo folder that
		// FloatDebugButtonTest checks.
		button.setDebugInfo(true, "A6000001");
		button.setDebugEnabled(true);
		button.addToWindow();
		// A down and an up at the same point, with no move between them, count as a tap.
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		touch(button, MotionEvent.ACTION_UP, 10, 10);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a tap that opened a ConnectDialog gets the address typed; otherwise the button is
		// returned as it is.
		if (dialog instanceof ConnectDialog) {
			((EditText) dialog.findViewById(android.R.id.edit)).setText(address);
			dialog.findViewById(android.R.id.button1).performClick();
		}
		return button;
	}

	public static void touch(FloatDebugButton button, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	// Lets the main looper run for 1.2 s of its clock while the debug link's thread works
	public static void settle() throws InterruptedException {
		// Twelve rounds of 25 ms real sleep and 100 ms of looper time give 0.3 s real time and 1.2
		// s looper clock. The sleeps let the link's thread post its results, and each idle runs
		// what it posted.
		for (int i = 0; i < 12; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
		XhPushModule module = module();
		List<String> results = new ArrayList<>();
		String appKey = null;
		int toasts = 0;
		int dialogs = 0;
		// Each line is "name {json}" or "debug host:port"; blank lines and lines starting with #
		// are skipped.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
			String[] parts = line.trim().split(" ", 2);
			if (parts[0].isEmpty() || parts[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			// The rest of the line becomes JSON only if it starts with "{"; otherwise it is an
			// empty object.
			JSONObject json = parts.length > 1 && parts[1].startsWith("{") ? new JSONObject(parts[1]) : new JSONObject();
			switch (parts[0]) {
			case "start":
				start(json);
				// A beacon line publishes under this key, so one that comes before any start
				// publishes under null.
				appKey = json.optString("AppKey_Android");
				break;
			case "push":
				app.sendBroadcast(push(json));
				break;
			case "popup":
				Robolectric.buildActivity(XiaoMiPushActivity.class, push(json)).setup();
				break;
			case "beacon":
				List<Beacon.Config> configs = new ArrayList<>();
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					configs.add(new Beacon.Config(key, json.getString(key)));
				}
				Beacon.publish(appKey, configs);
				break;
			case "debug":
				// A debug line needs an address after the name, or parts[1] is out of range.
				debug(activity, parts[1].trim());
				break;
			default:
				call(module, parts[0], json, results);
			}
			// Settling after every line prints each answer under the line that caused it.
			settle();
			for (String result : results) {
				System.out.println(result);
			}
			results.clear();
			// Only the latest toast is printed, so two toasts in one step show as one.
			if (toasts < ShadowToast.shownToastCount()) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
			// The dialogs counter carries over between lines, so each shown dialog prints once;
			// one without a message view prints empty.
			for (; dialogs < shownDialogs.size(); dialogs++) {
				TextView text = shownDialogs.get(dialogs).findViewById(android.R.id.message);
				System.out.println("dialog: " + (text == null ? "" : text.getText()));
			}
		}
	}
}
