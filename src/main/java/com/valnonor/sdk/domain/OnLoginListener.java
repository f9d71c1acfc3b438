/*
 * Implemented by the game; ValnonorSDKManager.showLogin hands it to LoginActivity.
 */
package com.valnonor.sdk.domain;

/** 登录结果监听 */
public interface OnLoginListener {
	void loginSuccess(LogincallBack logincallBack);

	void loginError(LoginErrorMsg errorMsg);
}
