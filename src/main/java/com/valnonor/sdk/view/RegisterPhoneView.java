/*
 * Drives a four-step phone sign-in panel: the user enters a phone number, and the server's reply
 * decides whether the flow goes to a password login or to an SMS-code login followed by setting a
 * password. userinfo collects the number, the password and the device fields that each network
 * call reads. loginOverInfo carries the SMS login result into the set-password step. Both branches
 * end in overLogin, which closes any progress dialog and, on a result code of 1, hides the panel
 * and hands the result to loginView. A Timer ticking once a second drives the resend countdown on
 * the SMS button while the view is attached.
 */
package com.valnonor.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.KeyboardUtils;
import com.valnonor.sdk.util.LTImeiUtil;
import com.valnonor.sdk.util.LTOKNetBImpl;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.OkHttpClientManager;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.view.extmodel.NetBaseZD;
import com.valnonor.sdk.view.extmodel.PhoneRegInfo;
import com.valnonor.sdk.view.view.ViewDelegateOnOverRegister;
import com.valnonor.sdk.view.vm.viewloginholders.UserLoginAsyTask;
import com.valnonor.sdk.view.vm.viewloginholders.UserLoginBaseAsyncTask;

import java.text.ParseException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LoginOverBack so that it can pass itself to UserLoginAsyTask and receive the
 * password-login result in overLogin.
 */
public class RegisterPhoneView extends BaseView implements ViewDelegateOnOverRegister, UserLoginBaseAsyncTask.LoginOverBack {
    /**v0*/
    public Activity acontext;
    /**
     * The four step panels are phone entry, password login, SMS code and new password;
     * viewSelecter keeps only the chosen one visible.
     */
    private ViewGroup vb0, vb1, vb2, vb3;
    private EditText et_v0_phone;
    private View btn_v0_next1;
    /**v1*/
    private View btn_v1_forget1;
    private TextView tv_v1_username;
    private EditText et_v1_password;
    private View btn_v1_next;
    /**v2*/
    private TextView tv_v2_username;
    private TextView btn_v2_code;
    private EditText et_v2_smscode;
    private View btn_v2_next;
    /**v3*/
    private EditText et_v3_password; // 设置密码
    private View btn_v3_next;
    /**info*/
    private ValnonorUserInfo userinfo;
    /**
     * Filled by smsCodeLogin; setV3Passworld reads its sess and later passes it to overLogin, so
     * it is only non-null once the SMS step has run.
     */
    private ResultCode loginOverInfo;
    /**time*/
    private Timer timer = null;
    /**
     * Seconds left on the resend countdown, reset to 60 when it reaches zero and by reStart.
     */
    private int time = 60;
    /**
     * Set once an SMS is sent and cleared when the countdown ends or on reStart; timer ticks are
     * no-ops while it is false.
     */
    private boolean canDaojishi = false;
    private ViewGroup registRootView;
    private final View btnHidden;
    private ViewDelegateOnOverRegister overRegisterDelegate;
    private LoginView loginView;

