/*
 * Minimal login panel that inflates its layout by name and exposes two buttons. Until
 * setStartLogic is called, the main login button has this class as its listener and an empty
 * onClick, so a tap does nothing. setStartLogic then replaces that listener. setOtherListener
 * wires the second button.
 */
package com.valnonor.sdk.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.valnonor.sdk.util.MResource;

/**样式4：游戏登录*/
public class ViewLoginT4 extends BaseRelativeLayout implements View.OnClickListener {
	View btn_login,btn_login_box2;
	public ViewLoginT4(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public ViewLoginT4(Context context) {
		super(context);
		initView();
	}
	/**加载布局并绑定控件*/
	private void initView(){
		Context context=getContext();
		int layoutId = MResource.getIdByName(context, "layout", "valnonor_l_v_4");
		LayoutInflater.from(context).inflate(layoutId, this,true);
		btn_login_box2=findViewByName("btn_login_box2");
		btn_login=findViewByName("btn_login");
		// This default listener stays in place until setStartLogic swaps in the host's.
		btn_login.setOnClickListener(this);
	}
	public void setOtherListener(OnClickListener startLogic){
		this.btn_login_box2.setOnClickListener(startLogic);
	}
	public void setStartLogic(OnClickListener startLogic){
		this.btn_login.setOnClickListener(startLogic);
	}
	@Override
	public void onClick(View v) {
	}
}
