/*
 * Message row whose fields can only be read, except isRead, which setIsRead can change.
 * LTRVMessageAdapter reads the title, time and isRead.
 */
package com.valnonor.sdk.domain;

/**
 * 一条消息：isRead 1 已读，0 未读；time 为秒级时间戳文本
 */
public class MsgListItemBean {
	private String id;
	private String title;
	private String url;
	private String time;
	private int isRead;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getTime() {
		return time;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
