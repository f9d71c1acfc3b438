/*
 * Base class for pages built from resource names. A subclass inflates content_view with
 * createViewByName, then finds its children with findViewByName. findViewByName needs content_view
 * to be set first, or it throws a NullPointerException.
 */
package com.valnonor.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valnonor.sdk.util.MResource;

/**
 * 页面基类：按名字加载布局、查找控件
 */
public abstract class BaseView implements View.OnClickListener {
	protected Context context;
	protected View content_view;
	protected LayoutInflater inflater;

	public BaseView(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	protected View createViewByName(String name) {
		// Inflated without a parent, so the caller attaches the view and supplies its layout
		// params.
		return inflater.inflate(MResource.getIdByName(context, "layout", name), null);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewByName(String name) {
		// Unchecked cast: asking for the wrong view type fails with ClassCastException where the
		// result is assigned.
		return (T) content_view.findViewById(MResource.getIdByName(context, "id", name));
	}

	public View getContentView() {
		return content_view;
	}
}
