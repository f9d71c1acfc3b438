/*
 * Generic wrapper whose getter returns null when no msgList was filled in.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * 消息中心返回：{msgList:[...]}
 */
public class MsgBaseBean<T> {
	private List<T> msgList;

	public List<T> getMsgList() {
		return msgList;
	}
}
