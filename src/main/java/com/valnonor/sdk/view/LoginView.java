/*
 * Controls the login screen. The constructor inflates valnonor_login and wires the four login
 * styles, t1 to t4, plus two overlay pages to this object. It then calls open, which picks the
 * first state from saved data: password setup, session auto-login, a prefilled account, or a
 * server check for one-key login. Login tasks report back through overLogin. On success it stores
 * the credentials, fills the static user, session and balance fields on ValnonorSDKAppService, and
 * then shows the real-name dialog or the notice board.
 */
package com.valnonor.sdk.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.db.UserLoginInfoDao;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.util.AppDataShared;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.LTImeiUtil;
import com.valnonor.sdk.util.LTOKNetBImpl;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.OkHttpClientManager;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.view.extmodel.PhoneLoginExt;
import com.valnonor.sdk.view.view.ViewDelegateOnLoginClick;
import com.valnonor.sdk.view.view.ViewDelegateOnOverRegister;
import com.valnonor.sdk.view.view.ViewLoginT1;
import com.valnonor.sdk.view.view.ViewLoginT2;
import com.valnonor.sdk.view.view.ViewLoginT3;
import com.valnonor.sdk.view.view.ViewLoginT4;
import com.valnonor.sdk.view.vm.viewloginholders.UserLoginAsyTask;
import com.valnonor.sdk.view.vm.viewloginholders.UserLoginBaseAsyncTask;
import com.valnonor.sdk.view.vm.viewloginholders.UserLoginSessAsyTask;
import com.valnonor.sdk.view.vm.viewloginholders.VMNoticeBoard;
import com.valnonor.sdk.view.vm.viewloginholders.WebpageHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;

import okhttp3.Request;

/**
 * 登录页面：账号登录(T1)、注册入口(T2)、安全登录(T3)、本机号码一键登录(T4)、会话自动登录条
 */
