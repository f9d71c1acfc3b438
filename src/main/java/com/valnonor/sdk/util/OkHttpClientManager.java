/*
 * Holds a single OkHttpClient and exposes static methods, each delegating to a private method on
 * the lazily created instance. POST requests use one of two bodies. One is a form built from Param
 * pairs (buildPostRequest). The other is the parameter map as JSON, run through Encrypt.encode and
 * GetDataImpl.compress (buildPostRequestM). Async calls go through deliveryResult or
 * deliveryZipResult, which read the body on OkHttp's thread, parse it per the callback's mType,
 * and post success or error to the main thread through mDelivery. The synchronous get and post
 * variants return on the calling thread.
 */
package com.valnonor.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//类的说明:加密解压之后的网络数据供给接口
public class OkHttpClientManager {

	/**
	 * 封装好的键值对
	 * 
	 */
	public static class Param {
		public Param() {
		}

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}

		/**
		 * Package-private so buildPostRequest reads them directly; a null value drops the pair
		 * from the form.
		 */
		String key;
		String value;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	// 网络请求结果
	public static abstract class ResultCallback<T> {
		/**
		 * Resolved at construction from the anonymous subclass. String.class receives the raw
		 * body, and any other type is parsed with Gson.
		 */
		Type mType;

		public ResultCallback() {
			mType = getSuperclassTypeParameter(getClass());
		}

		static Type getSuperclassTypeParameter(Class<?> subclass) {
			Type superclass = subclass.getGenericSuperclass();
			if (superclass instanceof Class) {
				// Thrown for a callback such as new ResultCallback(){...} with no type argument.
				throw new RuntimeException("Missing type parameter.");
			}
			ParameterizedType parameterized = (ParameterizedType) superclass;
			return $Gson$Types.canonicalize(parameterized
					.getActualTypeArguments()[0]);
		}

		/**
		 * A ParseException thrown here is caught and printed in sendSuccessResultCallback; it does
		 * not reach onError.
		 */
		public abstract void onResponse(T response) throws ParseException;

		public abstract void onError(Request request, Exception e);
	}

	private static final String TAG = "requestUrl=";
	private static final String SESSION_KEY = "Set-Cookie";
	private static final String mSessionKey = "JSESSIONID";

	private Map<String, String> mSessions = new HashMap<String, String>();

	public interface getContentLength {
		void onGetContentLength(long len);
	}

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile OkHttpClientManager mInstance;
	private OkHttpClient mOkHttpClient;
	private Handler mDelivery;
	private Gson mGson;

	private OkHttpClientManager() {
		mOkHttpClient = new OkHttpClient();
		// Bound to the main looper, so every success and error callback runs on the UI thread.
		mDelivery = new Handler(Looper.getMainLooper());
		mGson = new Gson();
	}

	public static OkHttpClientManager getInstance() {
		if (mInstance == null) {
			synchronized (OkHttpClientManager.class) {
				if (mInstance == null) {
					mInstance = new OkHttpClientManager();
				}
			}
		}
		return mInstance;
	}

	// 同步的Get请求
	private Response _get(String url) throws IOException {
		final Request request = new Request.Builder().url(url).build();
		// execute() blocks the calling thread until the response arrives.
		return mOkHttpClient.newCall(request).execute();
	}

	// 同步的Get请求，返回字符串
	private String _getAsString(String url) throws IOException {
		Response response = _get(url);
		// Reads the whole body into memory as a String.
		return response.body().string();
	}

	// 异步的get请求
	private void _getAsyn(String url, final ResultCallback callback) {
		final Request request = new Request.Builder().url(url).build();
		deliveryResult(callback, request);
	}

