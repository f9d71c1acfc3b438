/*
 * Runs a one-tap phone login off the UI thread. doInBackground adds the phone token, the stored
 * bt17 UUID and the Android release to the user's JSON, then posts it through loginQuick. In
 * onPostExecute, a code of -1 asks phoneLoginExt for a new token and shows the server message. Any
 * other code saves the session id to shared storage and to the static
 * ValnonorSDKAppService.sessionId, then notifies the LoginOverBack. setPhoneLoginExt must be
 * called before execute, because the failure path uses it.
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
import com.valnonor.sdk.util.LTDataTrack;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.view.extmodel.PhoneLoginExt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键登录
 * 异步任务
 * 调用 getInstance(context).loginQuick
 *
 */

public class UserLoginAliAsyTask extends UserLoginBaseAsyncTask{
    private PhoneLoginExt phoneLoginExt;
    /**
     * Token from the constructor, sent as "phonetoken".
     */
    private String token;
    public void setPhoneLoginExt(PhoneLoginExt phoneLoginExt) {
        this.phoneLoginExt = phoneLoginExt;
    }

    public UserLoginAliAsyTask(Context context, ValnonorUserInfo userInfo,String token) {
        super(context,userInfo);
        this.token=token;
    }

    @Override
    protected ResultCode doInBackground(Void... arg0) {
        JSONObject json=userInfo.buildJson(acontext);
        Lake.bigline1( "UserLoginAliAsyTask" );
        // A JSONException is only printed, so the request still goes out with the fields added
        // before it.
        try {
            json.put("phonetoken", token);
            json.put("bt17id", AppSDDataShare.loadStaticBt17UUID());
            json.put("deviceinfo","android"+Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Lake.e("login json:\n" + json.toString());
        return GetDataImpl.getInstance(acontext).loginQuick(json.toString());
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        super.onPostExecute(result);
        Lake.bigline1( "UserLoginAliAsyTask onPostExecute" );
        Lake.po(result);
        if (result.code == -1) {
            phoneLoginExt.getToken();
            Toast.makeText(acontext,""+result.msg,Toast.LENGTH_SHORT).show();
            changeLoginView(0);
            return;
        }
        LTDataTrack.P27Z10("一键登录成功");
        // The session is stored before overLogin, so it is already set when the callback runs.
        AppDataShared.fx(acontext).saveSessionid(result.sess);
        ValnonorSDKAppService.sessionId=result.sess;
        overLogin(result);
    }

    private void changeLoginView(int pos) {

    }
}
