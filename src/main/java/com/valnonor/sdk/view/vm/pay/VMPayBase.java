package com.valnonor.sdk.view.vm.pay;

import android.app.Activity;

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
}
