/*
 * Drives the SDK the way a host game would. onCreate builds a column of four buttons, initializes
 * the SDK with fixed ids, registers a logout listener and opens the login screen. Payment, float
 * show/hide and logout are each one button calling the shared ValnonorSDKManager singleton. Every
 * result reaches the two listener fields, which only print. After a logout the listener opens the
 * login screen again with the same login listener.
 */
package com.valnonor.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;

/**
 * 示例游戏：只做游戏该做的事——初始化 SDK、打开登录，再用按钮支付、显示/隐藏浮窗、退出登录，
 * 把各个监听收到的内容打印出来。
 */
public class ExampleGameActivity extends Activity {
    /**
     * getInstance returns the same process-wide manager on every call, so state stored by init is
     * seen by the later button calls.
     */
    private final ValnonorSDKManager sdk = ValnonorSDKManager.getInstance();

    /**
     * Kept in a field so the first showLogin and the one made after a logout hand over the same
     * listener object.
     */
    private final OnLoginListener loginListener = new OnLoginListener() {
        @Override
        public void loginSuccess(LogincallBack cb) {
            print("loginSuccess: username=" + cb.userinfo.username + " userid=" + cb.userinfo.userid
                    + " sub-account=" + cb.userinfo.trumpetusername);
        }

        @Override
        public void loginError(LoginErrorMsg err) {
            print("loginError: code=" + err.code + " msg=" + err.msg);
        }
    };

    /**
     * Passed with every showPay call, and the SDK keeps it in a static field, so the latest call's
     * listener is the one that gets the result.
     */
    private final OnPaymentListener payListener = new OnPaymentListener() {
        @Override
        public void paymentSuccess(PaymentCallbackInfo info) {
            print("paymentSuccess: money=" + info.money + " msg=" + info.msg);
        }

        @Override
        public void paymentError(PaymentErrorMsg err) {
            print("paymentError: code=" + err.code + " msg=" + err.msg + " money=" + err.money);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        button(root, "支付 6 元", new View.OnClickListener() {
            public void onClick(View v) {
                // Asks for 6.0 for role1 on server s1, with an empty fcallbackurl and attach text
                // order-attach; each value goes into the ChargeActivity intent under its parameter
                // name.
                sdk.showPay(ExampleGameActivity.this, "role1", 6.0, "s1", "60元宝", "60个元宝",
                        "", "order-attach", payListener);
            }
        });
        button(root, "显示浮窗", new View.OnClickListener() {
            public void onClick(View v) {
                sdk.showFloat();
            }
        });
        button(root, "隐藏浮窗", new View.OnClickListener() {
            public void onClick(View v) {
                sdk.hideFloat();
            }
        });
        button(root, "退出登录", new View.OnClickListener() {
            public void onClick(View v) {
                sdk.logout();
            }
        });
        setContentView(root);

        // init must run before logout can work, because it stores the Application that logout
        // needs; until then logout does nothing.
        sdk.init(this, "1001", "2001", "agent01");
        // Registered before login opens, so a logout from either the button or the float panel
        // reopens the login screen.
        sdk.setLogoutListener(new OnLogoutListener() {
            public void logoutSuccess() {
                print("logoutSuccess");
                sdk.showLogin(ExampleGameActivity.this, loginListener);
            }
        });
        // Starts LoginActivity over this activity; the test looks for exactly this intent.
        sdk.showLogin(this, loginListener);
    }

    private void button(LinearLayout root, String text, View.OnClickListener l) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(l);
        root.addView(b);
    }

    /**
     * Static so the Robolectric test can log with the same prefix without an activity instance.
     */
    static void print(String s) {
        System.out.println("[ExampleGame] " + s);
    }
}
