/*
 * Base layout that lets subclasses fetch child views by resource name, resolving the numeric id at
 * runtime through MResource.
 */
package com.valnonor.sdk.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valnonor.sdk.util.MResource;

/**
 * 支持从当前类调用findViewById方法，得到指定名字的view控件
 *
 */
public class BaseRelativeLayout extends RelativeLayout {

	public BaseRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public BaseRelativeLayout(Context context) {
		super(context);
	}
	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewByName(String name){
		int id = MResource.getIdByName(getContext(), "id", name);
		return (T)this.findViewById(id);
	}

}
