/*
 * Plain order record that VMPay fills and each payment flow reads; toString serialises the public
 * fields to JSON with fastjson.
 */
package com.valnonor.sdk.view.vm.pay;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;

public class PayInfo {
   public String roleid;
   public String serverid;
   public double discount;
   public double money;

    public  String productname;
    public  String productdesc;
    public  String fcallbackurl;
    public  String attach;
    public  String cid;

    @NonNull
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