	private void _getAsyn(String url, final ResultCallback callback, Map<String, String> params) {
		UrlUtils.getRealUrlFromMap(url, params);

		StringBuilder sb = new StringBuilder();
		int i = 0;
		// params must be non-null, because keySet() is dereferenced directly.
		for (String key : params.keySet()) {
			if (i > 0) {
				sb.append("&");
			}
			try {
				String value = params.get(key);
				// Null or empty values are sent as "err", for example {uid:""} becomes "uid=err".
				// Values are URL-encoded as UTF-8, but keys are not encoded.
				if (TextUtils.isEmpty(value)) {
					value = "err";
				}
				sb.append(String.format("%s=%s", key,
						URLEncoder.encode(value, "utf-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			i++;
		}
		url = String.format("%s?%s", url, sb.toString());

		Lake.e("requestUrl:\n" + url);
		final Request request = new Request.Builder().url(url).build();
		deliveryResult(callback, request);
	}

	private Request buildPostRequest(String url) {
		// An empty form body, so OkHttp sends this as a POST.
		return buildPostRequest(url, new Param[0]);
	}

	// 同步的Post请求
	private Response _post(String url, Param... params) throws IOException {
		// Lake.i logs even when LTCus.isFabu is set, so this URL is always printed; _postAsString
		// logs it again before calling here.
		Lake.i(UrlUtils.getRealUrlFromArray(url, params));
		Request request = buildPostRequest(url, params);
		return mOkHttpClient.newCall(request).execute();
	}

	private String _postAsString(String url, Param... params) throws IOException {
		Lake.i(UrlUtils.getRealUrlFromArray(url, params));
		Response response = _post(url, params);
		return response.body().string();
	}

	// 异步的Post请求
	private void _postAsyn(String url, final ResultCallback callback, OkHttpClientManager.Param... params) {
		Lake.i(UrlUtils.getRealUrlFromArray(url, params));
		Request request = buildPostRequest(url, params);
		deliveryResult(callback, request);
	}

	private void _postAsyn(String url, final ResultCallback callback) {
		Request request = buildPostRequest(url);
		deliveryResult(callback, request);
	}

	private void _postAsyn(String url, final ResultCallback callback, Map<String, String> params) {
		// The joined URL is only logged. The parameters travel as form fields in the body, not in
		// the query.
		String fullUrl = UrlUtils.getRealUrlFromMap(url, params);
		Lake.e(fullUrl);
		Param[] paramsArr = map2Params(params);
		Request request = buildPostRequest(url, paramsArr);
		deliveryResult(callback, request);
	}

	private void _postAsynM(String url, final ResultCallback callback, Map<String, String> params) {
		String fullUrl = UrlUtils.getRealUrlFromMap(url, params);
		Lake.e(fullUrl);
		Gson gson = new Gson();
		// Parameters are serialized to JSON and passed through Encrypt.encode. buildPostRequestM
		// then compresses the result, and deliveryZipResult unzips the reply.
		String encode = Encrypt.encode(gson.toJson(params));
		Request request = buildPostRequestM(url, encode);
		deliveryZipResult(callback, request);
	}

	private void _postAsynMR(String url, final ResultCallback callback, Map<String, String> params) {
		Gson gson = new Gson();
		String encode = Encrypt.encode(gson.toJson(params));
		Request request = buildPostRequestM(url, encode);
		// Sends the same encoded, compressed body as _postAsynM, but reads the reply as plain text
		// through deliveryResult.
		deliveryResult(callback, request);
	}

	private void _postAsyn(String url, final ResultCallback callback, Map<String, String> params,
                           Map<String, List<String>> paramsList) {
		// List values are expanded into indexed keys by map2Params.
		Param[] paramsArr = map2Params(params, paramsList);
		Request request = buildPostRequest(url, paramsArr);
		deliveryResult(callback, request);
	}

	public static void getAsyn(String url, ResultCallback callback) {
		getInstance()._getAsyn(url, callback);
	}

	public static String getAsString(String url) throws IOException {
		return getInstance()._getAsString(url);
	}

	public static void getAsyn(String url, ResultCallback callback, Map params) {
		getInstance()._getAsyn(url, callback, params);
	}

	public static Response post(String url, Param... params) throws IOException {
		return getInstance()._post(url, params);
	}

	public static String postAsString(String url, Param... params) throws IOException {
		return getInstance()._postAsString(url, params);
	}

	public static void postAsyn(String url, final ResultCallback callback, Param... params) {
		getInstance()._postAsyn(url, callback, params);
	}

	public static void postAsyn(String url, final ResultCallback callback) {
		getInstance()._postAsyn(url, callback);
	}

	public static void postAsyn(String url, final ResultCallback callback, Map<String, String> params) {
		getInstance()._postAsyn(url, callback, params);
	}

	public static void postAsynM(String url, final ResultCallback callback, Map<String, String> params) {
		getInstance()._postAsynM(url, callback, params);
	}

	public static void postAsynMR(String url, final ResultCallback callback, Map<String, String> params) {
		getInstance()._postAsynMR(url, callback, params);
	}

	public static void postAsyn(String url, final ResultCallback callback, Map<String, String> params,
                                Map<String, List<String>> paramsList) {
		getInstance()._postAsyn(url, callback, params, paramsList);
	}

	private String getFileName(String path) {
		int separatorIndex = path.lastIndexOf("/");
		// "a/b/c.png" gives "c.png"; a path with no "/" is returned whole.
		return (separatorIndex < 0) ? path : path.substring(separatorIndex + 1, path.length());
	}

	private void setErrorResId(final ImageView view, final int errorResId) {
		// Posted to the main thread because ImageView may only be changed on the UI thread.
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				view.setImageResource(errorResId);
			}
		});

	}

	private String guessMimeType(String path) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentTypeFor = fileNameMap.getContentTypeFor(path);
		if (contentTypeFor == null) {
			// Used when the file name has no known extension mapping.
			contentTypeFor = "application/octet-stream";
		}
		return contentTypeFor;
	}

	private Param[] validateParam(Param[] params) {
		if (params == null)
			return new Param[0];
		else
			return params;
	}

