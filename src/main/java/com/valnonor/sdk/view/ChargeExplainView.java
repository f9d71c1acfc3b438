/*
 * Charge explanation page. It is the shared web page view pointed at URL_CHARGE_EXPLAIN, with a
 * public setter for its back button.
 */
package com.valnonor.sdk.view;

import android.content.Context;
import android.view.View;

import com.valnonor.sdk.util.UConstants;

/**
 * 充值说明
 */
public class ChargeExplainView extends ChargeMenuWebView {

	public ChargeExplainView(Context context) {
		super(context, UConstants.URL_CHARGE_EXPLAIN);
	}

	public void setBackOnclik(View.OnClickListener listener) {
		setBack(listener);
	}
}
