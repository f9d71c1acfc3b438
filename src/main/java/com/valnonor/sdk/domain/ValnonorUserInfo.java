/*
 * Carries one user's fields and turns them into request JSON for login, registration, verification
 * code, device-only registration and logout. All builders but buildIdentifyJson start from base.
 * base adds the device type, the game and app ids from ValnonorSDKAppService, the given imei and
 * the device fields of ValnonorSDKAppService.dm. Each builder then adds its own keys.
 */
package com.valnonor.sdk.domain;

import android.content.Context;
import android.text.TextUtils;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.LTImeiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息，及各接口所发的 JSON（单字母键与 LTOKNetBImpl.loginWithSms 一致）
 */
public class ValnonorUserInfo {
	public String username;
	public String password;
	public String userid;
	public String trumpetusername;
	public String imeil;
	public String deviceinfo;
	public String agent;
	public String phone;
	public String identifycode;
	public String codeinfo;
	/** 设备类型：1 安卓 */
	public int device = 1;

	/** 登录 */
	public JSONObject buildJson(Context context) {
		// Uses imeil when it is set, otherwise calls LTImeiUtil.fx(context).getImeiL().
		JSONObject json = base(TextUtils.isEmpty(imeil) ? LTImeiUtil.fx(context).getImeiL() : imeil);
		put(json, "z", username);
		put(json, "b", password);
		put(json, "sid", ValnonorSDKAppService.serverid);
		// tr is added only for a non-empty trumpetusername, so a login without one sends no tr
		// key.
		if (!TextUtils.isEmpty(trumpetusername)) {
			put(json, "tr", trumpetusername);
		}
		return json;
	}

	/** 注册（普通、手机） */
	public JSONObject buildRegisterJson() {
		JSONObject json = base(imeil);
		put(json, "z", username);
		put(json, "b", password);
		put(json, "phone", phone);
		put(json, "identifycode", identifycode);
		put(json, "codeinfo", codeinfo);
		return json;
	}

	/** 获取验证码：b 手机号，z 应用 */
	public JSONObject buildIdentifyJson() {
		// Built from scratch rather than from base, so none of the device keys are sent.
		JSONObject json = new JSONObject();
		put(json, "b", phone);
		put(json, "z", ValnonorSDKAppService.appid);
		return json;
	}

	/** 一键注册：只有设备信息 */
	public JSONObject deviceInfoToJson() {
		return base(imeil);
	}

	/** 退出登录 */
	public JSONObject outInfoToJson() {
		JSONObject json = base(imeil);
		put(json, "z", username);
		put(json, "userid", userid);
		return json;
	}

	private JSONObject base(String imei) {
		JSONObject json = new JSONObject();
		// device is sent as text: the default 1 becomes "1".
		put(json, "c", "" + device);
		put(json, "d", ValnonorSDKAppService.gameid);
		put(json, "e", imei);
		put(json, "f", agent);
		put(json, "x", ValnonorSDKAppService.appid);
		put(json, "h", deviceinfo);
		DeviceMsg dm = ValnonorSDKAppService.dm;
		// Before init has set dm, the keys o to s are left out.
		if (dm != null) {
			put(json, "o", dm.dpi);
			put(json, "p", dm.devicename);
			put(json, "q", dm.net_type);
			put(json, "r", dm.ProvidersName);
			put(json, "s", dm.deviceinfo);
		}
		return json;
	}

	/**
	 * On Android, JSONObject.put with a null value removes the key, so null fields are left out
	 * rather than sent as null. A JSONException is printed and that key is skipped.
	 */
	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
