/*
 * Builds url?k=v&k=v strings for logging. Keys and values are appended as-is, without URL
 * encoding.
 */
package com.valnonor.sdk.util;

import java.util.Map;

/**
 * 拼出 url?k=v&k=v，只用于日志
 */
public class UrlUtils {
	public static String getRealUrlFromMap(String url, Map<String, ?> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url).append('?');
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		// Drops the trailing '&'. For example, {a=1, b=2} gives url?a=1&b=2, in the map's
		// iteration order.
		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * Same as getRealUrlFromMap but for an OkHttpClientManager.Param array, which keeps the
	 * array's order.
	 */
	public static String getRealUrlFromArray(String url, OkHttpClientManager.Param... params) {
		if (params == null || params.length == 0) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url).append('?');
		for (OkHttpClientManager.Param param : params) {
			sb.append(param.getKey()).append('=').append(param.getValue()).append('&');
		}
		return sb.substring(0, sb.length() - 1);
	}
}
