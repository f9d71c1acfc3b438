package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnonor.sdk.util.MResourceExt;
import com.valnonor.sdk.util.RT;
import com.valnonor.sdk.view.webviews.WebTools;

/**
 * 浮窗和登录页打开的网页（extras: url, title）
 */
public class FloatWebActivity extends Activity {

	private WebTools webTools;
	private WebView contentWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResourceExt.layout(this, "valnonor_activity_baseweb"));

		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(MResourceExt.id(this, "tv_title"))).setText(title);

		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(MResourceExt.id(this, RT.id.btnClose)).setOnClickListener(close);
		findViewById(MResourceExt.id(this, RT.id.tv_back)).setOnClickListener(close);

		contentWebView = (WebView) findViewById(MResourceExt.id(this, RT.id.contentWebView));
		webTools = new WebTools(this, contentWebView);
		if (url != null) {
			contentWebView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		webTools.onDestory();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && contentWebView.canGoBack()) {
			contentWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
