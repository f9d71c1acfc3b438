/*
 * Opens the payment web page for the order number and payment type in the intent extras and
 * returns 100 when closed.
 */
package com.valnonor.sdk.ui;

import android.os.Bundle;

import com.valnonor.sdk.util.UConstants;

/**
 * 微派支付页：按订单号和支付方式（extra OrderNo、type）打开支付网页
 */
public class WPayAliWebActivity extends PayWebActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resultCode = 100;
		// Both extras are appended without encoding, and a missing extra appears in the URL as
		// "null".
		webView.loadUrl(UConstants.url_wpPayPage + "?orderno=" + getIntent().getStringExtra("OrderNo")
				+ "&type=" + getIntent().getStringExtra("type"));
	}
}
