/*
 * Callback receiving the tapped view and the entered username and password.
 */
package com.valnonor.sdk.view.view;

import android.view.View;

public interface ViewDelegateOnLoginClick {
	void onLogin(View btnView,String name, String pass);
}
