package com.valnonor.sdk.view.vm.pay;

import android.app.Activity;

import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.ui.ChargeActivity;
import com.valnonor.sdk.util.BaseAppData;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.MResource;

/**
 * setPayInfo must be called before pay(); every flow reads payInfo fields without a null check.
 */
abstract class VMPayBase {

    /**
     * 表示一种支付的流程
     */


    protected Activity context;
    protected PayInfo payInfo;

    public VMPayBase(Activity context){
        this.context = context;
    }
    public void setPayInfo(PayInfo payInfo)
    {
        this.payInfo = payInfo;
    }

    public abstract void pay();

    /**
     * A charge request that fails on the network ends like a refused one: the dialog closes, the
     * listener gets an error for payInfo.money, and the activity is closed.
     */
    protected void netError() {
        DialogUtil.dismissDialog();
        BaseAppData.ischarge = false;
        PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
        paymentErrorMsg.code = -1;
        paymentErrorMsg.msg = context.getString(MResource.getIdByName(context, "string", "net_error"));
        paymentErrorMsg.money = payInfo.money;
        ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
        context.finish();
    }
}
