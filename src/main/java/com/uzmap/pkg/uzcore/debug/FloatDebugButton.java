/*
 * A floating, draggable icon is added straight to the activity's window manager, and it drives a
 * WiFi debug link through DebugTransmitter. Touches either drag the window, once movement passes a
 * reduced slop, or count as a tap if released within 400 ms without dragging; a tap opens the
 * connect dialog. An idle timer posted on the view dims the icon to 40% alpha. Call setDebugInfo
 * before setDebugEnabled(true), because enabling passes debugMode and appId to the transmitter's
 * configure and registers stateCallback. Transmitter events arrive through stateCallback and go to
 * the connect dialog, a lazily built progress dialog, app messages, or a saved start log followed
 * by a container restart.
 */
package com.uzmap.pkg.uzcore.debug;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.common.debug.ConnectDialog;
import com.uzmap.pkg.common.debug.DebugAddressStore;
import com.uzmap.pkg.common.debug.DebugListener;
import com.uzmap.pkg.common.debug.DebugTransmitter;
import com.uzmap.pkg.common.debug.SyncProgressDialog;
import com.uzmap.pkg.common.image.ImageCache;
import com.uzmap.pkg.common.util.UiThread;
import com.uzmap.pkg.common.widget.BaseImageView;
import com.uzmap.pkg.uzcore.AppContainer;
import com.uzmap.pkg.uzcore.DeviceInfo;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.external.Toaster;
import com.uzmap.pkg.uzcore.files.PathHelper;

/**
 * The view is its own Runnable, so postDelayed(this) schedules the fade and removeCallbacks(this)
 * cancels exactly that task.
 */
public class FloatDebugButton extends BaseImageView implements Runnable {

	public static class Option {
		public int value = 0;
		public String label = null;
		public boolean selected = false;

		public boolean isActive() {
			return false;
		}

		public Option(int value) {
			this.value = value;
		}
	}

	/**
	 * handleClick asks this first; returning true swallows the tap even when debugging is enabled.
	 */
	public interface Interceptor {
		boolean shouldIntercept();
	}

	/**
	 * Only the first getInstance call uses its Activity; later calls return the button bound to
	 * that first activity whatever they pass.
	 */
	private static FloatDebugButton instance;

	private FloatDebugButton(Activity ctx) {
		super(ctx);

		setScaleType(ImageView.ScaleType.CENTER_CROP);

		activity = ctx;

		iconSize = activity.getResources().getDimensionPixelSize(
				android.R.dimen.app_icon_size);

		windowManager = activity.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		// Two-thirds of the system slop, divided first in integer math: a slop of 24 gives 24/3*2
		// = 16, and a slop of 8 gives 2*2 = 4.
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop() / 3 * 2;

		// Subtracted from raw Y in onTouchEvent so the dragged window lines up with the finger.
		statusBarOffset = DeviceInfo.getInstance().statusBarHeight;

		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// Not focusable and not touch-modal: the icon takes no key focus, and touches outside it
		// reach the windows behind.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.height = iconSize;
		layoutParams.width = iconSize;
		layoutParams.alpha = 1.0f;
		layoutParams.format = PixelFormat.TRANSPARENT;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Starts at the right edge, halfway down; for example, a 1080x1920 display with a 144px
		// icon gives x 936 and y 960.
		layoutParams.x = dm.widthPixels - iconSize;
		layoutParams.y = dm.heightPixels / 2;
		layoutParams.windowAnimations = android.R.anim.fade_out;

		// The button stays disabled until a connection succeeds.
		setEnabledState(false);
	}

	public static FloatDebugButton getInstance(Activity ctx) {
		if (instance == null) {
			instance = new FloatDebugButton(ctx);
		}
		return instance;
	}

	/**
	 * Milliseconds before the icon dims; setIcon replaces it, and the new value applies from the
	 * next scheduleFade.
	 */
	private int hideDelay = 5000;

	private int touchSlop;

	private float downX;

	private float downY;

	private long downTime;

	/**
	 * Set once a move exceeds touchSlop, so the following release is not treated as a tap; cleared
	 * on up or cancel.
	 */
	private boolean moved;

	private float rawX;

	private float rawY;

	/**
	 * Guards addView and removeViewImmediate against being called twice, and isShown reports it.
	 */
	private boolean attached;

	private WindowManager windowManager;

	private WindowManager.LayoutParams layoutParams;

	private Interceptor interceptor;

	private int statusBarOffset;

	/**
	 * Creates the progress dialog once, then resets it to empty text and progress 0 for the given
	 * connection id each time.
	 */
	private void showInfo(int conId) {
		bringAppToFront();

		if (infoDialog == null) {
			infoDialog = new SyncProgressDialog(getContext());
			infoDialog.init();
		}
		infoDialog.update("", 0, conId);
		infoDialog.show();
	}

