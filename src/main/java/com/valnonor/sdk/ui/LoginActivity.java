/*
 * Hosts login on BaseActivity's view stack: onCreate puts a LoginView at the bottom, and
 * showRegister pushes a RegisterView above it. Both views receive the static listener that
 * setLoginListener stored last, or null if it was never called, so it should be set before the
 * activity starts.
 */
package com.valnonor.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.view.LoginView;
import com.valnonor.sdk.view.RegisterView;

/**
 * 登录界面：底层是 LoginView，老注册页 RegisterView 压在它上面
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Static, so every instance of this activity shares the last listener set.
	 */
	private static OnLoginListener loginListener;

	/** 注册返回（RegisterView 的一键注册任务持有它） */
	public interface onRegisterBack {
	}

	public static void setLoginListener(OnLoginListener listener) {
		loginListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginView loginView = new LoginView(this, loginListener);
		pushView2Stack(loginView.getContentView());
	}

	/** 打开老注册页：返回按钮出栈，协议按钮打开用户协议 */
	public void showRegister() {
		RegisterView registerView = new RegisterView(this, loginListener);
		registerView.setOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both agreement ids open the same agreement page in FloatWebActivity; any other
				// click on the register view pops it.
				if (v.getId() == MResource.getIdByName(LoginActivity.this, "id", "tv_user_aggrement")
						|| v.getId() == MResource.getIdByName(LoginActivity.this, "id", "yijian_user_aggrement")) {
					Intent intent = new Intent(LoginActivity.this, FloatWebActivity.class);
					intent.putExtra("url", UConstants.URL_USER_AGREMENT);
					intent.putExtra("title", "用户协议");
					startActivity(intent);
				} else {
					// With LoginView below, the pop shows the login view again instead of
					// finishing.
					popViewFromStack();
				}
			}
		});
		// The listener is set before pushing, so the view is fully wired when it becomes the
		// content.
		pushView2Stack(registerView.getContentView());
	}
}
