/*
 * Performs the normal account login. doInBackground posts the user's JSON through login, and
 * onPostExecute decides whether anyone is still waiting for the result. If flag is true or the
 * DialogUtil dialog is showing, and LoginView.is_cut_login is false, the result goes to the
 * LoginOverBack. Otherwise a successful login (code 1) is logged straight back out on the thread
 * pool. Before that, the returned username and userid are copied into userInfo and the static
 * ValnonorSDKAppService.userinfo.
 */
package com.valnonor.sdk.view.vm.viewloginholders;

import android.content.Context;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.ThreadPoolManager;
import com.valnonor.sdk.view.LoginView;

import org.json.JSONObject;

/**
 * 正常登录
 * 异步任务
 * 调用 getInstance(context).login
 *
 */

public class UserLoginAsyTask extends UserLoginBaseAsyncTask{
	/**
	 * When true, the result is delivered even if no dialog is showing.
	 */
	private boolean flag;

	public UserLoginAsyTask(Context context, ValnonorUserInfo userInfo,boolean flag) {
		super(context,userInfo);
		Lake.e( "~~~~~~login " + flag );
		this.flag = flag;
	}
	
	@Override
	protected ResultCode doInBackground(Void... arg0) {
		Lake.e( "~~~~~~login:\n" );
		JSONObject json=userInfo.buildJson(acontext);
		Lake.bigline1( "UserLoginAsyTask" );
		Lake.e("login json:\n" + json.toString());
		return GetDataImpl.getInstance(acontext).login(json.toString());
	}
	
	@Override
	protected void onPostExecute(final ResultCode result) {
		Lake.e("login json:\n" + result.msg);
		Lake.e("LoginView.is_cut_login\n" + LoginView.is_cut_login);
		// Example: flag false with the dialog closed takes the else branch. So does flag true
		// while is_cut_login is true.
		if((flag==true || DialogUtil.isShowing()==true)&& !LoginView.is_cut_login){
			super.onPostExecute(result);
			overLogin(result);
		}else{
			if(result!=null && result.code==1){
				ThreadPoolManager.getInstance().addTask(new Runnable() {
					@Override
					public void run() {
						try{
							userInfo.username=result.username;
							userInfo.userid = result.userid;
							ValnonorSDKAppService.userinfo=userInfo;
							// loginOut needs the account identity, so the username and userid from
							// the server response are filled in first.
							JSONObject object = userInfo.outInfoToJson();
							GetDataImpl.getInstance(acontext).loginOut(object.toString());
						}catch (NullPointerException e){
							e.printStackTrace();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
}
