/*
 * Account-and-password login panel. It inflates its layout by name, and its login button checks
 * the trimmed fields and passes them to a ViewDelegateOnLoginClick. The host supplies the
 * listeners for the quick-login, register and forgot-password buttons. A dropdown PopupWindow,
 * built on the first tap of the more button, lists saved accounts from UserLoginInfoDao merged
 * with the last login cached in AppDataShared; picking one fills both fields. setPortrait only
 * changes the popup width if it is called before that first tap, because the window is then
 * reused.
 */
package com.valnonor.sdk.view.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valnonor.sdk.db.UserLoginInfoDao;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.AppDataShared;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.LTDataTrack;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.view.view.adapter.PwAdapter;

import java.util.ArrayList;
import java.util.List;

/**样式1：游戏登陆*/
public class ViewLoginT1 extends BaseRelativeLayout  {
	/**
	 * The host attaches listeners to these buttons through the setters below; btn_login and
	 * btnMoreLogin are wired internally.
	 */
	View btn_login_qucik,btn_register,btn_forget,btn_login,btnMoreLogin;
	EditText et_username,et_password;
	private ViewDelegateOnLoginClick loginListener;
	private PopupWindow pop_pw_select_user;
	private PwAdapter pw_adapter;
	/**
	 * Last account picked from the dropdown; it is set on selection and read nowhere else here.
	 */
	private ValnonorUserInfo userinfo_select;
	/**
	 * Chooses which screen dimension sizes the dropdown; it defaults to portrait.
	 */
	private boolean isPortrait=true;
	/**
	 * Rebuilt on every getUserLoginInfos call; the dropdown indexes into it by list position.
	 */
	public List<ValnonorUserInfo> userLoginInfos;
	public ViewLoginT1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public ViewLoginT1(Context context) {
		super(context);
		initView();
	}
	private void initData() {
	    getUserLoginInfos();
	}
	/**
	 * Reloads saved accounts from the DAO, swapping a null result for an empty list, then appends
	 * the AppDataShared cached login unless an entry with the same username is already there.
	 */
	public List<ValnonorUserInfo> getUserLoginInfos(){
		Lake.e("getUserLoginInfos");
		if (userLoginInfos==null) {
			userLoginInfos=new ArrayList<ValnonorUserInfo>();
		}
		if (userLoginInfos!=null) {
			userLoginInfos.clear();
		}
		// The field is replaced by the DAO's list, so the list cleared just above is discarded
		// rather than refilled.
		userLoginInfos=UserLoginInfoDao.getInstance(getContext()).getUserLoginInfo();
		Lake.po(userLoginInfos);
		if (userLoginInfos==null) {
			userLoginInfos=new ArrayList<ValnonorUserInfo>();
		}
		ValnonorUserInfo infoBox=boxLoginInfo();
		Lake.po(infoBox);
		// Starts false and becomes true when there is nothing to add, so the single check below
		// decides whether to append.
		boolean ishasBox=false;
		if(infoBox==null) {
			ishasBox=true;//无缓存信息，不添加
		}else {
			for(ValnonorUserInfo user:userLoginInfos){
				// Example: saved users "a" and "b" with cached login "b" add nothing; a cached
				// login "c" becomes a third entry.
				if (user.username.equals(infoBox.username)) {
					ishasBox=true;
				}
			}
		}
		if(!ishasBox){
			userLoginInfos.add(infoBox);
		}
		Lake.po(userLoginInfos);
		return userLoginInfos;
	}
	/**加载布局并绑定控件*/
	private void initView(){
		Context context=getContext();
		int layoutId = MResource.getIdByName(context, "layout", "valnonor_l_v_1");
		LayoutInflater.from(context).inflate(layoutId, this,true);
		btn_login_qucik=findViewByName("btn_login_qucik");
		btn_register=findViewByName("btn_register");
		btn_forget=findViewByName("btn_forget");
		et_username=findViewByName("et_username");
		et_password=findViewByName("et_password");
		btnMoreLogin=findViewByName("btnMoreLogin");
		btnMoreLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userselect(v);
			}
		});
		btn_login=findViewByName("btn_login");
		btn_login.setOnClickListener(loginOnClick);
		// Runs after every view is bound, so the account list is loaded as soon as the panel is
		// built.
		initData();
	}
	public void setLoginClick(ViewDelegateOnLoginClick loginListener){
		this.loginListener=loginListener;
	}
	public void setQuickLoginClick(OnClickListener loginListener){
		this.btn_login_qucik.setOnClickListener(loginListener);
	}
	public void setRegisterClick(OnClickListener loginListener){
		this.btn_register.setOnClickListener(loginListener);
	}
	public void setForgetClick(OnClickListener loginListener){
		this.btn_forget.setOnClickListener(loginListener);
	}
	private OnClickListener loginOnClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tap is tracked before validation, so even rejected attempts are counted.
			LTDataTrack.P27Z4("D登录");//========【点击 D登录】====
			String name=getLoginName();
			String pass=getLoginPass();
			// The username is checked first, so with both fields empty only the username toast
			// appears.
			if(TextUtils.isEmpty(name)){
				Toast.makeText(getContext(), "填用户名呀！！", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(pass)){
				Toast.makeText(getContext(), "不填密码你干嘛！？", Toast.LENGTH_LONG).show();
			}else{
				// Without a delegate, a tap with valid input does nothing.
				if(loginListener!=null){
					loginListener.onLogin(v,name, pass);
				}
			}
		}
	};
	public void setLoginInfo(String name,String pass){
		et_username.setText(name);
		et_password.setText(pass);
	}
	//==============================POP下拉用户列表begin===================================
	private void userselect(View view) {
		// The more button toggles the dropdown: a tap closes it if it is showing and opens it
		// otherwise.
		if(pop_pw_select_user!=null&&pop_pw_select_user.isShowing()){
			pop_pw_select_user.dismiss();
		}else{
			if (pop_pw_select_user==null) {
				pop_pw_select_user=pw_select_userCtrater();
			}
			// Refreshes the rows before each showing, using whatever list the adapter holds.
			pw_adapter.notifyDataSetChanged();
			if (pop_pw_select_user!=null) {
				int popWidth = pop_pw_select_user.getWidth();
				// The x offset pulls the popup left by its own width, less 34dp; with a width of
				// 720px and dip2px giving 102px, it shifts by -618px. The y offset is a fixed 30.
				pop_pw_select_user.showAsDropDown(view, -popWidth+DimensionUtil.dip2px(getContext(), 34), 30);
			}
		}
	}
	/**创建用户选择下拉弹窗*/
	private PopupWindow pw_select_userCtrater() {
		Context	mContext =getContext();
		// The list is reloaded right before the adapter is first built, so the dropdown starts
		// from current data.
		getUserLoginInfos();
		if (pw_adapter==null) {
			// The adapter is created only once and keeps the list reference it is given here.
			pw_adapter=new PwAdapter(getContext(), userLoginInfos);
		}
		Lake.e("isPortrait:"+isPortrait);
		//填充用户列表
		LayoutInflater inflate = LayoutInflater.from(mContext);
		int lvLayoutId = MResource.getIdByName(mContext, "layout", "valnonor_pw_list");
		View pw_layout = inflate.inflate(lvLayoutId, null);
		int listViewId = MResource.getIdByName(mContext, "id", "lv_pw");
		ListView lv_class =(ListView)pw_layout.findViewById(listViewId);
		lv_class.setCacheColorHint(Color.TRANSPARENT);
		lv_class.setAdapter(pw_adapter);
		lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View itemLayout,
					int position, long arg3) {
				pop_pw_select_user.dismiss();
				// The position indexes userLoginInfos directly and assumes the adapter shows that
				// same list in the same order.
				userinfo_select = userLoginInfos.get(position);
				et_username.setText(userinfo_select.username);
				et_password.setText(userinfo_select.password);
				et_username.setEnabled(true);
			}
		});
		//创建可获取焦点的PopupWindow
		int popW=0;
		// Portrait uses the screen width less 120dp; landscape uses the screen height less 50dp.
		if(isPortrait){
			popW=DimensionUtil.getWidth(mContext)-DimensionUtil.dip2px(mContext, 120);
		}else{
			popW=DimensionUtil.getHeight(mContext)-DimensionUtil.dip2px(mContext, 50);
		}
		// The last argument makes the window focusable, which together with the background set
		// next lets an outside tap dismiss it.
		PopupWindow pw = new PopupWindow(pw_layout, popW,LinearLayout.LayoutParams.WRAP_CONTENT, true);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//绑定view.showAsDropDown，失焦消失
		pw.setContentView(pw_layout);//设置弹窗内容布局
		return pw;
	}
	//==============================POP下拉用户列表end====================================
	/** 加载本地缓存中最近登录的用户信息*/
	private ValnonorUserInfo boxLoginInfo() {
		// Returns null when nothing is stored or the record has no "loginname"; the password may
		// be null if "loginpass" is absent.
		JSONObject data=AppDataShared.fx(getContext()).loadLoginInfo();
		Lake.bigline1("~~loadBt17boxData~");
		if (data==null || data.getString("loginname")==null) {
			Lake.e("s异常："+data);
			return null;
		}else {
			Lake.e(data.getString("loginname"));
			ValnonorUserInfo info=new ValnonorUserInfo();
			info.username=data.getString("loginname");
			info.password=data.getString("loginpass");
			return info;
		}
	}
	public void setPortrait(boolean b) {
		this.isPortrait=b;
	}
	public String getLoginName(){
		return et_username.getText().toString().trim();
	}
	public String getLoginPass(){
		return et_password.getText().toString().trim();
	}
	/**
	 * Same checks as the login button, but it only reports the result and shows no toast.
	 */
	public boolean isReadyToLogin() {
		if(TextUtils.isEmpty(getLoginName())){
			return false;
		}else if(TextUtils.isEmpty(getLoginPass())){
			return false;
		}
		return true;
	}
}
