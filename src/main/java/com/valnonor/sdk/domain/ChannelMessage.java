/*
 * Holds one payment channel in five public fields, all set through the constructor.
 */
package com.valnonor.sdk.domain;

/**
 * 支付渠道
 */
public class ChannelMessage {
	public int channelId;
	public String channelMsg;
	public String channelDes;
	public String channelExt;
	public String geetinfo;

	public ChannelMessage(int channelId, String channelMsg, String channelDes, String channelExt, String geetinfo) {
		this.channelId = channelId;
		this.channelMsg = channelMsg;
		this.channelDes = channelDes;
		this.channelExt = channelExt;
		this.geetinfo = geetinfo;
	}
}
