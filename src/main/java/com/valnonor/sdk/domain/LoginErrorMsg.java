/*
 * Code and message pair handed to OnLoginListener.loginError.
 */
package com.valnonor.sdk.domain;

/** 登录失败信息 */
public class LoginErrorMsg {
	public int code;
	public String msg;

	public LoginErrorMsg(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}
