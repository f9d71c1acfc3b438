/*
 * Phone-login screen that only inflates a layout found by name through MResource. It binds no
 * child views and attaches no listeners.
 */
package com.valnonor.sdk.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.valnonor.sdk.util.MResource;

/**手机登录界面*/
public class ViewPhoneLogin extends BaseRelativeLayout{
	public ViewPhoneLogin(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public ViewPhoneLogin(Context context) {
		super(context);
		initView();
	}
	/**加载布局*/
	private void initView(){
		Context context=getContext();
		// The layout name matches the one ViewLoginT4 inflates.
		int layoutId = MResource.getIdByName(context, "layout", "valnonor_l_v_4");
		LayoutInflater.from(context).inflate(layoutId, this,true);
	}
}
