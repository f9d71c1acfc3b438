package com.valnonor.sdk;

/**
 * 发布开关：为 true 时 Lake.e 不输出日志
 */
public class LTCus {
	public static boolean isFabu = false;
}
