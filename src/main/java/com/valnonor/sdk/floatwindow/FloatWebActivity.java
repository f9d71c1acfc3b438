/*
 * Shows a web page through BaseWebActivity from the url extra, then puts the title extra in the
 * title view.
 */
package com.valnonor.sdk.floatwindow;

import android.os.Bundle;
import android.widget.TextView;

import com.valnonor.sdk.ui.BaseWebActivity;
import com.valnonor.sdk.util.MResourceExt;

/**
 * 浮窗和登录页打开的网页（extras: url, title），页面同 BaseWebActivity
 */
public class FloatWebActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Copies url to openurl before super.onCreate, so the extra is already on the intent while
		// the base class creates the page.
		getIntent().putExtra("openurl", getIntent().getStringExtra("url"));
		super.onCreate(savedInstanceState);
		((TextView) findViewById(MResourceExt.id(this, "tv_title"))).setText(getIntent().getStringExtra("title"));
	}
}
