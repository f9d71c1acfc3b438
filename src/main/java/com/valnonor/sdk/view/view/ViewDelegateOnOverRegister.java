/*
 * Single-method callback handing a view plus two credential strings back.
 */
package com.valnonor.sdk.view.view;

import android.view.View;

/**注册完成后的回调代理，返回用户名和密码*/
public interface ViewDelegateOnOverRegister {
	void onOverRregister(View v1,String username, String password);
}
