/*
 * Each test clears FloatDebugButton's static instance, sets up the entrance activity, and opens a
 * ServerSocket on a free local port that acts as the IDE. The button is driven with synthetic
 * touches and the main looper's clock is advanced. The IDE's side is read and written as
 * newline-delimited JSON on the accepted socket. After each test the transmitter is stopped, the
 * socket closed and the looper settled, so no live link carries into the next test.
 */
package com.uzmap.pkg.uzcore.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrobex.alipush.AliPushExample;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.common.debug.ConnectDialog;
import com.uzmap.pkg.common.debug.DebugAddressStore;
import com.uzmap.pkg.common.debug.DebugTransmitter;
import com.uzmap.pkg.common.debug.SyncProgressDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// FloatDebugButton in an activity, a local ServerSocket playing the IDE
@RunWith(RobolectricTestRunner.class)
public class FloatDebugButtonTest {

	/**
	 * Kept as a field so a test can later check that the controller's activity was replaced.
	 */
	private final ActivityController<EntranceActivity> controller = Robolectric.buildActivity(EntranceActivity.class);
	private Activity activity;
	private ServerSocket ide;

	@Before
	public void showActivity() throws Exception {
		// Clearing the singleton by reflection makes getInstance build a new button bound to this
		// test's activity instead of an earlier one.
		Field instance = FloatDebugButton.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = controller.setup().get();
		// Port 0 asks the system for any free port; ideAddress reads it back.
		ide = new ServerSocket(0);
		// accept gives up after 5 s instead of hanging when the button never connects.
		ide.setSoTimeout(5000);
	}

	@After
	public void closeIde() throws Exception {
		DebugTransmitter.getInstance(activity).stop();
		ide.close();
		AliPushExample.settle();
	}

	private String ideAddress() {
		return "127.0.0.1:" + ide.getLocalPort();
	}

	/**
	 * Advances the main looper's virtual clock without real waiting, which is enough for delayed
	 * posts on the main thread.
	 */
	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The button lives in a window, so its alpha and x position are read from its
	 * WindowManager.LayoutParams.
	 */
	private WindowManager.LayoutParams params(FloatDebugButton button) {
		return (WindowManager.LayoutParams) button.getLayoutParams();
	}