	private Param[] map2Params(Map<String, String> params, Map<String, List<String>> paramsList) {
		// If either map is null, no parameters are sent at all, not even the scalar ones.
		if (params == null || paramsList == null) {
			Lake.e("params and paramsl can't been null");
			return new Param[0];
		}
		int size = params.size();
		for (Map.Entry<String, List<String>> entry : paramsList.entrySet()) {
			// The size counts the scalar entries plus every list element, so the array is filled
			// exactly. For example, {a:"1"} plus {tags:["x","y"]} gives 3 params: a=1, tags[0]=x,
			// tags[1]=y.
			size += entry.getValue().size();
		}
		Param[] res = new Param[size];
		Set<Map.Entry<String, String>> entries = params.entrySet();
		int index = 0;
		for (Map.Entry<String, String> entry : entries) {
			res[index++] = new Param(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, List<String>> entry : paramsList.entrySet()) {
			for (int i = 0; i < entry.getValue().size(); ++i) {
				res[index++] = new Param(entry.getKey() + "[" + i + "]", entry.getValue().get(i));
			}
		}
		return res;
	}

	private Param[] map2Params(Map<String, String> params) {
		// A null map yields an empty form rather than an exception.
		if (params == null)
			return new Param[0];
		int size = params.size();
		Param[] res = new Param[size];
		Set<Map.Entry<String, String>> entries = params.entrySet();
		int index = 0;
		for (Map.Entry<String, String> entry : entries) {
			res[index++] = new Param(entry.getKey(), entry.getValue());
		}
		return res;
	}

	private void deliveryResult(final ResultCallback callback, final Request request) {
		// enqueue runs the callbacks on an OkHttp worker thread; results reach the caller only
		// through the mDelivery posts.
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				sendFailedStringCallback(request, e, callback);
			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				try {
					String result = response.body().string();
					// With a null callback the body is still consumed, but nothing is delivered.
					if (callback != null) {
						if (callback.mType == String.class) {
							sendSuccessResultCallback(result, callback);
						} else {
							// A malformed body throws JsonParseException, which is reported
							// through onError on the main thread.
							Object o = mGson.fromJson(result, callback.mType);
							sendSuccessResultCallback(o, callback);
						}
					}
				} catch (final IOException e) {
					sendFailedStringCallback(response.request(), e, callback);
				} catch (final JsonParseException e) {
					sendFailedStringCallback(response.request(), e, callback);
				}
			}
		});
	}

	private void deliveryZipResult(final ResultCallback callback, final Request request) {
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				sendFailedStringCallback(request, e, callback);
			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				try {
					// The body is decompressed before parsing. Only JsonParseException is routed
					// to onError in this handler.
					String result = GetDataImpl.unzip(response.body().byteStream());
					Lake.e("deliveryZipResult 解密结果\n" + result);
					if (callback != null) {
						if (callback.mType == String.class) {
							sendSuccessResultCallback(result, callback);
						} else {
							Object o = mGson.fromJson(result, callback.mType);
							sendSuccessResultCallback(o, callback);
						}
					}
				} catch (final JsonParseException e) {
					sendFailedStringCallback(response.request(), e, callback);
				}
			}
		});
	}

	private void sendFailedStringCallback(final Request request, final Exception e,
                                          final ResultCallback callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				// A null callback means the failure is silently dropped.
				if (callback != null)
					callback.onError(request, e);
			}
		});
	}

	private void sendSuccessResultCallback(final Object object, final ResultCallback callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					try {
						callback.onResponse(object);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void sendSuccessResultCallBack(final long len, final getContentLength callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread like the other delivery helpers.
				callback.onGetContentLength(len);
			}
		});
	}

	/**
	 * 把参数放到block里边
	 */
	private Request buildPostRequest(String url, Param[] params) {
		if (params == null) {
			// A null array is treated as empty, which yields a POST with an empty form.
			params = new Param[0];
		}
		FormBody.Builder builder = new FormBody.Builder();

		for (OkHttpClientManager.Param param : params) {
			// Params with a null value are left out entirely, whereas the GET builder sends "err"
			// for empty values.
			if (param.value != null) {
				builder.add(param.key, param.value);
			}
		}
		RequestBody formBody = builder.build();
		return new Request.Builder().url(url).post(formBody).build();
	}

	/**
	 * 把参数换成一个字符串
	 */
	private Request buildPostRequestM(String url, String str) {
		Request.Builder builder = new Request.Builder();
		// getBytes() uses the platform default charset before compression, and the compressed
		// bytes are sent with content type text/html.
		byte[] compress = GetDataImpl.compress(str.getBytes());
		RequestBody formBody = RequestBody.create(MediaType.parse("text/html"), compress);
		builder.removeHeader("Accept-Encoding");
		builder.removeHeader("User-Agent");
		builder.url(url);
		builder.post(formBody);
		return builder.build();
	}

}
