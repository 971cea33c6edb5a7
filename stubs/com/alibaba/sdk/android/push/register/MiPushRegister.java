// Stand-in for the Alibaba Cloud Push SDK's Xiaomi push channel, which cannot be had here: it logs the registration.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class MiPushRegister {

	public static void register(Context context, String appId, String appKey) {
		Log.i("MiPushRegister", "register " + appId);
	}
}
