/*
 * Base for the web payment screens: it loads the shared layout, sends the close button and the
 * title back button to close, and leaves loading the page to subclasses. Subclasses call
 * super.onCreate first, then set resultCode and load their URL. close hands resultCode and
 * resultData back to the caller and finishes.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.valnonor.sdk.util.MResourceExt;
import com.valnonor.sdk.view.webviews.WebTools;

/**
 * 网页支付页基类：用 valnonor_activity_baseweb 显示支付网页，关闭时带回 resultCode
 */
public abstract class PayWebActivity extends Activity {
	protected WebView webView;
	/**
	 * Defaults to 0 unless a subclass sets it; the subclasses use 100, 200, 500 and 600 so the
	 * caller can tell which page closed.
	 */
	protected int resultCode;
	/**
	 * Stays null unless a subclass fills it, as WXH5PayActivity does.
	 */
	protected Intent resultData;
	private WebTools webTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResourceExt.layout(this, "valnonor_activity_baseweb"));
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		};
		findViewById(MResourceExt.id(this, "btnClose")).setOnClickListener(close);
		findViewById(MResourceExt.id(this, "tv_back")).setOnClickListener(close);
		webView = (WebView) findViewById(MResourceExt.id(this, "contentWebView"));
		webTools = new WebTools(this, webView);
	}

	protected void close() {
		setResult(resultCode, resultData);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// BACK moves back through the web history first and closes only once no earlier page
			// is left.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				close();
			}
			// BACK is consumed in both cases, so the activity always ends through close and
			// setResult.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// WebTools is released before super.onDestroy runs.
		webTools.onDestory();
		super.onDestroy();
	}
}
