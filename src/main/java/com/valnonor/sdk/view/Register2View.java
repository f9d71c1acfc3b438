/*
 * Registration screen holding two forms, phone registration (registerT1) and account registration
 * (registerT2), with one visible at a time. A shared listener swaps the visible form and the
 * title. Both forms report completion to this view, which hides itself and then notifies the
 * delegate set through setOnOverRegistDelegate. The back button hides this view and the
 * verification view rather than closing anything. Links for the user agreement open in
 * FloatWebActivity through web.
 */
package com.valnonor.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.LTImeiUtil;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.view.view.ViewDelegateOnOverRegister;
import com.valnonor.sdk.view.view.ViewGeet;
import com.valnonor.sdk.view.view.ViewRegisterT1;
import com.valnonor.sdk.view.view.ViewRegisterT2;

/**
 * 这是新的注册页面
 */

public class Register2View extends BaseView implements ViewDelegateOnOverRegister {
    /**
     * May stay null. onOverRregister checks for null before forwarding.
     */
    private ViewDelegateOnOverRegister overRegisterDelegate;
    private TextView title;//标题
    private final View btnHidden;//隐藏界面
    public Activity acontext;
    ViewRegisterT1 registerT1;
    ViewRegisterT2 registerT2;
    ViewGeet viewGeet;
    private ValnonorUserInfo userinfo;
    private ViewGroup registRootView;

    /**
     * 注册第二种页面 新UI
     */
    public Register2View(Activity activity) {
        super(activity);
        this.acontext = activity;//上下文
        content_view = createViewByName("valnonor_register_2");//主体 content_view

        registRootView = findViewByName("registRootView");
        // A click listener makes the root view clickable, so taps on empty space are consumed here
        // instead of reaching views underneath.
        registRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Lake.e("点击了注册页面的无用区域");
            }
        });

        // Must come after acontext is assigned, since the device id lookup uses it.
        initData();
        btnHidden = findViewByName("btnHidden");//隐藏按钮(返回)
        // Routes the back button to this class's onClick.
        btnHidden.setOnClickListener(this);
        title = findViewByName("title");

        registerT1 = findViewByName("registerT1");
        registerT2 = findViewByName("registerT2");
        viewGeet = findViewByName("viewGeet");
        //显示手机号注册
        registerT1.setVisibility(View.VISIBLE);
        registerT2.setVisibility(View.GONE);
        title.setText("手机号注册");

        // 切换手机号/账户注册
        View.OnClickListener otherClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle decides only from registerT1's visibility. If T1 is GONE, T1 is
                // shown, and otherwise T2 is shown, so the two forms never appear together.
                if (registerT1.getVisibility() == View.GONE) {
                    registerT1.setVisibility(View.VISIBLE);
                    registerT2.setVisibility(View.GONE);
                    title.setText("手机号注册");
                } else {
                    registerT1.setVisibility(View.GONE);
                    registerT2.setVisibility(View.VISIBLE);
                    title.setText("账户注册");
                }
            }
        };
        registerT1.setOtherClick(otherClick);
        registerT2.setOtherClick(otherClick);

        View.OnClickListener userAggrmentClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                web("用户协议", UConstants.URL_USER_AGREMENT);
            }
        };
        registerT1.setUserAggrmentClick(userAggrmentClick);
        registerT2.setUserAggrmentClick(userAggrmentClick);
        registerT1.setOnOverRegistDelegate(this);
        registerT2.setOnOverRegistDelegate(this);

        // Only the account form receives the verification view. The back handler hides it too, so
        // it cannot stay on screen after this view is hidden.
        registerT2.setViewGeet(viewGeet);
    }

    public void web(String title, String url) {
        Intent intent = new Intent(context, FloatWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void initData() {
        // Collects the device id, device info and agent id into a fresh user record for
        // registration.
        userinfo = new ValnonorUserInfo();
        userinfo.imeil = LTImeiUtil.fx(acontext).getImeiL();
        userinfo.deviceinfo = ValnonorSDKAppService.dm.deviceinfo;
        userinfo.agent = ValnonorSDKAppService.agentid;
    }

    @Override
    public void onClick(View v) {
        if (btnHidden != null && v.getId() == btnHidden.getId()) {
            // The verification view is hidden first, so it is not left showing over the now-hidden
            // content.
            viewGeet.setVisibility(View.GONE);
            content_view.setVisibility(View.GONE);
        }
    }

    public void setOnOverRegistDelegate(ViewDelegateOnOverRegister overRegisterDelegate) {
        this.overRegisterDelegate = overRegisterDelegate;
    }

    @Override
    public void onOverRregister(View v, String username, String password) {
        // This view is hidden before the delegate runs, so the delegate sees it already gone.
        getContentView().setVisibility(View.GONE);
        if (overRegisterDelegate != null) {
            overRegisterDelegate.onOverRregister(v, username, password);
        }
    }

}
