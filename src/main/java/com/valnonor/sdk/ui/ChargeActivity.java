package com.valnonor.sdk.ui;

import android.content.Intent;
import android.os.Bundle;

import com.valnonor.sdk.domain.OnChargerListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PayResult;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.util.BaseAppData;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.view.ChargeWebView;
import com.valnonor.sdk.view.vm.pay.PayInfo;

/**
 * 充值页：显示 ChargeWebView，把各支付方式的结果交给 paymentListener
 */
public class ChargeActivity extends ChargeSupp1Activity {
    public static OnPaymentListener paymentListener;
    public static ChargeActivity instance;

    private double charge_money;
    private ChargeWebView chargeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        charge_money = getIntent().getDoubleExtra("money", 0.0);
        chargeView = new ChargeWebView(this, new OnChargerListener() {
            @Override
            public void chargerSuccess(double money) {
                payResult(1, "充值成功", money);
            }
        });
        pushView2Stack(chargeView.getContentView());
        chargeView.setBackOnlist(onclick);
        findViewById(MResource.getIdByName(this, "id", "iv_ingame")).setOnClickListener(onclick);
    }

    /**
     * 支付宝结果，9000 为成功
     */
    public void aliPayRes(PayResult payResult) {
        int code = -1;
        try {
            code = Integer.parseInt(payResult.getResultStatus());
        } catch (Exception e) {
            e.printStackTrace();
        }
        payResult(code == 9000 ? 1 : code, payResult.getMemo(), orderMoney());
    }

    /**
     * 所下订单的金额；还没下单时为 showPay 的金额
     */
    private double orderMoney() {
        PayInfo payInfo = chargeView.getPayInfo();
        return payInfo == null ? charge_money : payInfo.money;
    }

    /**
     * 支付完成页点击返回
     */
    public void payOverWebClick(PayInfo payInfo) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            // 微信H5支付页带回 code、msg
            if (data == null) {
                payResult(-1, "支付未完成", orderMoney());
            } else {
                payResult(data.getIntExtra("code", -1), data.getStringExtra("msg"), orderMoney());
            }
        } else if (requestCode == 600) {
            // 网页支付页关闭后显示支付完成页
            chargeView.payOver();
        }
    }

    /**
     * code 1 报成功，其余报失败，然后关闭
     */
    private void payResult(int code, String msg, double money) {
        if (code == 1) {
            BaseAppData.ischarge = true;
            PaymentCallbackInfo info = new PaymentCallbackInfo();
            info.money = money;
            info.msg = msg;
            paymentListener.paymentSuccess(info);
        } else {
            BaseAppData.ischarge = false;
            PaymentErrorMsg err = new PaymentErrorMsg();
            err.code = code;
            err.msg = msg;
            err.money = money;
            paymentListener.paymentError(err);
        }
        finish();
    }
}
