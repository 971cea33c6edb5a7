// Replacement for the Alibaba Cloud Push SDK's factory: makes and hands out the app's one service.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.impl.CloudPushServiceImpl;

public class PushServiceFactory {

	private static CloudPushService service;

	public static void init(Context context) {
		service = new CloudPushServiceImpl(context);
	}

	public static CloudPushService getCloudPushService() {
		return service;
	}
}
