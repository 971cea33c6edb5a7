// Replacement for the Alibaba Cloud Push SDK's callback (not served by a registry here).
package com.alibaba.sdk.android.push;

public interface CommonCallback {

	void onSuccess(String response);

	void onFailed(String errorCode, String errorMessage);
}
