// Stand-in for the APICloud engine's dialog that asks for the IDE's host:port and shows the link's state.
package com.uzmap.pkg.common.debug;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConnectDialog extends Dialog {

	public interface OnAddressListener {
		void onAddress(String address);
	}

	private OnAddressListener addressListener;
	private TextView status;

	public ConnectDialog(Context context) {
		super(context);
	}

	public void initViews() {
		setTitle("WiFi调试");
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText address = new EditText(getContext());
		address.setId(android.R.id.edit);
		address.setHint("ip:port");
		address.setText(DebugAddressStore.getInstance(getContext()).getAddress());
		status = new TextView(getContext());
		status.setId(android.R.id.message);
		Button connect = new Button(getContext());
		connect.setId(android.R.id.button1);
		connect.setText("连接");
		connect.setOnClickListener(v -> {
			if (addressListener != null) {
				addressListener.onAddress(address.getText().toString().trim());
			}
		});
		layout.addView(address);
		layout.addView(status);
		layout.addView(connect);
		setContentView(layout);
	}

	public void setOnAddressListener(OnAddressListener listener) {
		addressListener = listener;
	}

	public void setStatus(String text) {
		status.setText(text);
	}

	public void onConnected() {
		dismiss();
	}

	public void onConnectFailed() {
		status.setText("连接失败");
	}
}
