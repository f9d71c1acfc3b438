/*
 * Blocking client for the SDK's JSON endpoints. Each public method picks one URL from UConstants
 * and hands a JSON string to post. post Base64-encodes the JSON through Encrypt and compresses it
 * with AppSDDataShare.compress. It then sends the body, gunzips the reply and lets
 * ResultCode.parseLoginJson fill the result. Any failure along that chain comes back as a
 * ResultCode rather than an exception, so callers branch on code alone. One OkHttpClient, held by
 * the lazily created singleton, serves all calls.
 */
package com.valnonor.sdk.util;

import android.content.Context;

import com.valnonor.sdk.domain.ChannelMessage;
import com.valnonor.sdk.domain.ResultCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步接口（在后台线程调用）：请求体为 gzip(Base64(JSON))，回复为 gzip 的 JSON，按 ResultCode 解析。
 * 网络失败时返回 code -1。
 */
public class GetDataImpl {
	/**
	 * Created on first use inside the class-locked getInstance, so concurrent first calls still
	 * share one instance.
	 */
	private static GetDataImpl instance;
	/**
	 * Shared by every request, so all of them use one connection pool.
	 */
	private final OkHttpClient client = new OkHttpClient();
	public static synchronized GetDataImpl getInstance(Context context) {
		if (instance == null) {
			instance = new GetDataImpl();
		}
		return instance;
	}

	/**
	 * The request side of the wire format. unzip undoes the compression on the reply side.
	 */
	public static byte[] compress(byte[] data) {
		return AppSDDataShare.compress(data);
	}

