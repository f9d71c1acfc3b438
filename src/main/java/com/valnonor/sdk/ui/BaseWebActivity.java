/*
 * Shows one URL in a WebView. startSelf builds an Intent carrying the URL under the "openurl"
 * extra, and onCreate reads and loads it. Both the close button and the back view finish the
 * activity, and the back key steps back through page history before leaving.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valnonor.sdk.util.MResourceExt;
import com.valnonor.sdk.util.RT;
import com.valnonor.sdk.view.webviews.WebTools;

public class BaseWebActivity extends Activity {
	private static final String ACKey_url = "openurl";


	/**
	 * Only builds the Intent; the caller still has to start it.
	 */
	public static Intent startSelf(Context context, String url){
		Intent it = new Intent(context, BaseWebActivity.class);
		it.putExtra(ACKey_url, url);
		return it;
	}

	private String url;
	private WebTools webTools;
	private WebView contentWebView;
	private ImageView iv_close;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResourceExt.layout(this, "valnonor_activity_baseweb"));


		// Null if the activity was started without the "openurl" extra.
		url = getIntent().getStringExtra(ACKey_url);


		iv_close = (ImageView) findViewById(MResourceExt.id(this, RT.id.btnClose));
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(MResourceExt.id(this, "tv_back")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		contentWebView = (WebView) findViewById(MResourceExt.id(this, RT.id.contentWebView));
		webTools = new WebTools(this, contentWebView);

		contentWebView.loadUrl(url);

	}

	@Override
	protected void onDestroy() {
		// Releases the WebTools helper before the activity is torn down.
		webTools.onDestory();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes back in page history while there is any; otherwise default handling
		// applies, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (contentWebView.canGoBack()) {
				contentWebView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
