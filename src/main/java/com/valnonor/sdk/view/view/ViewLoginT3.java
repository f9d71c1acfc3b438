/*
 * Quick login for a known account: the name shows in a TextView and only a password is typed. The
 * login button first checks that the password length is between 6 and 12. If a session id is
 * stored, it posts the password and session id to the first-password endpoint. Success, failure
 * and a missing session all end in overSetPassword, which hands the name and password to the login
 * delegate. Whether the server accepted the password therefore never blocks the login call.
 */
package com.valnonor.sdk.view.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.AppDataShared;
import com.valnonor.sdk.util.LTDataTrack;
import com.valnonor.sdk.util.LTOKNet;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.OkHttpClientManager;
import com.valnonor.sdk.util.UConstants;

import java.text.ParseException;
import java.util.LinkedHashMap;

import okhttp3.Request;

public class ViewLoginT3 extends BaseRelativeLayout {
	View btn_quick_login_other,btn_login_qucik,btn_quick_forgetpassword,btn_login;
	TextView tv_quick_login_name;
	EditText et_quick_login_pass;
	private ViewDelegateOnLoginClick loginListener;
	/**
	 * Kept only so setOtherListener can attach it to the other-login button.
	 */
	private OnClickListener otherListener;

	/**
	 * This reads btn_quick_login_other, which initView binds during construction, so any call
	 * after the constructor finds the button in place.
	 */
	public void setOtherListener(OnClickListener otherListener) {
		this.otherListener = otherListener;
		btn_quick_login_other.setOnClickListener(this.otherListener);
	}
	public ViewLoginT3(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public ViewLoginT3(Context context) {
		super(context);
		initView();
	}
	/**加载布局并绑定控件*/
	private void initView(){
		Context context=getContext();
		int layoutId = MResource.getIdByName(context, "layout", "valnonor_l_v_3");
		LayoutInflater.from(context).inflate(layoutId, this,true);
		btn_quick_login_other=findViewByName("btn_quick_login_other");
		btn_login_qucik=findViewByName("btn_login_qucik");
		tv_quick_login_name=findViewByName("tv_quick_login_name");
		et_quick_login_pass=findViewByName("et_quick_login_pass");
		btn_login=findViewByName("btn_login");
		btn_quick_forgetpassword=findViewByName("btn_quick_forgetpassword");
		btn_login.setOnClickListener(loginOnClick);
	}
	private OnClickListener loginOnClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			toPassAndLogin();
		}
	};

	private void toPassAndLogin() {
		LTDataTrack.P27Z6("F安全登录");
		String pass=getLoginPass();
		// Length is measured after trimming and both bounds are inclusive: "abcde" (5) is
		// rejected, while "abcdef" (6) and a 12-character password pass.
		if(TextUtils.isEmpty(pass) ||pass.length()<6|| pass.length()>12){
			Toast.makeText(getContext(), "密码长度要在6到12位之间", Toast.LENGTH_SHORT).show();
			return ;
		}else{
			String bysessionid=AppDataShared.fx(getContext()).loadSessionid();
			// Without a stored session id there is nothing to attach the password to, so the
			// network step is skipped and login goes ahead directly.
			if (TextUtils.isEmpty(bysessionid)) {
				Lake.e("sessionidBY："+bysessionid);
				overSetPassword();
				return;
			}
			Lake.e("sessionidBY：***");
			String setfirstpasswdApi = UConstants.setfirstpasswd;
			// LinkedHashMap keeps the insertion order, so passwd is sent before sessionid.
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("passwd",pass);
			params.put("sessionid",bysessionid);
			LTOKNet.postM(setfirstpasswdApi,params , new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, final Exception e) {
					Lake.e("setfirstpasswd err res\n"+e.getMessage());
					// Errors are only logged, and login proceeds exactly as on success.
					overSetPassword();
				}
				@Override
				public void onResponse(final String response) throws ParseException {
					Lake.e("setfirstpasswd sus res\n"+response);
					overSetPassword();
				}
			});
		}
	}
	/**
	 * The password was already checked by toPassAndLogin, so only the name is checked here.
	 */
	private void overSetPassword() {
		Lake.e("overSetPassword："+"");
		String name=getLoginName();
		String pass=getLoginPass();
		if(TextUtils.isEmpty(name)){
			Toast.makeText(getContext(), "填用户名呀！！", Toast.LENGTH_LONG).show();
		}else {
			if(loginListener!=null){
				// The whole panel is passed as the view argument, not the tapped button.
				loginListener.onLogin(this,name, pass);
			}
		}
	}
	public void setLoginClick(ViewDelegateOnLoginClick loginListener){
		this.loginListener=loginListener;
	}
	public void setQuickLoginClick(OnClickListener loginListener){
		this.btn_login_qucik.setOnClickListener(loginListener);
	}
	public void setLoginInfo(String name){
		tv_quick_login_name.setText(name);
	}
	public String getLoginName(){
		return tv_quick_login_name.getText().toString().trim();
	}
	public String getLoginPass(){
		return et_quick_login_pass.getText().toString().trim();
	}
	public void setForgetClick(OnClickListener forgetClickListener) {
		this.btn_quick_forgetpassword.setOnClickListener(forgetClickListener);
	}
}
