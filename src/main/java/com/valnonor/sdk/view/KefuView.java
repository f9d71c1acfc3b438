/*
 * Customer service page that loads URL_KEFU through ChargeMenuWebView, with a public hook for its
 * back button.
 */
package com.valnonor.sdk.view;

import android.content.Context;
import android.view.View;

import com.valnonor.sdk.util.UConstants;

/**
 * 联系客服
 */
public class KefuView extends ChargeMenuWebView {

	public KefuView(Context context) {
		super(context, UConstants.URL_KEFU);
	}

	public void setBackOnclik(View.OnClickListener listener) {
		setBack(listener);
	}
}
