/*
 * Signs the order with MD5 and opens the payment web page, returning 500 when closed.
 */
package com.valnonor.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.UConstants;

/**
 * 盛付通微信H5支付页：用订单和商户信息签名后打开支付网页，关闭时返回 500
 */
public class XQTWebPayActivity extends PayWebActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resultCode = 500;
		Intent it = getIntent();
		String customerid = it.getStringExtra("customerid");
		String orderNo = it.getStringExtra("OrderNo");
		String amount = it.getStringExtra("OrderAmount");
		// 签名：customerid、orderno、amount 加商户密钥
		String sign = Md5Util.md5("customerid=" + customerid + "&orderno=" + orderNo + "&amount=" + amount
				+ "&key=" + it.getStringExtra("MD5Key"));
		// Only productname, noticeurl and backurl are encoded; customerid, orderno and amount are
		// appended as they are, matching the values that were signed.
		webView.loadUrl(UConstants.url_sftPayPage + "?customerid=" + customerid + "&orderno=" + orderNo
				+ "&amount=" + amount + "&productname=" + Uri.encode(it.getStringExtra("ProductName"))
				+ "&noticeurl=" + Uri.encode(it.getStringExtra("noticeurl"))
				+ "&backurl=" + Uri.encode(it.getStringExtra("backurl")) + "&sign=" + sign);
	}
}
