// Replacement for the Alibaba Cloud Push SDK's activity that a vendor channel opens with a notification's fields.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onSysNoticeOpened(getIntent().getStringExtra("title"), getIntent().getStringExtra("summary"),
				MessageReceiver.extras(getIntent()));
	}

	protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
