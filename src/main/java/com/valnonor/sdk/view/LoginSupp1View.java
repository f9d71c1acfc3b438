package com.valnonor.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.view.vm.viewloginholders.VMNoticeBoard;
import com.valnonor.sdk.view.vm.viewloginholders.WebpageHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面的基类，提供实名认证弹窗
 */
public abstract class LoginSupp1View extends BaseView {
    public FragmentActivity acontext;
    /**
     * 这是登陆的主要部分
     */
    protected ViewGroup view_login;

    protected LoginSupp1View(Context context) {
        super(context);
    }

    protected RelativeLayout ll_quick_login;
    /**
     * 显示公告的webview的处理类
     */
    protected WebpageHolder wpHolder = null;
    protected VMNoticeBoard vmNoticeBoard = null;

    /****
     * 弹出实名注册对话框
     */
    public void realName() {
        view_login.setVisibility(View.GONE);
        ll_quick_login.setVisibility(View.GONE);
        final IdentifyDialog identifyDialog = new IdentifyDialog(acontext);//在构造方法里传入上下文
        identifyDialog.setCanceledOnTouchOutside(false);
        identifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//设置dialog输入框可操作
        identifyDialog.setView(new EditText(acontext));//设置显示Dialog界面
        identifyDialog.show();//显示dialog的方法

        identifyDialog.setClicklistener(new IdentifyDialog.ClickListenerInterface() {//设置dialog的接口

            @Override
            public void doCancel() {//当点击了取消按钮时执行这个动作
                identifyDialog.dismiss();//关闭dialog
                vmNoticeBoard.getNoticeBoard();
            }

            @Override
            public void doBind(String username, String id) {//当点击了绑定按钮时执行这个动作
                if (username.equals("")) {
                    Toast.makeText(acontext, "请填写真实姓名", Toast.LENGTH_LONG).show();
                } else if (id.equals("")) {
                    Toast.makeText(acontext, "请填写身份证号", Toast.LENGTH_LONG).show();
                } else {
                    new AsyncTask<Void, Void, ResultCode>() {
                        @SuppressLint("WrongThread")
                        @Override
                        protected ResultCode doInBackground(Void... params) {
                            JSONObject x = new JSONObject();
                            try {
                                x.put("i", ValnonorSDKAppService.userinfo.username);
                                x.put("r", username);
                                x.put("id", id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            GetDataImpl getDataImpl = GetDataImpl
                                    .getInstance(acontext);
                            ResultCode doLogin = getDataImpl.identify(x.toString());
                            return doLogin;
                        }

                        @Override
                        protected void onPostExecute(ResultCode doLogin) {
                            super.onPostExecute(doLogin);
                            identifyDialog.dismiss();
                            if (doLogin.code == 1) {
                                vmNoticeBoard.getNoticeBoard();
                            } else {
                                vmNoticeBoard.getNoticeBoard();
                            }
                        }
                    }.execute();
                }
            }
        });
    }
}
