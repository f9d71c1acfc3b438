/*
 * Fills public fields from a server JSONObject using org.json's opt getters, so a missing key
 * gives code 0 and an empty string, not an exception.
 */
package com.valnonor.sdk.domain;

import org.json.JSONObject;

/**
 * 服务器返回结果，键名即字段名；缺少的键取默认值
 */
public class ResultCode {
	public int code;
	public String msg;
	public String data;
	public String username;
	public String password;
	public String userid;
	public String severid;
	public String sess;
	/** {"ttb":..,"djq":..,"gold":..} 的 JSON 文本 */
	public String balances;

	/**
	 * Reads code, msg and data through the shared parser first, then the login fields.
	 */
	public void parseLoginJson(JSONObject json) {
		parseAlipayJson(json);
		username = json.optString("username");
		password = json.optString("password");
		userid = json.optString("userid");
		severid = json.optString("severid");
		sess = json.optString("sess");
		balances = json.optString("balances");
	}

	public void parseAlipayJson(JSONObject json) {
		code = json.optInt("code");
		msg = json.optString("msg");
		data = json.optString("data");
	}

	/**
	 * Parses only code, msg and data, the same as parseAlipayJson.
	 */
	public void parseTTBJson(JSONObject json) {
		parseAlipayJson(json);
	}
}
