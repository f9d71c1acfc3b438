/*
 * Runs a username and password registration panel that needs a human verification step before each
 * submit. The submit button either starts verification through the attached ViewGeet or, once
 * onGeetSuccess has stored a non-empty codeinfo and set checkRobotOver, runs registStart.
 * registStart validates the fields, copies them and codeinfo into userinfo, clears the flag and
 * sends RegisterAsyTask behind a progress dialog. setViewGeet must be called before the first
 * submit click, since verification goes through that view.
 */
package com.valnonor.sdk.view.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.LTDataTrack;
import com.valnonor.sdk.util.LTImeiUtil;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.MResource;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ViewRegisterT2  extends BaseRelativeLayout {
	View btnFxOhter;
	EditText et_username,et_pwd;
	ViewGroup rl_retext;
	ImageView iv_agree; 
	View tv_user_aggrement;
	View btn_game_in;
	View yijian_qiehuan;
	ViewGeet viewGeet;
	private ValnonorUserInfo userinfo;
	private ViewDelegateOnOverRegister overRegisterDelegate;
	/**
	 * Set only by onGeetSuccess and cleared by registStart and every setVisibility call.
	 */
	private Boolean checkRobotOver=false ;
	private String codeinfo="";
	public ViewRegisterT2(Context context) {
		super(context);
		initView();
	} 

	public ViewRegisterT2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		Context context = getContext();
		int layout=MResource.getIdByName(context, "layout",
				"valnonor_register_2_pat2");
		LayoutInflater.from(context).inflate(layout, this, true);
		btnFxOhter=findViewByName("btnFxOhter");
		rl_retext=findViewByName( "rl_retext" );
		iv_agree=findViewByName( "iv_agree" ); 
		tv_user_aggrement=findViewByName("tv_user_aggrement");
		btn_game_in=findViewByName("btn_game_in");
		yijian_qiehuan=findViewByName("yijian_qiehuan");
		et_username=findViewByName("et_username");
		et_pwd=findViewByName("et_pwd");
		btn_game_in.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Three outcomes: verified with a code registers, verified with an empty code
				// warns and re-verifies, and unverified starts verification.
				if(checkRobotOver) {
					if (TextUtils.isEmpty(codeinfo)) {
						Toast.makeText(getContext(), "验证已过期，重新验证", Toast.LENGTH_SHORT).show();
						checkRobot();
					} else {
						registStart();
					}
				}else{
					checkRobot();
				}
			}
		});
		initData();
	}
	private void checkRobot() {
		viewGeet.checkRobot();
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
	/**
	 * Both username and password must be 6 to 12 characters with no character in the CJK range,
	 * e.g. "user1" (5) is rejected and "user12" passes.
	 */
	public void registStart() {
		String username = et_username.getText().toString().trim();
		String password = et_pwd.getText().toString().trim();

		Pattern p=Pattern.compile("[\u4e00-\u9fa5]");//汉字
		if (TextUtils.isEmpty(username)) {
			toast( "请输入账号" );
			return;
		}
		if (TextUtils.isEmpty(password)) {
			toast( "请输入密码"  );
			return;
		}
		if(username.length()<6 || username.length()>12 || p.matcher(username).find() ){
			toast("账号只能由6到12位英文或数字组成");
			return;
		}
		if(password.length()<6 ||password.length()>12 || p.matcher(password).find() ){
			toast( "密码只能由6到12位英文或数字组成");
			return;
		}
		if(this.userinfo==null){
			initData();
		}
		userinfo.username=username;
		userinfo.password=password;
		userinfo.codeinfo=codeinfo;
		// Cleared before the request runs, so the next click needs a new verification whether or
		// not this registration succeeds.
		checkRobotOver = false;
		DialogUtil.showDialog(getContext(), "正在注册帐号...");
		new RegisterAsyTask().execute();
	}
	private void toast(String msg){
		Toast.makeText(getContext(), msg,Toast.LENGTH_SHORT).show();

	}
	private void initData(){
		userinfo=new ValnonorUserInfo();
		userinfo.imeil= LTImeiUtil.fx(getContext()).getImeiL();
		userinfo.deviceinfo=ValnonorSDKAppService.dm.deviceinfo;
		userinfo.agent = ValnonorSDKAppService.agentid;
	}
	
	private class RegisterAsyTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		protected ResultCode doInBackground(Void... params) {
			JSONObject msg= userinfo.buildRegisterJson();
			return GetDataImpl.getInstance(getContext()).register(
					msg.toString());
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			// The tracking event fires for every result, including null and failures.
			LTDataTrack.P27Z3("用户名注册");
			try{
				DialogUtil.dismissDialog();
			}catch(Exception e){
				e.printStackTrace();
			}
			String msg = "";
			if (result != null) {
				if (result.code == 1) {
					String username = result.username;
					String password = result.password;
					if (overRegisterDelegate != null) {
						overRegisterDelegate.onOverRregister(null, username,
								password);
					}
				

				} else {
					// Failure codes show the server message, or a fixed text when it is null.
					msg = result.msg != null ? result.msg : "参数错误";
					Toast.makeText(getContext(), msg,Toast.LENGTH_SHORT).show();
				}			
			}else{
				msg = result != null ? result.msg : "服务器内部错误，请您联系客服";
				Toast.makeText(getContext(), msg,Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Stores the verification result and marks the panel ready, so the next submit click goes to
	 * registStart.
	 */
	public void onGeetSuccess(String codeinfo){
		this.codeinfo=codeinfo;
		checkRobotOver=true;
		Lake.e("codeinfo:\n"+this.codeinfo);
	}

	public void setViewGeet(ViewGeet viewGeet) {
		this.viewGeet = viewGeet;
		// Hands this panel to ViewGeet as its delegate, so it must receive a non-null view.
		this.viewGeet.setDelegate(ViewRegisterT2.this);

	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Any visibility change clears the flag, so re-showing the panel requires verification
		// again; the stored codeinfo is kept.
		checkRobotOver=false;
	}
}