	/**
	 * Only updates a dialog that is already showing; otherwise this does nothing.
	 */
	private void showConnecting(String msg) {
		if (null != connectDialog && connectDialog.isShowing()) {
			connectDialog.setStatus(msg);
		}
	}

	private void updateInfo(String info, int progress, int conId) {
		if (null != infoDialog) {
			infoDialog.update(info, progress, conId);
		}
	}

	private void reportInfo(String info) {
		bringAppToFront();
		AppContainer.from((Activity) getContext()).showMessage(info);
	}

	/**
	 * Dismisses the progress dialog, optionally writes the start info into the app's directory,
	 * then restarts the container; with no container, nothing is written or restarted.
	 */
	private void saveLog(String info) {
		if (null != infoDialog && infoDialog.isShowing()) {
			infoDialog.dismiss();
		}
		AppContainer container = AppContainer.from((Activity) getContext());
		if (null != container) {
			if (container.shouldSaveStartInfo()) {
				String savePath = PathHelper.getInstance().getAppPath(appId) + "startInfo.txt";
				UZCoreUtil.writeString(savePath, info, false);
			}
			container.restart("");
		}
	}

	private void cancelFade() {
		fadeIn();
		// Restores full alpha before removing the pending fade, so an interrupted countdown never
		// leaves the icon dimmed.
		this.removeCallbacks(this);
	}

	private void scheduleFade() {
		this.postDelayed(this, hideDelay);
	}

	private void moveToTouch() {
		// Centers the icon on the finger: rawX 500 with a 144px icon gives x = 428.
		layoutParams.x = (int) (rawX - iconSize / 2);
		layoutParams.y = (int) (rawY - iconSize / 2);
		windowManager.updateViewLayout(this, layoutParams);
	}

	private void fadeOut() {
		layoutParams.alpha = 0.4f;
		windowManager.updateViewLayout(this, layoutParams);
	}

	private void fadeIn() {
		layoutParams.alpha = 1.0f;
		windowManager.updateViewLayout(this, layoutParams);
	}

