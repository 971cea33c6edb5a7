/*
 * Each test starts the app with KEYS through AliPushExample.start, builds a fresh XhPushModule,
 * and calls its jsmethod_ methods by reflection. Answers are "method: ret", with " err" appended
 * on failure, so a failure expectation holds both JSON objects. Push tests send a broadcast
 * through MessageReceiver and inspect the posted Notification's sound and vibration. Errors found
 * by the module's own checks carry the number -1, while errors from the push service carry string
 * codes such as "1011", "2001" and "6001".
 */
package com.dorrobex.alipush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// JS calls on XhPushModule after the app start ran XhPushDelegate
@RunWith(RobolectricTestRunner.class)
public class XhPushModuleTest {

	/**
	 * Written in the lenient syntax that org.json accepts, with unquoted keys and single-quoted
	 * strings.
	 */
	static final String KEYS = "{AppKey_Android: 'k1', AppSecret_Android: 's1'}";
	private final Application app = RuntimeEnvironment.getApplication();
	private XhPushModule module;

	@Before
	public void startApp() throws Exception {
		AliPushExample.start(new JSONObject(KEYS));
		module = AliPushExample.module();
	}

	/**
	 * Joins every answer with newlines, so a method that answered twice would fail the
	 * single-string equality.
	 */
	private String call(String method, String params) throws Exception {
		List<String> results = new ArrayList<>();
		AliPushExample.call(module, method, new JSONObject(params), results);
		AliPushExample.settle();
		return String.join("\n", results);
	}