	@Test
	public void theButtonSitsInTheWindowFadesAndFollowsADrag() throws Exception {
		FloatDebugButton button = FloatDebugButton.getInstance(activity);
		File png = new File(activity.getFilesDir(), "icon.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		button.loadIcon(3000, png.getPath());
		assertTrue(button.getDrawable() instanceof BitmapDrawable);
		// A path with no file must leave the icon loaded from the PNG in place.
		button.loadIcon(3000, "/missing.png");
		assertTrue(button.getDrawable() instanceof BitmapDrawable);
		button.addToWindow();
		// The fade comes between 2.9 s and 3.1 s without a touch: alpha is still 1.0 at 2900 ms
		// and 0.4 after 200 ms more.
		idle(2900);
		assertTrue(button.isShown() && button.isAttachedToWindow());
		assertEquals(1.0f, params(button).alpha, 0);
		idle(200);
		assertEquals(0.4f, params(button).alpha, 0);
		AliPushExample.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(1.0f, params(button).alpha, 0);
		AliPushExample.touch(button, MotionEvent.ACTION_MOVE, 200, 10);
		int iconSize = activity.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		// The drag centres the icon on the finger. For example, with a 48 px icon the window x
		// becomes 200 - 24 = 176.
		assertEquals(200 - iconSize / 2, params(button).x);
		AliPushExample.touch(button, MotionEvent.ACTION_UP, 200, 10);
		// A press that moved is treated as a drag, not a tap, so no connect dialog opens.
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * Three taps: with debug off, with an interceptor answering true, and with neither. Only the
	 * last may open the connect dialog.
	 */
	@Test
	public void aTapOpensTheConnectDialogOnlyWhenDebugIsOnAndNothingIntercepts() throws Exception {
		FloatDebugButton button = FloatDebugButton.getInstance(activity);
		button.addToWindow();
		AliPushExample.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		AliPushExample.touch(button, MotionEvent.ACTION_UP, 10, 10);
		assertNull(ShadowDialog.getLatestDialog());
		button.setDebugEnabled(true);
		button.setInterceptor(() -> true);
		AliPushExample.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		AliPushExample.touch(button, MotionEvent.ACTION_UP, 10, 10);
		assertNull(ShadowDialog.getLatestDialog());
		button.setInterceptor(null);
		AliPushExample.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		AliPushExample.touch(button, MotionEvent.ACTION_UP, 10, 10);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectDialog);
	}

	@Test
	public void theTypedAddressIsStoredAndConnectedTo() throws Exception {
		// Types the address and presses connect; accept then waits for the button's link.
		AliPushExample.debug(activity, ideAddress());
		Socket link = ide.accept();
		AliPushExample.settle();
		assertEquals(ideAddress(), DebugAddressStore.getInstance(activity).getAddress());
		assertEquals("WiFi调试已连接", ShadowToast.getTextOfLatestToast());
		// The connect dialog is expected to close once the link is up.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		String hello = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8)).readLine();
		// The first line the IDE gets carries the debug mode and app id given to setDebugInfo in
		// AliPushExample.debug.
		assertEquals("{\"type\":\"hello\",\"debugMode\":true,\"appId\":\"A6000001\",\"version\":\"1.3.0\"}", hello);
	}

	@Test
	public void anAddressWhereNothingListensFails() throws Exception {
		String address = ideAddress();
		// The port is closed before connecting, so the connection is refused.
		ide.close();
		AliPushExample.debug(activity, address);
		AliPushExample.settle();
		assertEquals("连接失败！\n请检查ip和port，确保手机和IDE在同一个WiFi下", ShadowToast.getTextOfLatestToast());
		TextView status = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals("连接失败", status.getText().toString());
	}

	@Test
	public void ideLinesShowProgressAMessageAndSaveTheStartInfo() throws Exception {
		AliPushExample.debug(activity, ideAddress());
		// Autoflush makes each println reach the button at once.
		PrintWriter toButton = new PrintWriter(ide.accept().getOutputStream(), true);
		toButton.println("{\"type\":\"progressStart\",\"id\":\"r1\",\"conId\":3}");
		toButton.println("{\"type\":\"progress\",\"id\":\"同步 a.html\",\"progress\":40,\"conId\":3}");
		AliPushExample.settle();
		SyncProgressDialog progress = (SyncProgressDialog) ShadowDialog.getLatestDialog();
		// The progress line's id is shown as the dialog's message, and its progress value of 40 is
		// set on the bar.
		assertEquals("同步 a.html", ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
		assertEquals(40, ((ProgressBar) progress.findViewById(android.R.id.progress)).getProgress());
		toButton.println("{\"type\":\"message\",\"content\":\"编译完成\"}");
		AliPushExample.settle();
		assertEquals("编译完成", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		toButton.println("{\"type\":\"startInfo\",\"content\":\"started at 10:00\"}");
		AliPushExample.settle();
		// A startInfo line is expected to close the progress dialog and write its content to the
		// app id's folder under filesDir. It also recreates the activity, which the controller
		// check shows.
		assertTrue(!progress.isShowing());
		File startInfo = new File(activity.getFilesDir(), "A6000001/startInfo.txt");
		assertEquals("started at 10:00", new String(Files.readAllBytes(startInfo.toPath()), StandardCharsets.UTF_8));
		assertTrue(controller.get() != activity);
	}

	@Test
	public void commandsAndMessagesReachTheIdeOnlyWhileDebugIsOn() throws Exception {
		FloatDebugButton button = AliPushExample.debug(activity, ideAddress());
		Socket link = ide.accept();
		AliPushExample.settle();
		BufferedReader fromButton = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8));
		// Skips the hello line so the next reads see only what is sent below.
		fromButton.readLine();
		button.sendCommand(3, "log", "a");
		button.sendMessage("A6000001", "console", "b");
		// Each call becomes one JSON line in call order. Commands carry conId, and messages carry
		// appId.
		assertEquals("{\"conId\":3,\"type\":\"log\",\"content\":\"a\"}", fromButton.readLine());
		assertEquals("{\"appId\":\"A6000001\",\"type\":\"console\",\"content\":\"b\"}", fromButton.readLine());
		button.stopDebug();
		// stopDebug closes the link, so the IDE side reads end of stream.
		assertNull(fromButton.readLine());
		button.setDebugEnabled(false);
		button.sendCommand(4, "log", "c");
		// With debug disabled, a command must not reconnect the transmitter.
		assertTrue(!DebugTransmitter.getInstance(activity).isConnected());
	}
}
