/*
 * Shows the order-search page by passing UConstants.URL_ORDER_SEARCH to ChargeMenuWebView and
 * exposes its setBack through setBackOnlist.
 */
package com.valnonor.sdk.view;

import android.content.Context;
import android.view.View;

import com.valnonor.sdk.util.UConstants;

/**
 * 充值记录
 */
public class OrderSearchView extends ChargeMenuWebView {

	public OrderSearchView(Context context) {
		super(context, UConstants.URL_ORDER_SEARCH);
	}

	public void setBackOnlist(View.OnClickListener listener) {
		setBack(listener);
	}
}
