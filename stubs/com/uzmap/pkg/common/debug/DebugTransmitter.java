// Stand-in for the APICloud engine's Wi-Fi debug link: one JSON line a message, over a socket to the IDE.
package com.uzmap.pkg.common.debug;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugTransmitter {

	private static DebugTransmitter instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private Context context;
	private DebugListener listener;
	private JSONObject hello = new JSONObject();
	private volatile Thread worker;
	private volatile Socket socket;
	private volatile PrintWriter out;

	public static synchronized DebugTransmitter getInstance(Context context) {
		if (instance == null) {
			instance = new DebugTransmitter();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void configure(boolean debugMode, String appId, String version) {
		try {
			hello = new JSONObject().put("type", "hello").put("debugMode", debugMode).put("appId", appId)
					.put("version", version);
		} catch (JSONException e) {
		}
	}

	public void setListener(DebugListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (DebugAddressStore.getInstance(context).getAddress() != null && !isConnected()) {
			connect();
		}
	}

	public void connect() {
		final String address = DebugAddressStore.getInstance(context).getAddress();
		stop();
		worker = new Thread() {
			@Override
			public void run() {
				try (Socket s = new Socket()) {
					int colon = address.lastIndexOf(':');
					s.connect(new InetSocketAddress(address.substring(0, colon),
							Integer.parseInt(address.substring(colon + 1))), 5000);
					socket = s;
					out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
					write(hello);
					notifyListener(null);
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					for (String line; (line = in.readLine()) != null;) {
						notifyListener(new JSONObject(line));
					}
				} catch (Exception e) {
				}
				if (worker == this) {
					out = null;
					mainHandler.post(() -> listener.onStateChanged(0));
				}
			}
		};
		worker.start();
	}

	private void notifyListener(final JSONObject line) {
		mainHandler.post(() -> {
			if (line == null) {
				listener.onStateChanged(1);
				return;
			}
			String content = line.optString("content");
			switch (line.optString("type")) {
			case "progressStart":
				listener.onProgressStart(line.optString("id"), line.optInt("conId"));
				break;
			case "progress":
				listener.onProgress(line.optString("id"), line.optInt("progress"), line.optInt("conId"));
				break;
			case "message":
				listener.onMessage(content);
				break;
			case "startInfo":
				listener.onStartInfo(content);
				break;
			}
		});
	}

	public boolean isConnected() {
		Socket s = socket;
		return out != null && s != null && !s.isClosed();
	}

	public void stop() {
		Socket s = socket;
		out = null;
		socket = null;
		try {
			if (s != null) {
				s.close();
			}
		} catch (Exception e) {
		}
	}

	public void sendCommand(int conId, String type, String content) {
		try {
			write(new JSONObject().put("conId", conId).put("type", type).put("content", content));
		} catch (JSONException e) {
		}
	}

	public void sendMessage(String appId, String type, String content) {
		try {
			write(new JSONObject().put("appId", appId).put("type", type).put("content", content));
		} catch (JSONException e) {
		}
	}

	private void write(final JSONObject line) {
		writer.execute(() -> {
			PrintWriter o = out;
			if (o != null) {
				o.println(line);
			}
		});
	}
}
