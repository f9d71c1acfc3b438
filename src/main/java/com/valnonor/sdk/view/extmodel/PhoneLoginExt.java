/*
 * Runs one-tap phone login. getToken asks OneKeyAuth for a carrier token for the stored Activity.
 * On success it builds a ValnonorUserInfo from the device id, device info and agent id, then
 * starts UserLoginAliAsyTask with that token and the caller's LoginOverBack. On failure the same
 * callback gets a ResultCode with code -1 and the carrier message, so the caller sees one result
 * path either way.
 */
package com.valnonor.sdk.view.extmodel;

import android.app.Activity;

import com.carrier.onekey.OneKeyAuth;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.LTImeiUtil;
import com.valnonor.sdk.view.vm.viewloginholders.UserLoginAliAsyTask;
import com.valnonor.sdk.view.vm.viewloginholders.UserLoginBaseAsyncTask;

/**
 * 本机号码一键登录：向运营商取 token，再用 token 登录
 */
public class PhoneLoginExt {
	private Activity acontext;
	private UserLoginBaseAsyncTask.LoginOverBack back;

	public PhoneLoginExt(Activity acontext, UserLoginBaseAsyncTask.LoginOverBack back) {
		this.acontext = acontext;
		this.back = back;
	}

	public void getToken() {
		OneKeyAuth.getToken(acontext, new OneKeyAuth.TokenListener() {
			@Override
			public void onToken(String token) {
				ValnonorUserInfo userinfo = new ValnonorUserInfo();
				userinfo.imeil = LTImeiUtil.fx(acontext).getImeiL();
				userinfo.deviceinfo = ValnonorSDKAppService.dm.deviceinfo;
				userinfo.agent = ValnonorSDKAppService.agentid;
				UserLoginAliAsyTask task = new UserLoginAliAsyTask(acontext, userinfo, token);
				task.setPhoneLoginExt(PhoneLoginExt.this);
				task.setBack(back).execute();
			}

			@Override
			public void onFailed(String msg) {
				// 取号失败按登录失败回报
				ResultCode rc = new ResultCode();
				rc.code = -1;
				rc.msg = msg;
				back.overLogin(rc);
			}
		});
	}
}
