/*
 * Runs a phone-number registration panel that requests an SMS code and then submits phone, code
 * and password. The send-code listener checks the SMS permission flag and an 11-character phone,
 * fills the shared userinfo and starts GetIdentifyCodeTask, which on success turns the send-code
 * button into a 60-second countdown. The submit button runs registStart, which validates the
 * fields, copies them into the same userinfo and starts MobileRegisterAsyTask behind a progress
 * dialog. On result code 1 the returned credentials go to the registered delegate; any other
 * result is shown as a toast.
 */
package com.valnonor.sdk.view.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.CountDownTimerUtils;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.LTDataTrack;
import com.valnonor.sdk.util.LTImeiUtil;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.MResource;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ViewRegisterT1 extends BaseRelativeLayout {

	EditText et_username, et_normal_account, et_pwd;
	ViewGroup rl_retext;
	ImageView iv_agree;
	View tv_user_aggrement;
	private ValnonorUserInfo userinfo;
	View btn_game_in;
	View yijian_qiehuan;
	View btnFxOhter;
	Button btn_get_identifycode;
	private ViewDelegateOnOverRegister overRegisterDelegate;
	public ViewRegisterT1(Context context) {
		super(context);
		initView();
	}

	public ViewRegisterT1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		Context context = getContext();
		int layout=MResource.getIdByName(context, "layout",
				"valnonor_register_2_pat1");
		LayoutInflater.from(context).inflate(layout, this, true);
		et_username=findViewByName( "et_username");
		et_normal_account=findViewByName("et_normal_account");
        btn_get_identifycode=findViewByName("btn_get_identifycode");
		et_pwd=findViewByName( "et_pwd" );
		rl_retext=findViewByName( "rl_retext" );
		iv_agree=findViewByName( "iv_agree" );
		tv_user_aggrement= findViewByName("tv_user_aggrement");
		btn_game_in=findViewByName("btn_game_in");
		yijian_qiehuan= findViewByName("yijian_qiehuan");
		btnFxOhter=findViewByName("btnFxOhter");
		// The static flag is read once at construction, so changing it later does not show or hide
		// the alternate button.
		if(ValnonorSDKManager.customregister==true){
			btnFxOhter.setVisibility(VISIBLE);
		}else {
			btnFxOhter.setVisibility(GONE);
		}
		btn_game_in.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                registStart();
            }
        });
		// The listener field's initializer has already run when the constructor body calls
		// initView, so the reference passed here is non-null.
		btn_get_identifycode.setOnClickListener(smsCodeClick);
		initData();
	}

	public void setOtherClick(OnClickListener listener) {
		btnFxOhter.setOnClickListener(listener);
	}

	public void setUserAggrmentClick(OnClickListener listener) {
		this.tv_user_aggrement.setOnClickListener(listener);
	}
	public void setOnOverRegistDelegate(ViewDelegateOnOverRegister delegate) {
		this.overRegisterDelegate = delegate;
	}
	
	private View.OnClickListener smsCodeClick=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The permission check comes first, so without the flag no length check or request
			// happens.
			if (!ValnonorSDKAppService.sms_flag) {
				Toast.makeText(getContext(),"您未授权接收短信权限，可能接收不到信息！",Toast.LENGTH_SHORT ).show();
				return;
			}
			if (userinfo == null) {
				initData();
			}
			// Only the untrimmed length is checked, so any 11 characters pass; that text becomes
			// both the username and the phone sent with the code request.
			if (et_username.getText() != null&& et_username.getText().toString().length() == 11) {
				userinfo.username = et_username.getText().toString();
				userinfo.phone = et_username.getText().toString();
				Lake.e("GetIdentifyCodeTask \n" + userinfo.buildIdentifyJson().toString());

				// The task reads userinfo on a worker thread, so the fields must be set before
				// this call.
				new GetIdentifyCodeTask().execute();
			} else {
				Toast.makeText(getContext(),"手机号码为空或者非11位数字号码",Toast.LENGTH_SHORT ).show();
			}
		}
	};
	/**
	 * Builds a fresh ValnonorUserInfo with only the device and agent fields, so any username,
	 * password or code stored earlier is dropped.
	 */
	private void initData() {
		userinfo = new ValnonorUserInfo();
		userinfo.imeil=LTImeiUtil.fx(getContext()).getImeiL();
		userinfo.deviceinfo=ValnonorSDKAppService.dm.deviceinfo;
		userinfo.agent = ValnonorSDKAppService.agentid;
	}
	/**
	 * Checks run in order phone, code, password, and the first empty one stops with its toast, so
	 * only one problem is reported per click.
	 */
	private void registStart() {
		String username = et_username.getText().toString().trim();
		String password = et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(getContext(),"请输入手机号",Toast.LENGTH_SHORT ).show();
			return;
		}
		if (TextUtils.isEmpty(et_normal_account.getText().toString().trim())) {
			Toast.makeText(getContext(),"请输入验证码",Toast.LENGTH_SHORT ).show();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(getContext(),"请输入密码",Toast.LENGTH_SHORT ).show();
			return;
		}
		// The pattern matches only characters in that CJK range; letters, digits and other symbols
		// pass as long as the length fits, e.g. "abc12" fails on length 5 and "abc123" passes.
		Pattern p=Pattern.compile("[\u4e00-\u9fa5]");//汉字
		if(password.length()<6 ||password.length()>12 || p.matcher(password).find() ){
			Toast.makeText(getContext(),"密码只能由6到12位英文或数字组成",Toast.LENGTH_SHORT ).show();
			return;
		}
		// Guards against userinfo being null, so it always carries device and agent fields before
		// credentials are added.
		if(userinfo==null){
			initData();
		}
		userinfo.username=username;
		userinfo.password=password;
		userinfo.identifycode = et_normal_account.getText().toString().trim();
		// The dialog stays up until onPostExecute dismisses it.
		DialogUtil.showDialog(getContext(), "正在注册帐号...");
		new MobileRegisterAsyTask().execute();


	}
	private class MobileRegisterAsyTask extends
			AsyncTask<Void, Void, ResultCode> {

		@Override
		protected ResultCode doInBackground(Void... params) {
			JSONObject msg = userinfo.buildRegisterJson();
			return GetDataImpl.getInstance(getContext()).mobileRegister(
					msg.toString());
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			
			// A failure while dismissing is only printed, so the result is still handled.
			try{
				DialogUtil.dismissDialog();
			}catch(Exception e){
				e.printStackTrace();
			}
			String msg = "";
			if (result != null) {
				// Code -7 is not 1, so after this toast the else branch below also shows
				// result.msg.
				if(result.code == -7){
					Toast.makeText(getContext(),"此手机号已经注册过!",Toast.LENGTH_SHORT ).show();
				}
				// The delegate receives the username and password from the server response, not
				// the typed values, with null as its first argument.
				if (result.code == 1) {
					String username = result.username;
					String password = result.password;
					if (overRegisterDelegate != null) {
						overRegisterDelegate.onOverRregister(null, username,
								password);
					}
				}else{
					Toast.makeText(getContext(), result.msg,Toast.LENGTH_SHORT).show();
				}
			}else{
				msg = result != null ? result.msg : "服务器内部错误，请您联系客服";
				Toast.makeText(getContext(), msg,Toast.LENGTH_SHORT).show();
			}

		}
	}
	
	private class GetIdentifyCodeTask extends
	AsyncTask<Void, Void, ResultCode> {
		
		@Override
		protected ResultCode doInBackground(Void... params) {
			JSONObject msg = userinfo.buildIdentifyJson();
			
			return GetDataImpl.getInstance(getContext())
					.getIdentifyCode(msg.toString());
					
		}
		
		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			
			// Only code 1 starts the countdown: 60000 ms in 1000 ms ticks on the send-code button,
			// with a tracking event recorded.
			if (result != null && result.code == 1) {
				LTDataTrack.P27Z2("手机注册");
				CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(getContext(), btn_get_identifycode,
						60000L, 1000L);
				mCountDownTimerUtils.start();
				Toast.makeText(getContext(), "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
			} else {
				// A null result or missing message falls back to a fixed text.
				Toast.makeText(getContext(),result != null && result.msg != null ? result.msg : "参数错误",Toast.LENGTH_SHORT ).show();
			}
		}
	}
	
}
