/*
 * Holds the SDK's process-wide state in static fields: ValnonorSDKManager.init writes them and
 * Float2ViewImpl.logout clears the session and user. As a service, it shows the float window when
 * started with a login_success extra.
 */
package com.valnonor.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valnonor.sdk.domain.DeviceMsg;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.floatwindow.FloatWindowManager;
import com.valnonor.sdk.util.Lake;

/**
 * SDK 的全局数据（游戏和登录信息、余额、设备信息），以及登录成功后显示浮窗的服务：
 * 带 extra "login_success" 启动时显示浮窗（没有权限时走 FloatWindowManager 的申请）。
 */
public class ValnonorSDKAppService extends Service {
	public static String appid;
	public static String gameid;
	public static String agentid;
	public static String serverid;
	public static String sessionId;
	public static ValnonorUserInfo userinfo;
	public static DeviceMsg dm;
	public static double ttb;
	public static double gold;
	public static int djq;
	public static boolean sms_flag = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any non-null login_success value shows the float; a start without it, or a null intent,
		// does nothing.
		if (intent != null && intent.getStringExtra("login_success") != null) {
			Lake.e("ValnonorSDKAppService login_success");
			FloatWindowManager.getInstance().applyOrShowFloatWindow(this);
		}
		// START_NOT_STICKY means the system does not restart a killed service with a null intent.
		return START_NOT_STICKY;
	}
}