	private void bringAppToFront() {
		// Relaunches the entry activity only when this activity has lost window focus; NEW_TASK is
		// needed because the start goes through the application context.
		if (!activity.hasWindowFocus()) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.setComponent(new ComponentName(getContext(),
					EntranceActivity.class));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getContext().getApplicationContext().startActivity(i);
		}
	}

	/**
	 * Chooses between the two failure toasts in onConnectFailed: true while an address attempt is
	 * pending, and cleared by onConnected.
	 */
	private boolean connecting;

	private void showConnectDialog() {
		if (connectDialog == null) {
			connectDialog = new ConnectDialog(getContext());
			connectDialog.initViews();
		}
		// Set again on every show, so the dialog always reports to this button's callback.
		connectDialog.setOnAddressListener(connectCallback);
		if (!connectDialog.isShowing()) {
			connectDialog.show();
		}
	}

	private void onConnected() {
		if (null != connectDialog && connectDialog.isShowing()) {
			connectDialog.onConnected();
		}
		connecting = false;
	}

	private void cancelConnectDialog() {
		if (null != connectDialog && connectDialog.isShowing()) {
			connectDialog.onConnectFailed();
		}
	}

	private void onConnectSuccess() {
		// Set before posting; the posted onConnected clears it again, and the dialog, enabled
		// state and toast change on the UI thread.
		connecting = true;
		UiThread.post(new Runnable() {
			@Override
			public void run() {
				onConnected();
				setEnabledState(true);
				Toaster.show("WiFi调试已连接");
			}
		});
	}

	private void onConnectFailed() {
		UiThread.post(new Runnable() {
			@Override
			public void run() {
				setEnabledState(false);
				cancelConnectDialog();
				Toaster.show(connecting ? "连接失败！\n请检查ip和port，确保手机和IDE在同一个WiFi下"
						: "WiFi调试未连接");
			}
		});
	}

	private String appId;

	private boolean debugEnabled;

	private ConnectDialog.OnAddressListener connectCallback = new ConnectDialog.OnAddressListener() {

		@Override
		public void onAddress(String address) {
			String addressInUse = DebugAddressStore.getInstance(getContext()).getAddress();
			DebugTransmitter transmitter = DebugTransmitter.getInstance(getContext());
			// If the same address is already connected, it only confirms; otherwise it stores the
			// new address, marks an attempt as pending, shows the status and reconnects.
			if (address.equals(addressInUse) && transmitter.isConnected()) {
				Toaster.show("WiFi调试已连接");
				onConnected();
			} else {
				connecting = true;
				DebugAddressStore.getInstance(getContext()).setAddress(address);
				showConnecting("正在连接中...");
				transmitter.connect();
			}
		}
	};

	// A short tap opens the connect dialog unless the interceptor consumes it
	private void handleClick() {
		if (interceptor != null) {
			if (interceptor.shouldIntercept()) {
				return;
			}
		}

		// Taps do nothing until debugging is enabled.
		if (!isDebugEnabled()) {
			return;
		}

		showConnectDialog();
	}

	private ConnectDialog connectDialog;

	private boolean debugMode;

	private SyncProgressDialog infoDialog;

	private int iconSize;

	private Activity activity;

	public void setIcon(int delay, Drawable icon) {
		// Any delay of 2000 ms or less falls back to 5000: 1500 gives 5000, 3000 stays 3000. A
		// null icon keeps the current drawable.
		this.hideDelay = delay <= 2000 ? 5000 : delay;
		if (icon != null) {
			super.setImageDrawable(icon);
		}
	}

	public void loadIcon(int delay, String icon) {
		setIcon(delay,
				icon != null ? ImageCache.getInstance().getDrawable(icon, getContext()) : null);
	}

	private DebugListener stateCallback = new DebugListener() {

		@Override
		public void onStateChanged(int state) {
			// Only state 1 takes the success path; every other value is handled as a failure.
			if (1 == state) {
				onConnectSuccess();
			} else {
				onConnectFailed();
			}
		}

		@Override
		public void onProgressStart(String responseId, int conId) {
			showInfo(conId);
		}

		@Override
		public void onProgress(String responseId, int progress, int conId) {
			// responseId is shown as the dialog's info text.
			updateInfo(responseId, progress, conId);
		}

		@Override
		public void onMessage(String message) {
			reportInfo(message);
		}

		@Override
		public void onStartInfo(String startInfo) {
			saveLog(startInfo);
		}

	};

	public final void sendCommand(int conId, String type, String content) {
		// Commands are dropped silently while debugging is disabled.
		if (!isDebugEnabled()) {
			return;
		}
		DebugTransmitter.getInstance(getContext()).sendCommand(conId, type, content);
	}

	public void setInterceptor(Interceptor interceptor) {
		this.interceptor = interceptor;
	}

	public final void sendMessage(String appId, String type, String content) {
		if (isDebugEnabled()) {
			DebugTransmitter.getInstance(getContext()).sendMessage(appId, type, content);
		}
	}

	/**
	 * Passing false only clears the flag; stopDebug handles stopping the transmitter.
	 */
	public void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
		if (debugEnabled) {
			DebugTransmitter transmitter = DebugTransmitter.getInstance(getContext());
			transmitter.configure(debugMode, appId, UZCoreUtil.getUzVersion());
			transmitter.setListener(stateCallback);
			transmitter.start();
		}

	}

	public void setDebugInfo(boolean debugMode, String appid) {
		this.appId = appid;
		this.debugMode = debugMode;
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	public void stopDebug() {
		if (!isDebugEnabled()) {
			return;
		}
		DebugTransmitter.getInstance(getContext()).stop();
	}

	public void setEnabledState(boolean enabled) {
		if (enabled) {
			this.setEnabled(true);
		} else {
			this.setEnabled(false);
		}
	}

	public void startDebug() {
		if (isDebugEnabled()) {
			DebugTransmitter.getInstance(getContext()).start();
		}
	}

	public void removeFromWindow() {
		if (!attached) {
			return;
		}
		// Removes the view synchronously, so onDetachedFromWindow cancels the fade before this
		// returns.
		windowManager.removeViewImmediate(this);
		attached = false;
	}

	public void addToWindow() {
		if (attached) {
			return;
		}
		windowManager.addView(this, layoutParams);
		attached = true;
	}

	/**
	 * Reports whether this button added itself to the window, not whether the view is visible.
	 */
	@Override
	public boolean isShown() {
		return attached;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each attach starts the idle countdown.
		scheduleFade();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cancelFade();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		// Raw coordinates are captured on every event so that moveToTouch uses the latest finger
		// position.
		rawX = event.getRawX();
		rawY = event.getRawY() - statusBarOffset;

		float nowX, nowY;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			cancelFade();
			downX = event.getX();
			downY = event.getY();
			downTime = SystemClock.uptimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			nowY = event.getY();
			// Compares view-local coordinates with the down point; once past the slop, each later
			// move repositions the window.
			if (Math.abs(nowX - downX) > touchSlop
					|| Math.abs(nowY - downY) > touchSlop) {
				moveToTouch();
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scheduleFade();
			downY = downX = 0.0f;
			// ACTION_CANCEL also counts, so a cancel within 400 ms without dragging still opens
			// the dialog.
			if (SystemClock.uptimeMillis() - downTime <= 400 && !moved) {
				handleClick();
			}
			moved = false;
			break;
		}
		// Passes the event on so normal View touch handling still runs.
		return super.onTouchEvent(event);
	}

	// Dims the button once the idle delay has passed
	@Override
	public void run() {
		fadeOut();
	}
}
