// Stand-in for the Alibaba Cloud Push SDK's Huawei push channel, which cannot be had here: it logs the registration.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class HuaWeiRegister {

	public static void register(Context context) {
		Log.i("HuaWeiRegister", "register " + context.getPackageName());
	}
}
