/*
 * Builds a registration screen with three modes: one-key registration, where the server supplies a
 * username and the user picks a password; plain account registration; and phone registration with
 * an SMS verification code. A single onClick dispatcher validates input, fills the shared userinfo
 * object and starts an AsyncTask. Each task turns userinfo into JSON and calls GetDataImpl off the
 * UI thread. A successful registration goes on to login(), whose task stores the credentials,
 * publishes the user to ValnonorSDKAppService and ValnonorSDKManager, then finishes the activity
 * and opens TrumpetActivity, sometimes after a RegisterDialog.
 */
package com.valnonor.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.db.UserLoginInfoDao;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.TrumpetActivity;
import com.valnonor.sdk.util.AppDataShared;
import com.valnonor.sdk.util.CountDownTimerUtils;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.LTImeiUtil;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.SaveUserInfoManager;
import com.valnonor.sdk.util.UConstants;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterView extends BaseView
{
	/**
	 * Host activity, used as the Context for resources, toasts and tasks, and finished once login
	 * succeeds.
	 */
	public Activity acontext;
	/**
	 * Static, so it outlives this view; written by intoPhoneRegister and intoNormalRegister, it
	 * picks the btn_game_in branch and whether login offers the bind dialog.
	 */
	public static boolean	isMobileRegister;
	/**
	 * Set to true by both register tasks after a successful registration; nothing in this class
	 * reads it.
	 */
	public static boolean isSelfRegister;
	/**
	 * Single request object shared by every click path and read by every task's doInBackground;
	 * initData creates it with the device fields.
	 */
	private ValnonorUserInfo userinfo;
	/**
	 * Username returned by the server on a successful registration, then passed to login().
	 */
	public static String username;
	/**
	 * Password returned by the server with username; login() uses it instead of the typed one.
	 */
	public static String pwd;
	/**
	 * Static, so the dialog callbacks and TrumpetActivity get the listener of the most recently
	 * built view; loginError is called on it when login fails.
	 */
	private static OnLoginListener loginListener;
	
	//普通注册
	private EditText						et_username;
	private EditText						et_pwd;
	private TextView						tv_cut;
	private TextView						tv_user_aggrement;
	private TextView						tv_logo;
	private ImageView						iv_agree;
	private ImageView						iv_user;
	private ImageView						iv_pwdisshow;
	private ImageView						back31;
	private boolean							is_pwdshow	= false;
	private boolean							isAgree			= true;
	private Button							btn_game_in;
	private Button 							btn_get_identifycode;
	private TextView						normal_register;
	private EditText						et_nromal_account;
	private RelativeLayout					rl_username;
	/**
	 * Holds the username from one-key registration; it is still empty when the constructor copies
	 * it into et_username.
	 */
	private String 							uname = "";
	/**
	 * True while plain mode is shown; it makes btn_game_in read the account from
	 * et_nromal_account, because et_username is hidden in that mode.
	 */
	public boolean							isNormalRegister	= false;
	private static final int	INTO_NORMAL	= 0;
	private static final int	INTO_PHONE	= 1;
	/**
	 * Holds the mode the next normal_register click switches to, not the current mode; each mode
	 * method sets it to the other mode.
	 */
	public int								flag			= INTO_PHONE;
	public boolean isGoNormal=false;
	
	//一键注册
	private boolean isyijianAgree = true;
	private TextView yijian_user_aggrement;
	private ImageView yijian_agree;
	private TextView text_yijian; 
	private RelativeLayout rl_login;
	private RelativeLayout rl_yijianzhuce;
	private EditText edit_password;
	private Button		yijian_sure;
	private TextView yijian_qiehuan;
    private ImageView yijian_back;
    
	/**
	 * Order matters here: content_view must be inflated before any findViewByName call, and
	 * acontext must be set before initData reads it.
	 */
	public RegisterView(Activity context,OnLoginListener listener)
	{
		super(context);
		acontext = context;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loginListener=listener;
		content_view=createViewByName("valnonor_register");
		
		initData();
		//初始化界面数据
		//一键注册
		yijian_user_aggrement = findViewByName("yijian_user_aggrement");
		yijian_user_aggrement.setOnClickListener(this);
		
		yijian_agree = findViewByName("yijian_agree");
		yijian_agree.setOnClickListener(this);
		text_yijian = findViewByName("text_yijian");
		text_yijian.setOnClickListener(this);
		rl_login =findViewByName("rl_login");
		
		rl_yijianzhuce = findViewByName("rl_yijianzhuce");
		edit_password = findViewByName("edit_password");
		yijian_sure = findViewByName("yijian_sure");
        yijian_qiehuan = findViewByName("yijian_qiehuan");
        yijian_qiehuan.setOnClickListener(this);
        yijian_back = findViewByName("yijian_back");
        
		
		yijian_sure.setOnClickListener(this);
		
		//普通注册
		et_username = (EditText) content_view.findViewById(MResource.getIdByName(context, "id", "et_username"));
		et_pwd = (EditText) content_view.findViewById(MResource.getIdByName(context, "id", "et_pwd"));
		tv_cut = (TextView) content_view.findViewById(MResource.getIdByName(context, "id", "tv_cut"));
		tv_user_aggrement = (TextView) content_view.findViewById(MResource.getIdByName(context, "id", "tv_user_aggrement"));
		tv_logo = (TextView) content_view.findViewById(MResource.getIdByName(context, "id", "tv_logo"));
		iv_agree = (ImageView) content_view.findViewById(MResource.getIdByName(context, "id", "iv_agree"));
		iv_user = (ImageView) content_view.findViewById(MResource.getIdByName(context, "id", "iv_user"));
		iv_pwdisshow = (ImageView) content_view.findViewById(MResource.getIdByName(context, "id", "iv_pwdishow"));
		btn_game_in = (Button) content_view.findViewById(MResource.getIdByName(context, "id", "btn_game_in"));
		btn_get_identifycode = (Button) content_view.findViewById(MResource.getIdByName(context, "id", "btn_get_identifycode"));
		normal_register = (TextView) content_view.findViewById(MResource.getIdByName(context, "id", "btn_normalregister"));
		et_nromal_account = (EditText) content_view.findViewById(MResource.getIdByName(context, "id", "et_normal_account"));
		rl_username = (RelativeLayout) content_view.findViewById(MResource.getIdByName(context, "id", "rl_username"));
		back31 = (ImageView) content_view.findViewById(MResource.getIdByName(context, "id", "back31"));
		
		back31.setOnClickListener(this);
		normal_register.setOnClickListener(this);
		//下划线
		normal_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btn_game_in.setOnClickListener(this);
		tv_user_aggrement.setOnClickListener(this);
		iv_agree.setOnClickListener(this);
		iv_pwdisshow.setOnClickListener(this);
		btn_get_identifycode.setOnClickListener(this);

		
		et_username.setText(uname);
		// Puts the form into plain mode before the one-key panel covers it, so switching back
		// later shows a consistent plain form.
		intoNormalRegister();
		//初始化页面为一键注册页面
		text_yijian.performClick();
		
	}

	/**
	 * Reads the static ValnonorSDKAppService.dm and agentid, so those must be set before this view
	 * is built.
	 */
	private void initData() {
		userinfo = new ValnonorUserInfo();
		userinfo.imeil = LTImeiUtil.fx(acontext).getImeiL();
		userinfo.deviceinfo = ValnonorSDKAppService.dm.deviceinfo;
		userinfo.agent = ValnonorSDKAppService.agentid;
		
	}
	//去手机注册
	private void  intoPhoneRegister()
	{
		isNormalRegister=false;
		isMobileRegister=true;
		btn_get_identifycode.setVisibility(View.VISIBLE);
		et_nromal_account.setVisibility(View.VISIBLE);
		et_nromal_account.setHint("请输入验证码");
		et_nromal_account.setText("");
		et_pwd.setText("");
		rl_username.setVisibility(View.VISIBLE);
		rl_username.requestFocus();
		tv_logo.setText("手机注册");
		normal_register.setText("账号注册 ");
		et_username.setText("");
		flag = INTO_NORMAL;
	}
	
	//去普通注册
	private void intoNormalRegister()
	{
		et_nromal_account.setVisibility(View.VISIBLE);
		btn_get_identifycode.setVisibility(View.GONE);
		et_nromal_account.setHint("请输入账号");
		rl_username.setVisibility(View.GONE);
		et_nromal_account.setText("");
		et_pwd.setText("");
		tv_logo.setText("普通注册");
		normal_register.setText("手机账号注册");
		et_nromal_account.requestFocus();
		isNormalRegister=true;
		isMobileRegister = false;
		flag = INTO_PHONE;
	}
	@Override
	public void onClick(View v) {
		
		// Hides the soft keyboard on every click, before any branch runs.
		InputMethodManager manager = (InputMethodManager) acontext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager!=null) {
			manager.hideSoftInputFromWindow(text_yijian.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		// The branches below are separate ifs, not else-ifs, so each click is tested against all
		// of them; a branch that returns skips the rest.
		if(v.getId() == yijian_agree.getId())
		{
			if (isyijianAgree) {
				isyijianAgree = false;
				// The image follows the flag: valnonor_corner_square is set when unchecked and
				// valnonor_crossout when checked.
				yijian_agree.setImageResource(MResource.getIdByName(acontext, "drawable", "valnonor_corner_square"));
			} else {
				isyijianAgree = true;
				yijian_agree.setImageResource(MResource.getIdByName(acontext, "drawable", "valnonor_crossout"));
			}
		}
		if(v.getId() == text_yijian.getId())
		{	
			// Swaps the plain form for the one-key panel and asks the server for a generated
			// username.
			rl_login.setVisibility(View.GONE);
			OneKeyRegister();//调用一键注册api获取用户名填充进输入框
			rl_yijianzhuce.setVisibility(View.VISIBLE);
		}
		if(v.getId() == yijian_qiehuan.getId())
		{	
			// Leaves the one-key panel for the plain form and clears both account fields.
			rl_login.setVisibility(View.VISIBLE);
			et_nromal_account.setText("");
			et_username.setText("");
			rl_yijianzhuce.setVisibility(View.GONE);
			intoNormalRegister();//跳转至普通注册界面
		}
		
		if(v.getId() == yijian_sure.getId())
		{	
			// Only the password is read here; the username sent is whatever UserOneKeyRegisterTask
			// left in userinfo.username when it finished.
			String pwd = edit_password.getText().toString().trim();
			if(TextUtils.isEmpty(edit_password.getText().toString().trim()))
			{
				Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT).show();
				return;
			}
			//正则表达式：判断输入的字符串是否包含中文字符。
			String reg = "[\u4e00-\u9fa5]";
			Pattern pat = Pattern.compile(reg);
					
			// Length is counted in chars: "abc123" (6) passes, while "abc12" (5) and a 13-char
			// input are rejected.
			if(pwd.length() <6 || pwd.length()>12 || pat.matcher(pwd).find())
			{
				//密码必须为6-12位，不能包含中文字符
				Toast.makeText(acontext, "密码只能由6到12位英文或数字组成", Toast.LENGTH_SHORT).show();
				return;
			}
			if(pwd.length() <6 || pwd.length()>12 || pat.matcher(pwd).find())
			{
				//密码必须为6-12位，不能包含中文字符
				Toast.makeText(acontext, "密码只能由6到12位英文或数字组成", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!isyijianAgree)
			{
				Toast.makeText(acontext, "您还没有同意用户协议!", Toast.LENGTH_SHORT).show();
				return;
			}
			userinfo.password = pwd;
			DialogUtil.showDialog(acontext, "正在注册帐号...");
			// The progress dialog shown just before this is dismissed in
			// RegisterAsyTask.onPostExecute.
			new RegisterAsyTask().execute();
			
		}
		// Compares against the id looked up by resource name, not a cached view.
		if (v.getId() == MResource.getIdByName(acontext, "id", "back31"))
		{
			acontext.finish();
		}
		if (v.getId() == MResource.getIdByName(acontext, "id", "btn_game_in"))
		{
			
			// The agreement check runs before any field is read, so an unchecked box stops both
			// plain and phone registration.
			if(!isAgree)
			{
				Toast.makeText(acontext, "您还没有同意用户协议!", Toast.LENGTH_SHORT).show();
				return;
			}
			String accounts_new = et_username.getText().toString().trim();
			String pwd = et_pwd.getText().toString().trim();
	
			//正则表达式：判断输入的字符串是否包含中文字符。
			String reg = "[\u4e00-\u9fa5]";
			Pattern pat = Pattern.compile(reg);
			// Branches on the static mode flag: plain registration goes to RegisterAsyTask, phone
			// registration to MobileRegisterAsyTask.
			if (!isMobileRegister)//普通注册走下面方法
			{
				if (isNormalRegister)
				{
					accounts_new = et_nromal_account.getText().toString().trim();
				}
				if(TextUtils.isEmpty(accounts_new))
				{
					Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(TextUtils.isEmpty(pwd))
				{
					Toast.makeText(acontext, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//用户名必须为6-12位，不能包含中文字符
				if(accounts_new.length() <6 || accounts_new.length()>12 || pat.matcher(accounts_new).find())
				{
					Toast.makeText(acontext, "账号只能由6到12位英文或数字组成", Toast.LENGTH_SHORT).show();
					return;
				}
				if(pwd.length() <6 || pwd.length()>12 || pat.matcher(pwd).find())
				{
					//密码必须为6-12位，不能包含中文字符
					Toast.makeText(acontext, "密码只能由6到12位英文或数字组成", Toast.LENGTH_SHORT).show();
					return;
				}
				// userinfo is created in the constructor; this re-creates it only if it has been
				// cleared.
				if(userinfo==null)
				{
					initData();
				}
				if (isNormalRegister)
				{
					if(et_nromal_account.getText().toString().trim()!="")
					{
						userinfo.username = et_nromal_account.getText().toString().trim();
					}else 
					{
						userinfo.username=accounts_new;
					}
				} else
				{
					userinfo.username = accounts_new;
				}
				userinfo.password = pwd;
				DialogUtil.showDialog(acontext, "正在注册帐号...");
				new RegisterAsyTask().execute();
			}else 
			{
				// In phone mode et_username holds the phone number and et_nromal_account holds the
				// SMS code.
				accounts_new = et_username.getText().toString().trim();
				pwd = et_pwd.getText().toString().trim();
					if(TextUtils.isEmpty(accounts_new))
					{
						Toast.makeText(acontext, "请输入手机号", Toast.LENGTH_SHORT).show();
						return;
					}
					if(TextUtils.isEmpty(et_nromal_account.getText().toString().trim()))
					{
						Toast.makeText(acontext, "请输入验证码", Toast.LENGTH_SHORT).show();
						return;
					}
					
					if(TextUtils.isEmpty(pwd))
					{
						Toast.makeText(acontext, "请输入密码", Toast.LENGTH_SHORT).show();
						return;
					}
					if(pwd.length() <6 || pwd.length()>12 || pat.matcher(pwd).find())
					{
						//密码必须为6-12位，不能包含中文字符
						Toast.makeText(acontext, "密码只能由6到12位英文或数字组成", Toast.LENGTH_SHORT).show();
						return;
					}
					userinfo.username = accounts_new;
					userinfo.password = pwd;
					// Goes into the register JSON that MobileRegisterAsyTask sends.
					userinfo.identifycode = et_nromal_account.getText().toString().trim();
					DialogUtil.showDialog(acontext, "正在注册帐号...");
					new MobileRegisterAsyTask().execute();
				
			}
		}
		if (iv_agree!=null &&iv_agree.getId() == v.getId()) {
			if (isAgree) {
				isAgree = false;
				iv_agree.setImageResource(MResource.getIdByName(acontext, "drawable", "valnonor_corner_square"));
			} else {
				isAgree = true;
				iv_agree.setImageResource(MResource.getIdByName(acontext, "drawable", "valnonor_crossout"));
			}
		}
		// Toggles password visibility; setInputType resets the cursor, so the selection is moved
		// back to the end of the text.
		if (iv_pwdisshow!=null && v.getId()== iv_pwdisshow.getId()) {
			if (is_pwdshow) {
				is_pwdshow = false;
				iv_pwdisshow.setImageResource(MResource.getIdByName(acontext, "drawable", "valnonor_eye_close"));
				et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Editable etable = et_pwd.getText();
				Selection.setSelection(etable, etable.length());
			} else {
				iv_pwdisshow.setImageResource(MResource.getIdByName(acontext, "drawable", "valnonor_eye_open"));
				is_pwdshow = true;
				et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				Editable etable = et_pwd.getText();
				Selection.setSelection(etable, etable.length());
				
			}
		}
		// flag holds the target mode, so one click alternates plain and phone; both mode methods
		// clear the remaining fields.
		if (normal_register!=null&&normal_register.getId() == v.getId())
		{
			et_username.setText("");
			//当输入栏有字符时候，进行切换需要清除字符。
			switch (flag)
			{
			case INTO_NORMAL:
				intoNormalRegister();
				break;
			case INTO_PHONE:
				intoPhoneRegister();
				break;
			}
		}
		if (btn_get_identifycode!=null&&v.getId()==btn_get_identifycode.getId())
		{
			// Stops if the static sms_flag is false, so no code is requested.
			if (!ValnonorSDKAppService.sms_flag) {
				Toast.makeText(acontext, "您未授权接收短信权限，可能接收不到信息！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Checks only that the text is 11 characters long; the same text goes into both
			// username and phone for buildIdentifyJson.
			if (et_username.getText() != null && et_username.getText().toString().length() == 11)
			{
				userinfo.username = et_username.getText().toString();
				userinfo.phone = et_username.getText().toString();
				
				new GetIdentifyCodeTask().execute();
			} else
			{
				Toast.makeText(acontext, "手机号码为空或者非11位数字号码", Toast.LENGTH_SHORT).show();
			}
		}
	}


	@Override
	public View getContentView()
	{
		return content_view;
	}

	/**
	 * Lets the host receive clicks for these views; for the two agreement links this replaces the
	 * listener the constructor set to this view.
	 */
	public void setOnClick(View.OnClickListener listener)
	{
		tv_cut.setOnClickListener(listener);
		tv_user_aggrement.setOnClickListener(listener);
		//一键注册
		yijian_user_aggrement.setOnClickListener(listener);
        yijian_back.setOnClickListener(listener);
	}
	/**
	 * Requests an SMS code with the phone in userinfo. On code 1 it starts a countdown on the
	 * button of 60*1000 ms that ticks every 1000 ms; otherwise it shows the server message or a
	 * fallback.
	 */
	private class GetIdentifyCodeTask extends AsyncTask<Void, Void, ResultCode>
	{

		@Override
		protected ResultCode doInBackground(Void... params)
		{
			JSONObject jsonobject = userinfo.buildIdentifyJson();
			return GetDataImpl.getInstance(acontext).getIdentifyCode(jsonobject.toString());
		}

		@Override
		protected void onPostExecute(ResultCode result)
		{
			super.onPostExecute(result);
			if (result != null && result.code == 1) {
				new CountDownTimerUtils(acontext, btn_get_identifycode, 60*1000,1000).start();
				Toast.makeText(acontext, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(acontext, result!=null&&result.msg!=null?result.msg:"参数错误", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * Sends only the device info; on code 1 the generated name goes into et_username,
	 * userinfo.username and uname, for the one-key confirm button to use.
	 */
	private class UserOneKeyRegisterTask extends AsyncTask<Void, Void, ResultCode>
	{
		
		public LoginActivity.onRegisterBack onRegisterBack;

		@Override
		protected ResultCode doInBackground(Void... arg0)
		{
				JSONObject deviceinfo = userinfo.deviceInfoToJson();
				return GetDataImpl.getInstance(acontext).UserOneKeyRegister(deviceinfo.toString());
		}
		
		@Override
		protected void onPostExecute(ResultCode result)
		{
			super.onPostExecute(result);
			try {
				// Wrapped in try because the dialog may not be showing when this runs.
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(result!=null && result.code==1)
			{
				//更新至前台输入框
				et_username.setText(result.username);
				userinfo.username = result.username;
				uname = result.username;
				// Saves the login key only if userinfo already holds a password; TextUtils.isEmpty
				// also treats null as empty.
				if (!TextUtils.isEmpty(userinfo.password)) AppDataShared.fx(acontext).saveUserLoginKey(userinfo.username,userinfo.password);
			}
		}
	}
	
	/**
	 * Makes sure userinfo exists before the task reads it on a background thread.
	 */
	public void OneKeyRegister()
	{
		if(userinfo==null)
		{
			initData();
		}
		new UserOneKeyRegisterTask().execute();
	}
	
	/**
	 * Used by both the plain and the one-key paths. On code 1 it stores the returned credentials
	 * in the static fields and calls login with autoLogin false, so the login task runs its result
	 * handling.
	 */
	private class RegisterAsyTask extends AsyncTask<Void, Void, ResultCode>
	{

		@Override
		protected ResultCode doInBackground(Void... arg0)
		{
			JSONObject jsonobject = userinfo.buildRegisterJson();
			return GetDataImpl.getInstance(acontext).register(jsonobject.toString());
		}
		
		@Override
		protected void onPostExecute(ResultCode result)
		{
			super.onPostExecute(result);
			try {
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(result!=null)
			{
				if(result.code==1)
				{
					isSelfRegister=true;
					username=result.username;
					pwd=result.password;
					login(username,pwd,false);	
				}else{
					Toast.makeText(acontext, result.msg!=null?result.msg:"参数错误", Toast.LENGTH_SHORT).show();
				}			
			}else {
				String msg = result!=null?result.msg:"服务器内部错误，请您联系客服";
				Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
				
			}
		}
	}
	/**
	 * Same flow as RegisterAsyTask but calls mobileRegister. Code -7 shows a fixed "already
	 * registered" toast and then also reaches the else branch, which shows result.msg.
	 */
	private class MobileRegisterAsyTask extends AsyncTask<Void, Void, ResultCode>
	{

		@Override
		protected ResultCode doInBackground(Void... arg0)
		{
			JSONObject jsonobject = userinfo.buildRegisterJson();
			return GetDataImpl.getInstance(acontext).mobileRegister(jsonobject.toString());
		}
		
		@Override
		protected void onPostExecute(ResultCode result)
		{
			super.onPostExecute(result);
			try {
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(result!=null)
			{
				if (result.code==-7) {
					Toast.makeText(acontext, "此手机号已经注册过!", Toast.LENGTH_SHORT).show();
				}
				if(result.code==1)
				{
					isSelfRegister=true;
					username=result.username;
					pwd=result.password;
					login(username,pwd,false);
				}else{
					Toast.makeText(acontext, result.msg, Toast.LENGTH_SHORT).show();
				}			
			}else {
				String msg = result!=null?result.msg:"服务器内部错误，请您联系客服";
				Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
				
			}
		}
		
	}

	/**
	 * Writes the credentials into userinfo and AppDataShared before the request, so they are
	 * stored even if login then fails.
	 */
	public void login(String accounts, String pwd,boolean autoLogin)
	{
		userinfo.username = accounts;
		userinfo.password = pwd;
		AppDataShared.fx(acontext).saveUserLoginKey(accounts, pwd);
		DialogUtil.showDialog(acontext, "正在登录...");
		new UserLoginAsyTask(autoLogin).execute();
	}
	/**
	 * The flag is the autoLogin argument; when it is true, onPostExecute does nothing with the
	 * result.
	 */
	public class UserLoginAsyTask extends AsyncTask<Void, Void, ResultCode>
	{
		private boolean flag;

		public UserLoginAsyTask(boolean flag)
		{
			this.flag = flag;
		}

		@Override
		protected ResultCode doInBackground(Void... params)
		{
			JSONObject jsonobject = userinfo.buildJson(acontext);
			ResultCode code = GetDataImpl.getInstance(acontext).login(jsonobject.toString());
			// Logs only: a marker, then the userid when a result came back.
			Lake.bigline1("doInBackground reg");
			if (code != null) Lake.e(code.userid);
			return code;
		}

		@Override
		protected void onPostExecute(ResultCode result)
		{
			if (!flag)
			{
				// Acts only while the progress dialog is still showing, so a result that arrives
				// after the dialog is gone is dropped.
				if (DialogUtil.isShowing())
				{
					super.onPostExecute(result);
					try {
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					LogincallBack callback = new LogincallBack();
					if(result!=null && result.code==1)
					{
						//保存到数据库
						if(!UserLoginInfoDao.getInstance(acontext).findUserLoginInfoByName(result.username))
						{
							UserLoginInfoDao.getInstance(acontext).saveUserLoginInfo(result.username,result.password);
						}else
						{
							UserLoginInfoDao.getInstance(acontext).deleteUserLoginByName(result.username);
							UserLoginInfoDao.getInstance(acontext).saveUserLoginInfo(result.username,result.password);
						}
						AppDataShared.fx(acontext).saveUserLoginKey(result.username,result.password);
						// Publishes this view's userinfo object as the global user, then sets its
						// userid and the server id.
						ValnonorSDKAppService.userinfo = userinfo;
						ValnonorSDKAppService.userinfo.userid=result.userid;
						ValnonorSDKAppService.serverid = result.severid;
						callback.userinfo=ValnonorSDKAppService.userinfo;
						ValnonorSDKManager.userinfo = callback.userinfo;
						//登陆注册成功进入小喇叭页面，或者弹框提醒绑定手机
						if (!isMobileRegister) {
							boolean isShowDialog = !SaveUserInfoManager.getInstance(acontext).get("IsShowDialog").equals("不再提示");
							if (isShowDialog) {
								final RegisterDialog registerDialog = new RegisterDialog(acontext, result.username, result.password, 1);
								registerDialog.setCanceledOnTouchOutside(false);
								registerDialog.show();
								registerDialog.setClicklistener(new RegisterDialog.ClickListenerInterface() {
									
									@Override
									public void doConfirm() {
										// Storing this value stops the dialog from appearing after
										// later registrations.
										SaveUserInfoManager.getInstance(acontext).save("IsShowDialog", "不再提示");
										registerDialog.dismiss();
										acontext.finish();
										//直接调用小喇叭界面
										TrumpetActivity.setListener(loginListener);
										TrumpetActivity.startSelf(acontext);
									}
									
									@Override
									public void doCancel() {
										registerDialog.dismiss();
										acontext.finish();
										//直接调用小喇叭界面
										TrumpetActivity.setListener(loginListener);
										TrumpetActivity.startSelf(acontext);
									}
									
									@Override
									public void doBind() {
										// Opens TrumpetActivity and then the user-center page;
										// url() reads ValnonorSDKAppService.userinfo, which was
										// set just above.
										registerDialog.dismiss();
										TrumpetActivity.setListener(loginListener);
										TrumpetActivity.startSelf(acontext);
										web("用户中心", url(UConstants.URL_Float_USER));
										acontext.finish();
									}

									
								});
							}else {
								acontext.finish();
								//直接调用小喇叭界面
								TrumpetActivity.setListener(loginListener);
								TrumpetActivity.startSelf(acontext);
							}
						}else {
							//手机注册后直接进入小喇叭界面
							acontext.finish();
							TrumpetActivity.setListener(loginListener);
							TrumpetActivity.startSelf(acontext);
						}
						
					}else 
					{
						// When there is no result, the listener gets code 0 and the fixed
						// server-error message.
						int code = result!=null?result.code:0;
						String msg = result!=null?result.msg:"服务器内部错误，请您联系客服";
						LoginErrorMsg err = new LoginErrorMsg(code,msg);
						loginListener.loginError(err);
						Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
						
						return;
					}
				}
			}

		}

	}
	//web
	public String url(String url)
	{
		// Drops the last three digits of the millisecond string to get seconds; for example
		// 1234567890123 becomes 1234567890.
		String logintime = String.valueOf(System.currentTimeMillis());
		logintime = logintime.substring(0, logintime.length() - 3);
		String appkey = "YOUR_APP_KEY";
		String sign = "username="+ValnonorSDKAppService.userinfo.username+"&appkey="+appkey+"&logintime="+logintime;
		// The signature is the MD5 of "username=...&appkey=...&logintime=...", and the query sends
		// gameid, username, logintime and sign.
		sign = Md5Util.md5(sign);
		url = url + "?gameid=" + ValnonorSDKAppService.gameid + "&username=" + ValnonorSDKAppService.userinfo.username + "&logintime=" + logintime + "&sign=" + sign;
		return url;
	}
	public void  web(String title,String url)
	{
		
		Intent intent = new Intent(acontext, FloatWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		// NEW_TASK is set so FloatWebActivity gets a task of its own, since doBind finishes the
		// host activity right after this call.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		acontext.startActivity(intent);
	}	
}
