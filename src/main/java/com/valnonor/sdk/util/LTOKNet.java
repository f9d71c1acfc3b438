/*
 * Static shortcuts that pass a URL, a raw parameter map and a callback to OkHttpClientManager's
 * postAsyn or postAsynM. Those methods take the callback before the map.
 */
package com.valnonor.sdk.util;

import java.util.Map;

/**
 * post：表单请求，回复为 JSON；postM：参数转 JSON 编码压缩后发送，回复解压
 */
public class LTOKNet {
	public static void post(String url, Map params, OkHttpClientManager.ResultCallback back) {
		OkHttpClientManager.postAsyn(url, back, params);
	}

	public static void postM(String url, Map params, OkHttpClientManager.ResultCallback back) {
		OkHttpClientManager.postAsynM(url, back, params);
	}
}
