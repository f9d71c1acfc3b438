package com.valnonor.sdk.util;

import java.nio.charset.Charset;

/**
 * 请求体编码：UTF-8 的 JSON 再做 Base64
 */
public class Encrypt {
	public static String encode(String json) {
		return Base64.encode(json.getBytes(Charset.forName("UTF-8")));
	}
}
