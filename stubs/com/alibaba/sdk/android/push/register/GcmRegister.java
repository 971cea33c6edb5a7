// Stand-in for the Alibaba Cloud Push SDK's GCM channel, which cannot be had here: it logs the registration.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class GcmRegister {

	public static void register(Context context, String sendId, String applicationId) {
		Log.i("GcmRegister", "register " + sendId + "/" + applicationId);
	}
}
