// Stand-in for the Alibaba Cloud Push SDK's Oppo push channel, which cannot be had here: it logs the registration.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class OppoRegister {

	public static void register(Context context, String appKey, String appSecret) {
		Log.i("OppoRegister", "register " + appKey);
	}
}