    public RegisterPhoneView(final Activity context) {
        super(context);
        this.acontext = context;
        this.content_view = createViewByName("valnonor_register_phone");
        registRootView = findViewByName("RootView");
        registRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Lake.e("点击了注册页面的无用区域");
            }
        });
        this.initData();
        btnHidden = findViewByName("btnHidden");
        btnHidden.setOnClickListener(this);
        bindView();
    }

    private void bindView() {
        vb0 = this.findViewByName("valnonor_register_phone_b0");
        vb1 = this.findViewByName("valnonor_register_phone_b1");
        vb2 = this.findViewByName("valnonor_register_phone_b2");
        vb3 = this.findViewByName("valnonor_register_phone_b3");
        viewSelecter(vb0);
        et_v0_phone = findViewByName("et_v0_phone");
        btn_v0_next1 = findViewByName("btn_v0_next1");
        btn_v0_next1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pn = et_v0_phone.getText().toString();
                if (TextUtils.isEmpty(pn)) {
                    Toast.makeText(v.getContext(),
                            "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The emptiness check runs before trimming, so input made only of spaces passes it
                // and is then caught here: it trims to length 0, which is under 11. Only length is
                // checked, so " 1380000000 " (10 characters after trimming) is rejected, while any
                // text of 11 or more characters passes.
                pn = pn.trim();
                if (pn.length() < 11) {
                    Toast.makeText(v.getContext(),
                            "请输入完整手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                KeyboardUtils.hideKeyboard(acontext);
                userinfo.username = pn;
                checkPhone();
            }
        });

        btn_v1_forget1 = findViewByName("btn_v1_forget1");
        btn_v1_forget1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                web("忘记密码",
                        UConstants.URL_Forgetpwd);
            }
        });
        tv_v1_username = findViewByName("tv_v1_username");
        et_v1_password = this.findViewByName("et_v1_password");
        btn_v1_next = this.findViewByName("btn_v1_next");
        btn_v1_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = et_v1_password.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(v.getContext(),
                            "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                KeyboardUtils.hideKeyboard(acontext);
                userinfo.password = pwd;
                // The password is stored on userinfo because UserLoginAsyTask reads the
                // credentials from that object.
                login();
            }
        });
        tv_v2_username = findViewByName("tv_v2_username");

        btn_v2_code = findViewByName("btn_v2_code");
        btn_v2_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
        et_v2_smscode = findViewByName("et_v2_smscode");
        btn_v2_next = this.findViewByName("btn_v2_next");
        btn_v2_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsCodeLogin();
            }
        });

        et_v3_password = this.findViewByName("et_v3_password");
        btn_v3_next = this.findViewByName("btn_v3_next");
        btn_v3_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setV3Passworld();
            }
        });
        this.startRetime();
        // The countdown timer stops while the view is off the window and starts again on its return.
        content_view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // bindView has already started a timer, so this null check stops the first attach
                // from creating a second one; it only restarts the timer after a detach.
                if (timer == null) startRetime();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                timer.cancel();
                // A cancelled Timer cannot be scheduled again, so the field is cleared and the
                // next attach builds a new one.
                timer = null;
            }
        });
    }


    private void smsCodeLogin() {
        String code = et_v2_smscode.getText().toString();
        LTOKNetBImpl.loginWithSms(userinfo,
                code, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) throws ParseException {
                        // A null body gets the generic server-error toast instead of reaching the
                        // JSON parser.
                        if (response == null) {
                            Toast.makeText(context, "服务器内部错误，请联系客服", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Lake.bigline1("smsCodeLogin smsCodeLogin smsCodeLogin");
                        Lake.po(response);
                        // The parsed result is kept in the field even on failure, but the flow
                        // moves to vb3 only when code equals 1.
                        loginOverInfo = new ResultCode();
                        try {
                            JSONObject jo = new JSONObject(response);
                            loginOverInfo.parseLoginJson(jo);
                            if (loginOverInfo.code != 1) {
                                Toast.makeText(context, loginOverInfo.msg, Toast.LENGTH_LONG).show();
                                return;
                            }
                            viewSelecter(vb3);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "服务器内部错误，请联系客服", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void setV3Passworld() {
        String pwd = et_v3_password.getText().toString();
        LTOKNetBImpl.setPassword(
                loginOverInfo.sess,
                pwd, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) throws ParseException {
                        // A refused password stays on this step with the server's message; once it
                        // is set, overLogin finishes with the code that the SMS login returned.
                        JSONObject jo;
                        // A body that is not JSON becomes an empty object, so optInt returns 0 and
                        // the failure branch shows the default message.
                        try {
                            jo = new JSONObject(response);
                        } catch (JSONException e) {
                            jo = new JSONObject();
                        }
                        if (jo.optInt("code") != 1) {
                            Toast.makeText(context, jo.optString("msg", "服务器内部错误，请联系客服"), Toast.LENGTH_LONG).show();
                            return;
                        }
                        overLogin(loginOverInfo);
                    }
                });
    }

    /**
     * This uses userinfo.username, which the phone step set before vb2 could be shown.
     */
    private void sendSmsCode() {
        LTOKNetBImpl.sendSmsCode(userinfo.username,
                new OkHttpClientManager.ResultCallback<NetBaseZD>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(NetBaseZD response) throws ParseException {
                        Lake.bigline1("sendSmsCode sendSmsCode sendSmsCode sendSmsCode");
                        Lake.po(response);
                        // Success here is a z value of 1; any other value shows the d field as the
                        // error text.
                        if (response.getZ() != 1) {
                            Toast.makeText(context, "异常:" + response.getD(),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The button stays disabled until the countdown reaches zero. Setting
                        // canDaojishi lets the already running timer start counting instead of
                        // starting a new one.
                        btn_v2_code.setEnabled(false);
                        canDaojishi = true;
                    }
                });

    }

    private void startRetime() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // This check runs on the timer thread, so idle ticks return without posting any
                // work to the UI thread.
                if (!canDaojishi) return;
                acontext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The countdown runs on the UI thread. After a send, the first tick shows
                        // "已发送(59)". The sixtieth tick brings time to 0, so the same run resets it
                        // to 60, clears the flag and re-enables the button with the retry text.
                        time--;
                        btn_v2_code.setText("已发送(" + time + ")");
                        if (time <= 0) {
                            canDaojishi = false;
                            time = 60;
                            btn_v2_code.setEnabled(true);
                            btn_v2_code.setText("重新获取验证码");
                        }
                    }
                });
            }
        };
        // The first run is 60 ms after construction because time is still 60 here, then once per
        // second. The timer runs while the view is on the window, and ticks do nothing until
        // canDaojishi is set.
        timer.schedule(timerTask, time, 1000);//1s执行
    }

    private void login() {
        DialogUtil.showDialog(acontext, "正在登录...");
        // setBack(this) routes the task's result to overLogin in this class. The progress dialog
        // shown just above is dismissed there.
        UserLoginBaseAsyncTask userLoginBaseAsyncTask = new UserLoginAsyTask(context, userinfo, false);
        userLoginBaseAsyncTask.setBack(this).execute();
    }

    private void checkPhone() {
        LTOKNetBImpl.checkPhone(userinfo.username,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) throws ParseException {
                        Lake.bigline1("checkPhone");
                        // A missing c part means the server refused the number, and b is shown as
                        // its message.
                        PhoneRegInfo phoneRegInfo = JSON.parseObject(response, PhoneRegInfo.class);
                        Lake.po(phoneRegInfo);
                        if (phoneRegInfo == null) {
                            Toast.makeText(context, "登录异常，请使用其他登录方式。", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (phoneRegInfo.getC() == null) {
                            Toast.makeText(context, "" + phoneRegInfo.getB(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Only a number that is both registered and has a password goes to the
                        // password step. Any other mix goes to the SMS step, including an
                        // unregistered number or one registered without a password.
                        if (phoneRegInfo.getC().getReg() == 1 && phoneRegInfo.getC().getPwd() == 1) {
                            // 跳转到输入密码界面
                            Lake.bigline1("A");
                            tv_v1_username.setText(userinfo.username);
                            viewSelecter(vb1);
                            animUp(tv_v1_username);
                        } else {
                            // 非密码方式登录
                            Lake.bigline1("B");
                            tv_v2_username.setText(userinfo.username);
                            viewSelecter(vb2);
                        }
                    }
                });
    }

    private void animUp(TextView tv) {
        // The name slides up 40 pixels into place over 333 ms, since the y offset animates from 40
        // to 0.
        Animation animation = new TranslateAnimation(0, 0, 40, 0);
        animation.setDuration(333);
        tv.startAnimation(animation);
    }

    /**
     * Hides all four panels before showing the target. If the view passed in is not one of them,
     * all four stay hidden.
     */
    public void viewSelecter(View vis) {
        vb0.setVisibility(View.GONE);
        vb1.setVisibility(View.GONE);
        vb2.setVisibility(View.GONE);
        vb3.setVisibility(View.GONE);
        vis.setVisibility(View.VISIBLE);
    }

    public void web(String title, String url) {
        Intent intent = new Intent(context, FloatWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Runs in the constructor before bindView, so userinfo exists before any click handler can
     * write the phone number or password into it.
     */
    private void initData() {
        userinfo = new ValnonorUserInfo();
        userinfo.imeil = LTImeiUtil.fx(acontext).getImeiL();
        userinfo.deviceinfo = ValnonorSDKAppService.dm.deviceinfo;
        userinfo.agent = ValnonorSDKAppService.agentid;
    }

    @Override
    public void onClick(View view) {
        if (btnHidden != null && view.getId() == btnHidden.getId()) {
            // This only hides the panel. The current step, typed text and countdown state are kept
            // until reStart is called.
            content_view.setVisibility(View.GONE);
        }
    }


    public void setOnOverRegistDelegate(ViewDelegateOnOverRegister overRegisterDelegate) {
        this.overRegisterDelegate = overRegisterDelegate;
    }

    @Override
    public void onOverRregister(View view, String u, String p) {
        // The panel hides even when no delegate is set; the callback is forwarded only when one
        // was given through setOnOverRegistDelegate.
        this.getContentView().setVisibility(View.GONE);
        if (overRegisterDelegate != null) {
            overRegisterDelegate.onOverRregister(view, u, p);
        }
    }

    /**
     * Returns to the phone step and stops the countdown by clearing its flag. The timer itself
     * keeps running, so its ticks simply do nothing until the next send.
     */
    public void reStart() {
        et_v0_phone.setText("");
        viewSelecter(vb0);
        et_v2_smscode.setText("");

        canDaojishi = false;
        time = 60;
        btn_v2_code.setEnabled(true);
        btn_v2_code.setText("获取验证码");
    }

    public void setLoginCall(LoginView loginView) {
        this.loginView = loginView;
    }

    @Override
    public void overLogin(final ResultCode code) {
        Lake.bigline1("overLoginoverLogin overLoginoverLogin overLoginoverLogin overLoginoverLogin");
        Lake.po(code);
        // The SMS path reaches here without having shown a dialog, so dismissal only happens when
        // one is showing. Errors from closing it are logged so they do not stop the result
        // handling.
        if (DialogUtil.isShowing()) {
            try {
                DialogUtil.dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A null result gets the generic message; otherwise the server's msg is shown and the
        // panel stays open on its current step.
        if (code == null || code.code != 1) {
            String msg = "登录错误，请您联系客服";
            if (code != null)
                msg = code.msg;
            Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        content_view.setVisibility(View.GONE);
        // loginView is used without a null check, so setLoginCall must be called before any login
        // can succeed.
        loginView.overLogin(code);
    }
}
