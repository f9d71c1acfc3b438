/*
 * Base for the payment fragments, holding the context, root view and three text views that
 * subclasses set and use.
 */
package com.valnonor.sdk.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

/**
 * 支付页 Fragment 基类
 */
public class BaseFragment extends Fragment {
	protected Context ctx;
	protected View contentView;
	protected TextView tv_pay, tv_price_count, tv_count_number;
}