	/**
	 * Reads the whole gzip stream into memory and decodes it as UTF-8. Closing the GZIPInputStream
	 * also closes the given stream. A body that is not gzip throws an IOException from the
	 * constructor.
	 */
	public static String unzip(InputStream in) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(in);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = gzip.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			gzip.close();
		}
	}

	private ResultCode post(String url, String json) {
		ResultCode rc = new ResultCode();
		try {
			Lake.e(url + "\n" + json);
			// getBytes() uses the platform charset, but Base64 output is ASCII, so the compressed
			// bytes come out the same on any charset.
			RequestBody body = RequestBody.create(MediaType.parse("text/html"), compress(Encrypt.encode(json).getBytes()));
			// execute blocks until the reply arrives, so this must not run on the main thread.
			Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute();
			String result;
			try {
				result = unzip(response.body().byteStream());
			} finally {
				response.close();
			}
			Lake.e(result);
			// A reply that is not valid JSON throws here and lands in the catch, so the caller
			// sees code -1.
			rc.parseLoginJson(new JSONObject(result));
		} catch (Exception e) {
			e.printStackTrace();
			rc.code = -1;
			rc.msg = "网络异常，请稍后重试";
		}
		return rc;
	}

	/**
	 * Builds a JSONObject from alternating key and value arguments. For example, json("appid",
	 * "a1") gives {"appid":"a1"}. Keys must be Strings at even positions, and the argument count
	 * must be even. A null value leaves the key out. A JSONException, which put throws for a NaN
	 * or infinite double, stops the loop and returns the pairs added so far.
	 */
	private static JSONObject json(Object... kv) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				json.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * This method and the ones through refreshDjq take a ready JSON string and only choose the
	 * endpoint.
	 */
	public ResultCode login(String json) {
		return post(UConstants.URL_USER_LOGIN, json);
	}

	public ResultCode loginQuick(String json) {
		return post(UConstants.URL_USER_LOGIN_QUICK, json);
	}

	public ResultCode loginOut(String json) {
		return post(UConstants.URL_USER_LOGINOUT, json);
	}

	public ResultCode register(String json) {
		return post(UConstants.URL_USER_REGISTER, json);
	}

	public ResultCode mobileRegister(String json) {
		return post(UConstants.URL_USER_MOBILE_REGISTER, json);
	}

	public ResultCode UserOneKeyRegister(String json) {
		return post(UConstants.URL_USER_ONEKEY_REGISTER, json);
	}

	public ResultCode getIdentifyCode(String json) {
		return post(UConstants.URL_USER_IDENTIFYCODE, json);
	}

	/** 实名认证 */
	public ResultCode identify(String json) {
		return post(UConstants.URL_USER_IDENTIFY, json);
	}

	public ResultCode getNoticeBoard(String json) {
		return post(UConstants.URL_NOTICE_BOARD, json);
	}

	public ResultCode getNoticeBoardMsgChange(String json) {
		return post(UConstants.URL_NOTICE_BOARD_CHANGE, json);
	}

	public ResultCode refreshDjq(String json) {
		return post(UConstants.URL_USER_REFRESH_DJQ, json);
	}

	/** 支付渠道：回复 data 为 [{channelId,channelMsg,channelDes,channelExt,geetinfo}] */
	public List<ChannelMessage> getChannelMsg(String appid) {
		// The list is created up front, so every exit returns a non-null list.
		List<ChannelMessage> list = new ArrayList<ChannelMessage>();
		ResultCode rc = post(UConstants.URL_CHARGER_CHANNEL, json("appid", appid).toString());
		// Any code other than 1, including -1 from a network failure, yields an empty list.
		if (rc.code != 1) {
			return list;
		}
		try {
			// rc.data must hold a JSON array string. A parse error partway through keeps the
			// channels added before it.
			JSONArray array = new JSONArray(rc.data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// Missing fields become 0 or an empty string through optInt and optString.
				list.add(new ChannelMessage(o.optInt("channelId"), o.optString("channelMsg"), o.optString("channelDes"),
						o.optString("channelExt"), o.optString("geetinfo")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 金币支付，键与 LTOKNetPayImpl.chargeGold 相同 */
	public ResultCode chargeGold(String z, double b, String c, String d, String e, String f, String tr, String x, String h,
			String j, String k, String l, String y, String fcallbackurl, String codeinfo) {
		// b goes into the body as a JSON number, and null string arguments are left out of the
		// body.
		return post(UConstants.URL_USER_CHAGE_GOLD, json("z", z, "b", b, "c", c, "d", d, "e", e, "f", f, "tr", tr, "x", x,
				"h", h, "j", j, "k", k, "l", l, "y", y, "fcallbackurl", fcallbackurl, "codeinfo", codeinfo).toString());
	}

	public ResultCode YouYangAlipayserver(String paytype, double money, String username, String roleid, String serverid,
			String gameid, String orderid, String imei, String appid, String agentid, String productname,
			String productdesc, String fcallbackurl, String attach) {
		// The three order methods differ only in endpoint: this one, shengfutongServer and
		// WPServer all build their body with orderJson.
		return post(UConstants.URL_CHARGER_YY, orderJson(paytype, money, username, roleid, serverid, gameid, orderid, imei,
				appid, agentid, productname, productdesc, fcallbackurl, attach));
	}

	public ResultCode shengfutongServer(String paytype, double money, String username, String roleid, String serverid,
			String gameid, String orderid, String imei, String appid, String agentid, String productname,
			String productdesc, String fcallbackurl, String attach) {
		return post(UConstants.URL_CHARGER_SFT, orderJson(paytype, money, username, roleid, serverid, gameid, orderid, imei,
				appid, agentid, productname, productdesc, fcallbackurl, attach));
	}

	public ResultCode WPServer(String paytype, double money, String username, String roleid, String serverid,
			String gameid, String orderid, String imei, String appid, String agentid, String productname,
			String productdesc, String fcallbackurl, String attach) {
		return post(UConstants.URL_CHARGER_WP, orderJson(paytype, money, username, roleid, serverid, gameid, orderid, imei,
				appid, agentid, productname, productdesc, fcallbackurl, attach));
	}

	/**
	 * Each key matches its parameter name, and money is written as a JSON number. For example, 6.0
	 * appears as 6 or 6.0 depending on JSONObject's number formatting.
	 */
	private static String orderJson(String paytype, double money, String username, String roleid, String serverid,
			String gameid, String orderid, String imei, String appid, String agentid, String productname,
			String productdesc, String fcallbackurl, String attach) {
		return json("paytype", paytype, "money", money, "username", username, "roleid", roleid, "serverid", serverid,
				"gameid", gameid, "orderid", orderid, "imei", imei, "appid", appid, "agentid", agentid,
				"productname", productname, "productdesc", productdesc, "fcallbackurl", fcallbackurl, "attach", attach)
				.toString();
	}
}
