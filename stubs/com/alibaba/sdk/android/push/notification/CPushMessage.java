// Replacement for the Alibaba Cloud Push SDK's message: a push that carries data, not a notification.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {

	private final String messageId;
	private final String title;
	private final String content;
	private final String appId;

	public CPushMessage(String messageId, String title, String content, String appId) {
		this.messageId = messageId;
		this.title = title;
		this.content = content;
		this.appId = appId;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAppId() {
		return appId;
	}
}
