/*
 * Base for the login AsyncTasks. Subclasses read acontext and userInfo in doInBackground and
 * report the ResultCode through overLogin, which forwards it to the LoginOverBack set by setBack.
 */
package com.valnonor.sdk.view.vm.viewloginholders;

import android.content.Context;
import android.os.AsyncTask;

import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ValnonorUserInfo;

/**
 * 登录
 * 异步任务基类
 *
 */
public abstract class UserLoginBaseAsyncTask extends AsyncTask<Void, Void, ResultCode>{

	public interface LoginOverBack{
		void overLogin(ResultCode result);
	}

	protected LoginOverBack back;
	
	protected ValnonorUserInfo userInfo;
	
	protected Context acontext;

	/**
	 * Returns this so the callback can be chained before execute.
	 */
	public UserLoginBaseAsyncTask setBack(LoginOverBack back) {
		this.back = back;
		return this;
	}

	public UserLoginBaseAsyncTask(Context context, ValnonorUserInfo userInfo) {
		super();
		this.acontext = context;
		this.userInfo = userInfo;
	}

	/**
	 * Does nothing when no callback was set.
	 */
	protected void overLogin(ResultCode result){
		if(back!=null){
			back.overLogin(result);
		}
	}

}
