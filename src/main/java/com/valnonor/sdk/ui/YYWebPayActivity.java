/*
 * Loads the payment URL given in the url extra and returns 600 when closed, which ChargeActivity
 * answers by showing the payment-complete page.
 */
package com.valnonor.sdk.ui;

import android.os.Bundle;

/**
 * 友洋支付页：打开服务端给的支付地址（extra url），关闭时返回 600
 */
public class YYWebPayActivity extends PayWebActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resultCode = 600;
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