	/**
	 * Returns the first posted notification. Tests that push twice call cancelAll in between, so
	 * index 0 is always the newer push.
	 */
	private Notification push(String fields) throws Exception {
		app.sendBroadcast(AliPushExample.push(new JSONObject(fields)));
		AliPushExample.settle();
		return shadowOf(notifications()).getAllNotifications().get(0);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void isRegisterAnswersOnceTheStartRegistered() throws Exception {
		assertEquals("isRegister: {\"status\":true}", call("isRegister", "{}"));
	}

	@Test
	public void isRegisterAnswersTheRegistrationErrorFromTheTable() throws Exception {
		// Runs a second start on a new delegate, with no AppKey_Android. The expected answer
		// carries error code "1011" as a string.
		AliPushExample.start(new JSONObject("{AppSecret_Android: 's1'}"));
		assertEquals("isRegister: {\"status\":false} {\"errorCode\":\"1011\",\"errorMessage\":\"appKey配置错误\"}",
				call("isRegister", "{}"));
	}

	@Test
	public void getDeviceIdAnswersTheServicesId() throws Exception {
		String id = PushServiceFactory.getCloudPushService().getDeviceId();
		// The device id the service reports is 32 characters long, and the module must answer that
		// same id.
		assertEquals(32, id.length());
		assertEquals("getDeviceId: {\"status\":true,\"DeviceId\":\"" + id + "\"}", call("getDeviceId", "{}"));
	}

	@Test
	public void onAppStartIsCounted() throws Exception {
		assertEquals("onAppStart: {\"status\":true}", call("onAppStart", "{}"));
		// Expects the count under "appStarts" in the "alicloud_push" preferences to go from its
		// default 0 to 1 after one call.
		assertEquals(1, app.getSharedPreferences("alicloud_push", 0).getInt("appStarts", 0));
	}

	@Test
	public void tagsAreAddedRemovedAndListed() throws Exception {
		// The space-separated tag string is split into two tags. The response lists them sorted
		// and comma-joined: "vip beijing" gives "beijing,vip". Removing "beijing" leaves "vip",
		// and that is also what listTags answers.
		assertEquals("addTag: {\"status\":true,\"response\":\"beijing,vip\"}", call("addTag", "{target: 1, tag: 'vip beijing'}"));
		assertEquals("removeTag: {\"status\":true,\"response\":\"vip\"}", call("removeTag", "{target: 1, tag: 'beijing'}"));
		assertEquals("listTags: {\"status\":true,\"response\":\"vip\"}", call("listTags", "{}"));
		// Target 3 passes because an alias is supplied with it.
		assertEquals("addTag: {\"status\":true,\"response\":\"fans\"}", call("addTag", "{target: 3, tag: 'fans', alias: 'xm'}"));
	}

	@Test
	public void tagsNeedAnAliasForAnAliasTargetAndATagOtherwise() throws Exception {
		// With no target given, the expected error is the empty-alias one, the same check an alias
		// target gets.
		assertEquals("addTag: {\"status\":false} {\"errorCode\":-1,\"errorMessage\":\"别名不能为空\"}", call("addTag", "{tag: 'vip'}"));
		assertEquals("removeTag: {\"status\":false} {\"errorCode\":-1,\"errorMessage\":\"标签不能为空\"}", call("removeTag", "{target: 2}"));
		// A blank tag passes the module's check but the service rejects it, so the code is the
		// service's string "2001", not -1.
		assertEquals("addTag: {\"status\":false} {\"errorCode\":\"2001\",\"errorMessage\":\"tags are empty\"}",
				call("addTag", "{target: 1, tag: ' '}"));
	}

	@Test
	public void aliasesAreAddedRemovedAndListed() throws Exception {
		call("addAlias", "{alias: 'a'}");
		// Each add answers every alias held so far, in order: "a" then "b" gives "a,b".
		assertEquals("addAlias: {\"status\":true,\"response\":\"a,b\"}", call("addAlias", "{alias: 'b'}"));
		assertEquals("removeAlias: {\"status\":true,\"response\":\"b\"}", call("removeAlias", "{alias: 'a'}"));
		assertEquals("listAliases: {\"status\":true,\"response\":\"b\"}", call("listAliases", "{}"));
		// removeAlias without an alias expects an empty list afterwards, so "b" is removed as
		// well.
		assertEquals("removeAlias: {\"status\":true,\"response\":\"\"}", call("removeAlias", "{}"));
		assertEquals("addAlias: {\"status\":false} {\"errorCode\":-1,\"errorMessage\":\"别名不能为空\"}", call("addAlias", "{}"));
	}

	@Test
	public void accountIsBoundAndUnbound() throws Exception {
		assertEquals("bindAccount: {\"status\":true,\"response\":\"u1\"}", call("bindAccount", "{account: 'u1'}"));
		assertEquals("unbindAccount: {\"status\":true,\"response\":\"u1\"}", call("unbindAccount", "{}"));
		// A second unbind finds nothing bound and answers an empty string instead of failing.
		assertEquals("unbindAccount: {\"status\":true,\"response\":\"\"}", call("unbindAccount", "{}"));
		assertEquals("bindAccount: {\"status\":false} {\"errorCode\":-1,\"errorMessage\":\"账号名称不能为空\"}", call("bindAccount", "{}"));
	}

	@Test
	public void phoneNumberIsBoundAndUnbound() throws Exception {
		assertEquals("bindPhoneNumber: {\"status\":true,\"response\":\"绑定电话号码成功\"}", call("bindPhoneNumber", "{phoneNumber: '138'}"));
		assertEquals("unbindPhoneNumber: {\"status\":true,\"response\":\"解绑电话号码成功\"}", call("unbindPhoneNumber", "{}"));
		assertEquals("bindPhoneNumber: {\"status\":false} {\"errorCode\":-1,\"errorMessage\":\"电话号码不能为空\"}", call("bindPhoneNumber", "{}"));
	}

	@Test
	public void doNotDisturbSilencesPushesInsideItsWindow() throws Exception {
		// Hour 24 is out of range, so the service answers "6001" and no window is set.
		assertEquals("setDoNotDisturb: {\"status\":false} {\"errorCode\":\"6001\",\"errorMessage\":\"invalid time\"}",
				call("setDoNotDisturb", "{startHour: 24}"));
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		// The window runs from the current hour to two hours later, wrapping past midnight with %
		// 24. At 23 this gives 23 to 1, and the answer "23:00-01:00".
		String window = String.format("{startHour: %d, endHour: %d}", hour, (hour + 2) % 24);
		assertEquals(String.format("setDoNotDisturb: {\"status\":true,\"response\":\"%02d:00-%02d:00\"}", hour, (hour + 2) % 24),
				call("setDoNotDisturb", window));
		Notification silent = push("{type: 'notification', messageId: 'n1'}");
		// Inside the window the receiver forces the silent remind type, so neither sound nor
		// vibration is set.
		assertEquals(null, silent.sound);
		assertEquals(null, silent.vibrate);
		assertEquals("closeDoNotDisturbMode: {\"status\":true}", call("closeDoNotDisturbMode", "{}"));
		notifications().cancelAll();
		// With the mode closed, the default style is expected to vibrate with the receiver's {0,
		// 300} pattern.
		assertArrayEquals(new long[] {0, 300}, push("{type: 'notification', messageId: 'n2'}").vibrate);
	}

	@Test
	public void pushChannelIsTurnedOffAndOn() throws Exception {
		assertEquals("turnOffPushChannel: {\"status\":true,\"response\":\"off\"}", call("turnOffPushChannel", "{}"));
		assertEquals("checkPushChannelStatus: {\"status\":true,\"response\":\"off\"}", call("checkPushChannelStatus", "{}"));
		assertEquals("turnOnPushChannel: {\"status\":true,\"response\":\"on\"}", call("turnOnPushChannel", "{}"));
	}

	@Test
	public void clearNotificationsCancelsTheAppsNotifications() throws Exception {
		push("{type: 'notification', messageId: 'n1'}");
		assertEquals("clearNotifications: {\"status\":true}", call("clearNotifications", "{}"));
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void aWidgetSoundIsCopiedToTheCacheAndRingsTheNextNotification() throws Exception {
		assertEquals("setNotificationSoundFilePath: {\"status\":false} {\"errorCode\":-1,\"errorMessage\":\"声音文件不能为空\"}",
				call("setNotificationSoundFilePath", "{}"));
		assertEquals("setNotificationSoundFilePath: {\"status\":true}",
				call("setNotificationSoundFilePath", "{filePath: 'widget://res/notify.wav'}"));
		File sound = new File(app.getCacheDir(), "notify.wav");
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/widget/res/notify.wav").toPath()),
				Files.readAllBytes(sound.toPath()));
		// The receiver turns the stored sound path into a file Uri, so the next notification rings
		// the cached copy.
		assertEquals(Uri.fromFile(sound), push("{type: 'notification', messageId: 'n1'}").sound);
	}

	@Test
	public void setAdvCusNotifKeepsAStyleThatAPushNamingItUses() throws Exception {
		// The 150 asked for is not what is answered. The style is expected under id 1, which the
		// push below names.
		assertEquals("setAdvCusNotif: {\"status\":true,\"notificationId\":1}",
				call("setAdvCusNotif", "{notificationId: 150, remindType: 1}"));
		Notification vibrating = push("{type: 'notification', messageId: 'n1', notificationId: 1}");
		assertEquals(null, vibrating.sound);
		// remindType 1 gives vibration only in the receiver's bit tests: no sound Uri, but the {0,
		// 300} pattern.
		assertArrayEquals(new long[] {0, 300}, vibrating.vibrate);
		notifications().cancelAll();
		// The push's own remindType 2 must replace the style's and drop vibration. That only
		// happens when the style lets the server's option come first.
		assertEquals(null, push("{type: 'notification', messageId: 'n2', notificationId: 1, remindType: 2}").vibrate);
	}

	@Test
	public void syncBadgeNumAnswers() throws Exception {
		assertEquals("syncBadgeNum: {\"status\":true}", call("syncBadgeNum", "{}"));
	}
}
