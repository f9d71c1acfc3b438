/*
 * Sends asynchronous form POST and query GET requests over one static OkHttpClient. Every outcome
 * is posted to the main thread through a main-looper Handler, so NetBack callbacks can touch
 * views. Instances hold no state, and fx simply returns a new one.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 表单/查询请求，异步，回调在主线程
 */
public class LTNet {
	private static final OkHttpClient client = new OkHttpClient();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * success receives the whole response body as a string. error receives the exception and its
	 * message, which may be null.
	 */
	public static abstract class NetBack<T> {
		protected abstract void error(Exception e, String message);

		protected abstract void success(T data);
	}

	public static LTNet fx(Context context) {
		return new LTNet();
	}

	public void post(String url, Map<String, String> params, NetBack<String> back) {
		Lake.e(UrlUtils.getRealUrlFromMap(url, params));
		FormBody.Builder builder = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Entries with null values are left out of the form.
				if (entry.getValue() != null) {
					builder.add(entry.getKey(), entry.getValue());
				}
			}
		}
		call(new Request.Builder().url(url).post(builder.build()).build(), back);
	}

	public void get(String url, Map<String, String> params, NetBack<String> back) {
		// HttpUrl.get throws IllegalArgumentException for a malformed URL, and it does so on the
		// calling thread, not through back.
		HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The builder percent-encodes names and values. A null value adds the name with no
				// value.
				builder.addQueryParameter(entry.getKey(), entry.getValue());
			}
		}
		Lake.e(builder.toString());
		call(new Request.Builder().url(builder.build()).build(), back);
	}

	private void call(Request request, final NetBack<String> back) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				error(e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// A non-2xx status goes to error, for example as "HTTP 404", and the body is
					// not read.
					if (!response.isSuccessful()) {
						error(new IOException("HTTP " + response.code()));
						return;
					}
					// The body is read here, on OkHttp's worker thread, because the finally block
					// closes the response before the posted Runnable runs.
					final String body = response.body().string();
					handler.post(new Runnable() {
						@Override
						public void run() {
							back.success(body);
						}
					});
				} catch (IOException e) {
					error(e);
				} finally {
					// Runs on every path, including the early return for a failed status.
					response.close();
				}
			}

			// Moves the failure onto the main thread, so both onFailure and onResponse report
			// errors the same way.
			private void error(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						back.error(e, e.getMessage());
					}
				});
			}
		});
	}
}