public class LoginView extends BaseView implements ViewDelegateOnLoginClick, ViewDelegateOnOverRegister,
		UserLoginBaseAsyncTask.LoginOverBack {
	/**
	 * The same activity as context. onClick casts it to LoginActivity when T2's register button is
	 * pressed.
	 */
	public FragmentActivity acontext;
	/**
	 * 这是登陆的主要部分
	 */
	protected ViewGroup view_login;

	/**
	 * Session auto-login bar, shown in place of view_login while sessTask runs.
	 */
	protected RelativeLayout ll_quick_login;
	/**
	 * 显示公告的webview的处理类
	 */
	protected WebpageHolder wpHolder = null;
	protected VMNoticeBoard vmNoticeBoard = null;
	/** 切换账号：正在进行的自动登录结果作废 */
	public static boolean is_cut_login = false;
	private OnLoginListener loginListener;
	private ViewLoginT1 t1;
	private ViewLoginT2 t2;
	private ViewLoginT3 t3;
	private ViewLoginT4 t4;
	private Register2View register2View;
	private RegisterPhoneView registerPhoneView;
	private PhoneLoginExt phoneLoginExt;
	/**
	 * Kept so btn_cut_account can cancel a running session login.
	 */
	private UserLoginSessAsyTask sessTask;

	public LoginView(FragmentActivity activity, OnLoginListener listener) {
		super(activity);
		acontext = activity;
		loginListener = listener;
		// Reset because the static flag may still be true from an earlier screen.
		is_cut_login = false;
		content_view = createViewByName("valnonor_login");
		view_login = findViewByName("view_login");
		ll_quick_login = findViewByName("ll_quick_login");
		t1 = findViewByName("login_t1");
		t2 = findViewByName("login_t2");
		t3 = findViewByName("login_t3");
		t4 = findViewByName("login_t4");
		// This object serves both as each style's click listener (onClick) and as its login
		// delegate (onLogin).
		t1.setLoginClick(this);
		t1.setQuickLoginClick(this);
		t1.setRegisterClick(this);
		t1.setForgetClick(this);
		t2.setOtherListener(this);
		t2.setQuickLoginClick(this);
		t2.setRegisterClick(this);
		t3.setLoginClick(this);
		t3.setOtherListener(this);
		t3.setQuickLoginClick(this);
		t3.setForgetClick(this);
		// T4 的“其他方式登录”打开 T2（账号、一键、手机登录与注册入口），T2 的注册才能打开老注册页
		t4.setOtherListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showT(t2);
			}
		});
		t4.setStartLogic(this);
		findViewByName("btn_login_alione_box2").setOnClickListener(this);
		findViewByName("btn_cut_account").setOnClickListener(this);

		// 注册页和手机登录页盖在登录页上面，打开前隐藏
		ViewGroup root = (ViewGroup) content_view;
		register2View = new Register2View(activity);
		register2View.setOnOverRegistDelegate(this);
		registerPhoneView = new RegisterPhoneView(activity);
		registerPhoneView.setOnOverRegistDelegate(this);
		registerPhoneView.setLoginCall(this);
		// Added after inflation, so they come last among root's children and draw on top at full
		// size. The root of valnonor_login must be a ViewGroup for the cast above.
		for (View v : new View[]{register2View.getContentView(), registerPhoneView.getContentView()}) {
			v.setVisibility(View.GONE);
			root.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// The notice holder needs its title and list views bound before initWebPage.
		wpHolder = new WebpageHolder(activity);
		wpHolder.bt17_infostitle_tv = findViewByName("bt17_infostitle");
		wpHolder.setBt17_infostitle(wpHolder.bt17_infostitle_tv);
		wpHolder.bt17_infosList = findViewByName("bt17_infosList");
		wpHolder.initWebPage();
		// Used after a successful login, from overLogin or from the real-name dialog.
		vmNoticeBoard = new VMNoticeBoard(activity, loginListener);
		phoneLoginExt = new PhoneLoginExt(activity, this);
		// Runs last because it relies on t1 to t4, ll_quick_login, sessTask's collaborators and
		// phoneLoginExt being ready.
		open();
	}

	/**
	 * Device and agent fields shared by every login request. ValnonorSDKAppService.dm must already
	 * be set.
	 */
	private ValnonorUserInfo newUserInfo() {
		ValnonorUserInfo info = new ValnonorUserInfo();
		info.imeil = LTImeiUtil.fx(acontext).getImeiL();
		info.deviceinfo = ValnonorSDKAppService.dm.deviceinfo;
		info.agent = ValnonorSDKAppService.agentid;
		return info;
	}

	/** 打开时按本地保存的信息选择登录方式 */
	private void open() {
		AppDataShared ads = AppDataShared.fx(acontext);
		String sess = ads.loadSessionid();
		// fastjson's getString returns null for a missing key, so name and pass may be null below.
		com.alibaba.fastjson.JSONObject info = ads.loadLoginInfo();
		String name = info.getString("loginname");
		String pass = info.getString("loginpass");
		// The checks run in order, so an account without a password wins even over a saved
		// session. Only name and session present: T3. Session: auto-login. Name and password: T1.
		// Nothing saved: server check.
		if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(pass)) {
			// 没有密码的账号（手机号登录所建）先设密码：T3 用保存的会话设首个密码再登录
			t3.setLoginInfo(name);
			showT(t3);
		} else if (!TextUtils.isEmpty(sess)) {
			view_login.setVisibility(View.GONE);
			ll_quick_login.setVisibility(View.VISIBLE);
			((TextView) findViewByName("tv_quick_login_user")).setText(name == null ? "" : name);
			ValnonorUserInfo userinfo = newUserInfo();
			userinfo.username = name;
			userinfo.password = pass;
			sessTask = new UserLoginSessAsyTask(acontext, userinfo, sess);
			sessTask.setPhoneLoginExt(phoneLoginExt);
			sessTask.setBack(this).execute();
		} else if (!TextUtils.isEmpty(name)) {
			t1.setLoginInfo(name, pass);
			showT(t1);
		} else {
			// Nothing is saved, so every style stays hidden until the server answers. A code of 1
			// shows T4. Any other code, an unreadable reply or a request error shows T1.
			showT(null);
			LTOKNetBImpl.isSupportOneKeyLogin(new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onResponse(String response) throws ParseException {
					// Defaults to 0, so a parse failure falls back to T1.
					int code = 0;
					try {
						code = new JSONObject(response).optInt("code");
					} catch (Exception e) {
						Lake.e("isSupportOneKeyLogin:" + e.getMessage());
					}
					showT(code == 1 ? t4 : t1);
				}

				@Override
				public void onError(Request request, Exception e) {
					showT(t1);
				}
			});
		}
	}

	/** 只显示一种登录样式，null 全部隐藏 */
	private void showT(View t) {
		// Also hides the quick-login bar and shows view_login, so any call leaves auto-login mode.
		// For example, showT(t3) makes t3 visible and hides t1, t2 and t4. The overlays are not
		// touched.
		ll_quick_login.setVisibility(View.GONE);
		view_login.setVisibility(View.VISIBLE);
		for (View v : new View[]{t1, t2, t3, t4}) {
			v.setVisibility(v == t ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Ids come from getIdentifier, so they are compared by name. A button with the same id
		// name in several styles takes the same branch.
		int id = v.getId();
		// Reopens the phone login and registration overlay from its first step.
		if (id == idOf("btn_login_qucik")) {
			is_cut_login = false;
			registerPhoneView.reStart();
			registerPhoneView.getContentView().setVisibility(View.VISIBLE);
		} else if (id == idOf("btn_register")) {
			// The cast requires the host activity to be a LoginActivity.
			if (t2.getVisibility() == View.VISIBLE) {
				((LoginActivity) acontext).showRegister();
			} else {
				register2View.getContentView().setVisibility(View.VISIBLE);
			}
		} else if (id == idOf("btn_forget") || id == idOf("btn_quick_forgetpassword")) {
			// Both forgot-password buttons open the same page in FloatWebActivity.
			Intent intent = new Intent(acontext, FloatWebActivity.class);
			intent.putExtra("url", UConstants.URL_Forgetpwd);
			intent.putExtra("title", "忘记密码");
			acontext.startActivity(intent);
		} else if (id == idOf("btn_login") || id == idOf("btn_login_alione_box2")) {
			// 只有 T4 的登录按钮和 T2 的一键登录走到这里（T1、T3 的登录由 onLogin 回调）
			phoneLoginExt.getToken();
		} else if (id == idOf("btn_cut_account")) {
			// Marks the session login as abandoned. cancel(false) lets a running doInBackground
			// finish without interruption.
			is_cut_login = true;
			if (sessTask != null) {
				sessTask.cancel(false);
			}
			showT(t1);
		} else {
			// Any other id, such as the other-method buttons of T2 and T3, returns to T1.
			showT(t1);
		}
	}

	private int idOf(String name) {
		return MResource.getIdByName(acontext, "id", name);
	}

	/**
	 * Shows a blocking dialog, then runs UserLoginAsyTask. overLogin closes the dialog.
	 */
	@Override
	public void onLogin(View btnView, String name, String pass) {
		is_cut_login = false;
		ValnonorUserInfo userinfo = newUserInfo();
		userinfo.username = name;
		userinfo.password = pass;
		DialogUtil.showDialog(acontext, "正在登录...");
		new UserLoginAsyTask(acontext, userinfo, false).setBack(this).execute();
	}

	/**
	 * After registration, logs in with the new credentials through the same path as manual login.
	 */
	@Override
	public void onOverRregister(View v, String username, String password) {
		onLogin(v, username, password);
	}

	@Override
	public void overLogin(ResultCode result) {
		try {
			// dismissDialog does nothing when no dialog is showing, so a session login with no
			// dialog passes through.
			DialogUtil.dismissDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result == null || result.code != 1) {
			// A null result is reported as code 0 with a generic message.
			int code = result != null ? result.code : 0;
			String msg = result != null ? result.msg : "服务器内部错误，请您联系客服";
			Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
			// A failed session auto-login goes back to T1 so the user can type credentials.
			if (ll_quick_login.getVisibility() == View.VISIBLE) {
				showT(t1);
			}
			if (loginListener != null) {
				loginListener.loginError(new LoginErrorMsg(code, msg));
			}
			return;
		}
		// 保存到数据库和本地
		UserLoginInfoDao dao = UserLoginInfoDao.getInstance(acontext);
		// Delete then save keeps a single record per username, holding the latest password.
		if (dao.findUserLoginInfoByName(result.username)) {
			dao.deleteUserLoginByName(result.username);
		}
		dao.saveUserLoginInfo(result.username, result.password);
		AppDataShared.fx(acontext).saveUserLoginKey(result.username, result.password);
		// The session is saved as returned, even when empty. The static sessionId changes only
		// when the new value is non-empty.
		AppDataShared.fx(acontext).saveSessionid(result.sess);
		if (!TextUtils.isEmpty(result.sess)) {
			ValnonorSDKAppService.sessionId = result.sess;
		}
		ValnonorUserInfo userinfo = newUserInfo();
		userinfo.username = result.username;
		userinfo.password = result.password;
		userinfo.userid = result.userid;
		// The same object is assigned to both statics.
		ValnonorSDKAppService.userinfo = userinfo;
		ValnonorSDKAppService.serverid = result.severid;
		ValnonorSDKManager.userinfo = userinfo;
		// Defaults to 1, so missing or unreadable data skips the real-name dialog.
		int realname = 1;
		try {
			// Missing keys read as 0. For example, {"ttb":12.5} sets ttb to 12.5 and djq and gold
			// to 0. If parsing fails, the earlier balances stay.
			JSONObject balances = new JSONObject(result.balances);
			ValnonorSDKAppService.ttb = balances.optDouble("ttb", 0);
			ValnonorSDKAppService.djq = balances.optInt("djq", 0);
			ValnonorSDKAppService.gold = balances.optDouble("gold", 0);
		} catch (Exception e) {
			Lake.e("balances:" + e.getMessage());
		}
		try {
			realname = new JSONObject(result.data).optInt("realname", 1);
		} catch (Exception e) {
			Lake.e("data:" + e.getMessage());
		}
		// Either branch ends at the notice board. Here realname 0 shows the dialog first.
		if (realname == 0) {
			realName();
		} else {
			vmNoticeBoard.getNoticeBoard();
		}
	}

	/****
	 * 弹出实名注册对话框
	 */
	public void realName() {
		// Hides the login UI so only the dialog remains.
		view_login.setVisibility(View.GONE);
		ll_quick_login.setVisibility(View.GONE);
		final IdentifyDialog identifyDialog = new IdentifyDialog(acontext);//在构造方法里传入上下文
		identifyDialog.setCanceledOnTouchOutside(false);
		identifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//设置dialog输入框可操作
		identifyDialog.setView(new EditText(acontext));//设置显示Dialog界面
		identifyDialog.show();//显示dialog的方法

		identifyDialog.setClicklistener(new IdentifyDialog.ClickListenerInterface() {//设置dialog的接口

			@Override
			public void doCancel() {//当点击了取消按钮时执行这个动作
				identifyDialog.dismiss();//关闭dialog
				vmNoticeBoard.getNoticeBoard();
			}

			@Override
			public void doBind(String username, String id) {//当点击了绑定按钮时执行这个动作
				// username here is the real name typed into the dialog, not the account name.
				if (username.equals("")) {
					Toast.makeText(acontext, "请填写真实姓名", Toast.LENGTH_LONG).show();
				} else if (id.equals("")) {
					Toast.makeText(acontext, "请填写身份证号", Toast.LENGTH_LONG).show();
				} else {
					// Runs off the main thread because GetDataImpl.identify blocks on the network.
					new AsyncTask<Void, Void, ResultCode>() {
						@SuppressLint("WrongThread")
						@Override
						protected ResultCode doInBackground(Void... params) {
							JSONObject json = new JSONObject();
							try {
								// i carries the logged-in account name, and r and id carry the two
								// dialog inputs.
								json.put("i", ValnonorSDKAppService.userinfo.username);
								json.put("r", username);
								json.put("id", id);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return GetDataImpl.getInstance(acontext).identify(json.toString());
						}

						@Override
						protected void onPostExecute(ResultCode result) {
							super.onPostExecute(result);
							identifyDialog.dismiss();
							// result is never null, since post always returns a ResultCode. Login
							// continues to the notice board for any code, including -1 from a
							// network failure.
							if (result.code == 1) {
								vmNoticeBoard.getNoticeBoard();
							} else {
								vmNoticeBoard.getNoticeBoard();
							}
						}
					}.execute();
				}
			}
		});
	}
}
