/*
 * Wraps the logged-in user passed to OnLoginListener.loginSuccess.
 */
package com.valnonor.sdk.domain;

/** 登录成功回调信息 */
public class LogincallBack {
	public ValnonorUserInfo userinfo;
}
