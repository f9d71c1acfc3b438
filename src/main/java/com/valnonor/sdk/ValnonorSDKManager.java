/*
 * Gives the game one lazily created singleton for the whole SDK. init stores the Application and
 * writes the game ids, device info and SMS permission flag into ValnonorSDKAppService's static
 * fields. showLogin and showPay hand their listener to the target activity through a static field
 * before starting it. The float methods and logout pass through to FloatWindowManager and
 * Float2ViewImpl, and logout does nothing until init has stored the Application.
 */
package com.valnonor.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.valnonor.sdk.domain.DeviceMsg;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.floatwindow.Float2ViewImpl;
import com.valnonor.sdk.floatwindow.FloatWindowManager;
import com.valnonor.sdk.floatwindow.JiasuqiuUtil;
import com.valnonor.sdk.ui.ChargeActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.util.LTImeiUtil;
import com.valnonor.sdk.util.Lake;

/**
 * 游戏调用 SDK 的入口：初始化、登录、支付、浮窗、退出登录
 */
public class ValnonorSDKManager {
	/** 浮窗图标版本，换版本会重新下载图标 */
	public static String faceIconVer = "1";
	/**
	 * Cleared together with ValnonorSDKAppService.userinfo in Float2ViewImpl.logout.
	 */
	public static ValnonorUserInfo userinfo;
	/** 浮窗权限提示框最多弹几次 */
	public static int fuchuangCheckNum = 3;
	/** 注册页是否显示账号注册入口 */
	public static boolean customregister = true;

	private static Application app;
	private static ValnonorSDKManager instance;

	/**
	 * synchronized so two threads calling at once cannot create two managers.
	 */
	public static synchronized ValnonorSDKManager getInstance() {
		if (instance == null) {
			instance = new ValnonorSDKManager();
		}
		return instance;
	}

	public static Application getApp() {
		return app;
	}

	/**
	 * 初始化：游戏参数、设备信息、短信权限、设备号，并查询加速球开关
	 */
	public void init(Activity activity, String appid, String gameid, String agentid) {
		// Stored first, so getApp and logout work even if a later step of init throws.
		app = activity.getApplication();
		ValnonorSDKAppService.appid = appid;
		ValnonorSDKAppService.gameid = gameid;
		ValnonorSDKAppService.agentid = agentid;
		ValnonorSDKAppService.dm = deviceMsg(activity);
		// checkCallingOrSelfPermission covers this process, so the flag reflects whether the host
		// app holds READ_SMS.
		ValnonorSDKAppService.sms_flag = activity.checkCallingOrSelfPermission(Manifest.permission.READ_SMS)
				== PackageManager.PERMISSION_GRANTED;
		LTImeiUtil.fx(activity).getImeiL();
		JiasuqiuUtil.alloc(activity);
		Lake.e("ValnonorSDKManager init " + appid + " " + gameid + " " + agentid);
	}

	private DeviceMsg deviceMsg(Activity activity) {
		DeviceMsg dm = new DeviceMsg();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Holds the pixel size, not density: a 1080 by 1920 screen gives "1080*1920".
		dm.dpi = metrics.widthPixels + "*" + metrics.heightPixels;
		dm.devicename = Build.MODEL;
		dm.deviceinfo = "Android " + Build.VERSION.RELEASE + " " + Build.MANUFACTURER + " " + Build.MODEL;
		// Both start empty so they are never null when there is no active network or a lookup
		// throws.
		dm.net_type = "";
		dm.ProvidersName = "";
		// Any exception from either system-service lookup is logged, and the fields keep what was
		// set before it.
		try {
			NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (info != null) dm.net_type = info.getTypeName();
			dm.ProvidersName = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		} catch (Exception e) {
			Lake.e("deviceMsg:" + e.getMessage());
		}
		return dm;
	}

	public void showLogin(Activity activity, OnLoginListener listener) {
		// The listener is placed in a static on LoginActivity before the start, so it is there
		// when the activity is created; each call replaces the previous one.
		LoginActivity.setLoginListener(listener);
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/**
	 * 打开充值页，结果交给 listener
	 */
	public void showPay(Activity activity, String roleid, double money, String serverid, String productname,
			String productdesc, String fcallbackurl, String attach, OnPaymentListener listener) {
		// Same static hand-over as showLogin; each call replaces the listener held in
		// ChargeActivity.paymentListener.
		ChargeActivity.paymentListener = listener;
		Intent intent = new Intent(activity, ChargeActivity.class);
		intent.putExtra("roleid", roleid);
		// money goes in as a double extra and must be read back with getDoubleExtra.
		intent.putExtra("money", money);
		intent.putExtra("serverid", serverid);
		intent.putExtra("productname", productname);
		intent.putExtra("productdesc", productdesc);
		intent.putExtra("fcallbackurl", fcallbackurl);
		intent.putExtra("attach", attach);
		activity.startActivity(intent);
	}

	public void showFloat() {
		FloatWindowManager.getInstance().inAppShowFloat();
	}

	public void hideFloat() {
		FloatWindowManager.getInstance().inAppHideFloat();
	}

	public void removeFloat() {
		FloatWindowManager.getInstance().dismissWindow();
	}

	public void setLogoutListener(OnLogoutListener listener) {
		FloatWindowManager.setLogoutlistener(listener);
	}

	/**
	 * 游戏主动退出登录（与浮窗里的“退出”相同）
	 */
	public void logout() {
		// Returns silently before init, because Float2ViewImpl.logout needs the Application
		// context.
		if (app == null) return;
		Float2ViewImpl.logout(app);
	}
}
