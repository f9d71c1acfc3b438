/*
 * Logs in again from a saved session id. doInBackground adds the session id, the stored bt17 UUID
 * and the Android release to the user's JSON, posts it through loginQuick, then waits three
 * seconds before returning. onPostExecute drops the result when LoginView.is_cut_login is true. A
 * code of -1 asks phoneLoginExt for a new token and shows the message. Any other code stores the
 * new session id in shared storage and ValnonorSDKAppService.sessionId before calling the
 * LoginOverBack.
 */
package com.valnonor.sdk.view.vm.viewloginholders;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.AppDataShared;
import com.valnonor.sdk.util.AppSDDataShare;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.view.LoginView;
import com.valnonor.sdk.view.extmodel.PhoneLoginExt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话登录
 * 异步任务
 * 调用 getInstance(context).loginQuick
 *
 */

public class UserLoginSessAsyTask extends UserLoginBaseAsyncTask{
	private String sess;
	private PhoneLoginExt phoneLoginExt;
	public void setPhoneLoginExt(PhoneLoginExt phoneLoginExt) {
		this.phoneLoginExt = phoneLoginExt;
	}

	public UserLoginSessAsyTask(Context context, ValnonorUserInfo userInfo,String sess) {
		super(context,userInfo);
		this.sess=sess;
	}
	
	@Override
	protected ResultCode doInBackground(Void... arg0) {
		JSONObject json=userInfo.buildJson(acontext);
		Lake.bigline1( "UserLoginSessAsyTask" );
		try {
			json.put("sessionid", sess);
			json.put("bt17id", AppSDDataShare.loadStaticBt17UUID());
			json.put("deviceinfo","android"+Build.VERSION.RELEASE);
		} catch (JSONException e) {
			Logger.msg(e.getMessage());
		}
		Lake.e("login json:\n" + json.toString());
		ResultCode rc=GetDataImpl.getInstance(acontext).loginQuick(json.toString());
		Lake.e("login over1");
		// The three-second sleep delays onPostExecute after the network call has returned. An
		// interrupt ends the wait early but still returns rc.
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			Lake.e("sleep error :" + e.getMessage());
		}
		Lake.e("login over3");
		return rc;
	}
	
	@Override
	protected void onPostExecute(ResultCode result) {
		// Returning here skips both the session save and the callback.
		if(LoginView.is_cut_login==true){
			return;
		}
		super.onPostExecute(result);
		if (result.code == -1) {
			phoneLoginExt.getToken();
			Toast.makeText(acontext,""+result.msg,Toast.LENGTH_SHORT).show();
			changeLoginView(0);
			return;
		}
		AppDataShared.fx(acontext).saveSessionid(result.sess);
		ValnonorSDKAppService.sessionId=result.sess;
		overLogin(result);
	}

	private void changeLoginView(int pos) {

	}
}
