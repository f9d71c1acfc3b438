/*
 * Places a WeChat H5 order from the intent extras and loads the returned payment URL. The code and
 * msg from the reply are stored as result data, and the page closes right away unless the order
 * succeeds, so the caller gets request 200 with code and msg in every case.
 */
package com.valnonor.sdk.ui;

import android.content.Intent;
import android.os.Bundle;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.LTOKNet;
import com.valnonor.sdk.util.OkHttpClientManager;
import com.valnonor.sdk.util.UConstants;

import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信H5支付页：向服务端下单，code 1 时打开返回的支付地址；关闭时以 200 带回 code、msg
 */
public class WXH5PayActivity extends PayWebActivity {
	/**
	 * Each key is copied from the extra with the same name, and a missing extra is sent as a null
	 * value.
	 */
	private static final String[] KEYS = {"username", "productname", "payid", "serverid", "roleid",
			"productdesc", "fcallbackurl", "attach"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resultCode = 200;
		Intent it = getIntent();
		HashMap<String, String> params = new HashMap<String, String>();
		for (String k : KEYS) {
			params.put(k, it.getStringExtra(k));
		}
		// The price extra is sent as money, e.g. 6 becomes "6.0"; discount defaults to 1 and
		// cost_price to 0.
		params.put("money", String.valueOf(it.getDoubleExtra("price", 0)));
		params.put("discount", String.valueOf(it.getDoubleExtra("discount", 1)));
		params.put("cost_price", String.valueOf(it.getDoubleExtra("cost_price", 0)));
		params.put("appid", ValnonorSDKAppService.appid);
		params.put("gameid", ValnonorSDKAppService.gameid);
		params.put("agentid", ValnonorSDKAppService.agentid);
		DialogUtil.showDialog(this, "正在努力的加载...");
		LTOKNet.post(UConstants.URL_CHARGER_WXH5, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onResponse(String response) {
				DialogUtil.dismissDialog();
				int code = -1;
				String msg = "下单失败";
				String data = null;
				try {
					JSONObject obj = new JSONObject(response);
					// A missing code gives -1, and msg keeps "下单失败" unless the reply has its own.
					code = obj.optInt("code", -1);
					msg = obj.optString("msg", msg);
					data = obj.optString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Saved before branching, so whichever close follows returns it; with code 1 the
				// page stays open and closing it later still returns code 1.
				result(code, msg);
				if (code == 1) {
					webView.loadUrl(data);
				} else {
					close();
				}
			}

			@Override
			public void onError(Request request, Exception e) {
				DialogUtil.dismissDialog();
				// Network failures return code -1 and close at once.
				result(-1, "网络异常");
				close();
			}
		});
	}

	private void result(int code, String msg) {
		resultData = new Intent();
		resultData.putExtra("code", code);
		resultData.putExtra("msg", msg);
	}
}
