/*
 * Second login panel that inflates its layout by name and binds four buttons. The host wires three
 * of them: the other-login, quick-login and register buttons. Each setter replaces that button's
 * single click listener. btn_login_alione_box2 is bound but gets no listener in this class.
 */
package com.valnonor.sdk.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.valnonor.sdk.util.MResource;

public class ViewLoginT2 extends BaseRelativeLayout {
	View btn_login_alione_box2,btn_login_box2,btn_login_qucik,btn_register;
	public ViewLoginT2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public ViewLoginT2(Context context) {
		super(context);
		initView();
	}
	/**加载布局并绑定控件*/
	private void initView(){
		Context context=getContext();
		int layoutId = MResource.getIdByName(context, "layout", "valnonor_l_v_2");
		LayoutInflater.from(context).inflate(layoutId, this,true);
		btn_login_box2=findViewByName("btn_login_box2");
		btn_login_alione_box2=findViewByName("btn_login_alione_box2");
		btn_login_qucik=findViewByName("btn_login_qucik");
		btn_register=findViewByName("btn_register");
	}
	public void setOtherListener(OnClickListener loginListener){
		this.btn_login_box2.setOnClickListener(loginListener);
	}
	public void setQuickLoginClick(OnClickListener loginListener){
		this.btn_login_qucik.setOnClickListener(loginListener);
	}
	public void setRegisterClick(OnClickListener loginListener){
		this.btn_register.setOnClickListener(loginListener);
	}
}
