package com.valnonor.sdk.view.extmodel;

/**
 * 通用返回：z 状态（1 成功），d 信息
 */
public class NetBaseZD {
	private int z;
	private String d;

	public int getZ() {
		return z;
	}

	public String getD() {
		return d;
	}
}
