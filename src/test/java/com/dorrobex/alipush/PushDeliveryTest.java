/*
 * Before each test, the listener callbacks are cleared and the app is started with app key k1. The
 * tests then register JS listeners through addEventListener and drive pushes in one of two ways:
 * as broadcasts into MessageReceiver, or by opening XiaoMiPushActivity. They assert on the ordered
 * answers collected in events and on the shadow NotificationManager's count. Every helper settles
 * the main looper after acting, so answers that arrive asynchronously are in events before the
 * assertions run.
 */
package com.dorrobex.alipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.sdk.android.beacon.Beacon;
import com.uzmap.pkg.EntranceActivity;
import com.xiaomi.huawei.push.XiaoMiPushActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Pushes through MessageReceiver and XiaoMiPushActivity to the JS listeners, and the Beacon config
@RunWith(RobolectricTestRunner.class)
public class PushDeliveryTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shared by every call in a test. Listener events are recorded under "addEventListener"
	 * because AliPushExample.call fixes the method name when the listener is registered, not when
	 * a push arrives.
	 */
	private final List<String> events = new ArrayList<>();
	private XhPushModule module;

	@Before
	public void startApp() throws Exception {
		// These callbacks are static fields on XhPushModule, so they are reset here rather than
		// relying on the new module instance made below.
		XhPushModule.onMessageJsCallback = null;
		XhPushModule.onNotificationJsCallback = null;
		XhPushModule.onNotificationOpenedJsCallback = null;
		XhPushModule.onNotificationRemovedJsCallback = null;
		// Uses the same key table as XhPushModuleTest. Its app key k1 is the key that
		// aBeaconConfigSwitchesThePushChannel publishes to.
		AliPushExample.start(new JSONObject(XhPushModuleTest.KEYS));
		module = AliPushExample.module();
	}

	/**
	 * Settling after registration lets a push that arrived before this listener be handed to it
	 * before the next step.
	 */
	private void listen(String name) throws Exception {
		AliPushExample.call(module, "addEventListener", new JSONObject().put("name", name), events);
		AliPushExample.settle();
	}

	/**
	 * Integer fields become int extras and everything else becomes a string. A nested extras
	 * object therefore travels as JSON text, which MessageReceiver.extras parses back into a map.
	 */
	private void push(String fields) throws Exception {
		app.sendBroadcast(AliPushExample.push(new JSONObject(fields)));
		AliPushExample.settle();
	}

	/**
	 * Counts only notifications actually posted through NotificationManager, not pushes handed to
	 * listeners.
	 */
	private int notificationCount() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	@Test
	public void eachPushReachesItsListenerAndOpeningOneBringsTheAppToFront() throws Exception {
		// All four listeners are in place before any push, so every push below is delivered live
		// rather than held.
		for (String name : new String[] {"onMessage", "onNotification", "onNotificationOpened", "onNotificationRemoved"}) {
			listen(name);
		}
		// The expected line shows the message's content delivered as summary and appId delivered
		// as appid.
		push("{type: 'message', messageId: 'm1', title: 'Hi', content: 'hello', appId: 'k1'}");
		push("{type: 'notification', messageId: 'n1', title: 'Sale', summary: 'off', extras: {page: 'sale'}}");
		// No openType is given, so the receiver's default of 1 routes this to onNotificationOpened
		// rather than to the no-action callback.
		push("{type: 'opened', title: 'Sale', summary: 'off', extras: {page: 'sale'}}");
		push("{type: 'removed', messageId: 'n1'}");
		// Notification extras arrive as a JSON object, but opened extras arrive as a string.
		// MessageReceiver serialises the map for opened pushes. The list also holds no separate
		// answer for the four registrations themselves.
		assertEquals(Arrays.asList(
				"addEventListener: {\"status\":true,\"messageId\":\"m1\",\"title\":\"Hi\",\"summary\":\"hello\",\"appid\":\"k1\"}",
				"addEventListener: {\"status\":true,\"title\":\"Sale\",\"summary\":\"off\",\"extraMap\":{\"page\":\"sale\"}}",
				"addEventListener: {\"status\":true,\"title\":\"Sale\",\"summary\":\"off\",\"extraMap\":\"{\\\"page\\\":\\\"sale\\\"}\"}",
				"addEventListener: {\"status\":true,\"messageId\":\"n1\"}"), events);
		// Only the notification push posts a notification; message, opened and removed pushes post
		// none.
		assertEquals(1, notificationCount());
		assertEquals(EntranceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Three pushes must stop before reaching any listener. A style with appInForeground false is
	 * shown while the app is in front, an opened push has openType 4 (no action), and a
	 * notification arrives after the channel is turned off.
	 */
	@Test
	public void nothingIsHandedOnWhenTheChannelIsOffTheAppShowsItOrItHasNoAction() throws Exception {
		listen("onNotification");
		listen("onNotificationOpened");
		// The answer's notificationId 5 is the id the next notification push names to pick this
		// style.
		AliPushExample.call(module, "setAdvCusNotif", new JSONObject("{notificationId: 5, appInForeground: false}"), events);
		// Starts an activity so the app counts as in the foreground for the style's foreground
		// check in MessageReceiver.
		Robolectric.buildActivity(EntranceActivity.class).setup();
		push("{type: 'notification', messageId: 'n1', notificationId: 5}");
		// MessageReceiver sends openType 4 to onNotificationClickedWithNoAction, not to
		// onNotificationOpened, so the registered listener sees nothing.
		push("{type: 'opened', openType: 4}");
		AliPushExample.call(module, "turnOffPushChannel", new JSONObject(), events);
		// With the channel off, MessageReceiver returns before reading the intent at all.
		push("{type: 'notification', messageId: 'n2'}");
		assertEquals(Arrays.asList("setAdvCusNotif: {\"status\":true,\"notificationId\":5}",
				"turnOffPushChannel: {\"status\":true,\"response\":\"off\"}"), events);
		assertEquals(0, notificationCount());
	}

	/**
	 * Pushes sent before any listener exists: the message must reach the first onMessage listener
	 * exactly once. The removed push must not leak to an onNotification listener.
	 */
	@Test
	public void aPushBeforeItsListenerIsHandedOverOnceAndOnlyToItsOwn() throws Exception {
		push("{type: 'message', messageId: 'm1'}");
		push("{type: 'removed', messageId: 'n1'}");
		listen("onMessage");
		// A second registration for the same event expects no replay of the already delivered
		// message.
		listen("onMessage");
		listen("onNotification");
		assertEquals(Arrays.asList("addEventListener: {\"status\":true,\"messageId\":\"m1\"}"), events);
	}

	@Test
	public void aVendorNotificationOpenedIsKeptAndLaunchesTheApp() throws Exception {
		// The intent built by AliPushExample.push carries the vendor channel's title, summary and
		// extras JSON. The AndroidPopupActivity stub reads them in onCreate.
		XiaoMiPushActivity activity = Robolectric.buildActivity(XiaoMiPushActivity.class,
				AliPushExample.push(new JSONObject("{title: 'Mi', summary: 'hi', extras: {k: 'v'}}"))).setup().get();
		// The popup activity is expected to finish itself after launching the entrance activity.
		assertTrue(activity.isFinishing());
		assertEquals(EntranceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The opened notification is kept until a listener registers, with extraMap as a JSON
		// string as for broadcast opens.
		listen("onNotificationOpened");
		assertEquals(Arrays.asList(
				"addEventListener: {\"status\":true,\"title\":\"Mi\",\"summary\":\"hi\",\"extraMap\":\"{\\\"k\\\":\\\"v\\\"}\"}"), events);
	}

	@Test
	public void aBeaconConfigSwitchesThePushChannel() throws Exception {
		// The stub Beacon calls the subscriber synchronously, and only one stored under exactly
		// "k1". So this relies on the app start having subscribed with that key, and no settle is
		// needed before the check.
		Beacon.publish("k1", Arrays.asList(new Beacon.Config("push_channel", "off")));
		AliPushExample.call(module, "checkPushChannelStatus", new JSONObject(), events);
		assertEquals(Arrays.asList("checkPushChannelStatus: {\"status\":true,\"response\":\"off\"}"), events);
	}
}
