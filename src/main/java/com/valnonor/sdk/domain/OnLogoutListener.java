/*
 * Called by Float2ViewImpl.logout after the local login state is cleared.
 */
package com.valnonor.sdk.domain;

/** 退出登录监听 */
public interface OnLogoutListener {
	void logoutSuccess();
}
