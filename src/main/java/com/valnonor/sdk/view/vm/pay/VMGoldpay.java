/*
 * Pays from the user's ValnonorSDKAppService.gold balance. When the balance covers the order,
 * chargeGold posts the order fields and the geetinfo string. A parsed reply sets
 * BaseAppData.ischarge and tells the payment listener of success, or of an error with code -1,
 * using the full money. The activity is then finished. A short balance only shows a toast.
 */
package com.valnonor.sdk.view.vm.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.ui.ChargeActivity;
import com.valnonor.sdk.util.BaseAppData;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.LTImeiUtil;
import com.valnonor.sdk.util.LTOKNetPayImpl;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.OkHttpClientManager;

import java.text.ParseException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class VMGoldpay extends VMPayBase {


    public VMGoldpay(Activity activity) {
        super(activity);
    }
    /**
     * Set through setGeetInfo from ChannelMessage.geetinfo and sent as is; it is null if never
     * set.
     */
    private String geetInfo;
    @Override
    public void pay() {

        // Example: money 6 needs a gold balance of at least 60; a balance of 59 is refused with a
        // toast and no request.
        double charge_money = payInfo.money;

        // 金币按十倍计算余额
        if (10.0 * charge_money > ValnonorSDKAppService.gold){
            Toast.makeText(context, "金币余额不足，请前往盒子获取", Toast.LENGTH_SHORT).show();
        }else {
            DialogUtil.showDialog(context, "正在充值中...");
            // Sends the money itself rather than the tenfold gold figure, with "djq" as the first
            // argument; the order fields are read straight from payInfo.
            LTOKNetPayImpl.chargeGold("djq",charge_money,LTImeiUtil.fx(context).getImeiL(),ValnonorSDKAppService.appid,ValnonorSDKAppService.agentid,ValnonorSDKAppService.userinfo.username,ValnonorSDKAppService.userinfo.trumpetusername,payInfo.roleid,payInfo.serverid,ValnonorSDKAppService.gameid,payInfo.productname,payInfo.productdesc,payInfo.attach,payInfo.fcallbackurl,geetInfo).call(new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onResponse(String response) throws ParseException {
                    try {
                        DialogUtil.dismissDialog();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }


                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // A reply that cannot be parsed gives a toast and an early return, leaving the
                    // activity open.
                    if (jsonObject == null) {
                        Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Lake.e("chargeTTB \n" + jsonObject.toString());
                    ResultCode resultCode = new ResultCode();
                    resultCode.parseTTBJson(jsonObject);
                    if(resultCode==null){
                        context.finish();
                    }else {
                        // Code 1 sets ischarge and reports success; other codes report -1 with the
                        // server's msg, and both report the undiscounted money.
                        if (resultCode.code == 1) {
                            BaseAppData.ischarge = true;
                            PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                            paymentCallbackInfo.money = charge_money;
                            paymentCallbackInfo.msg = resultCode.msg;
                            ChargeActivity.paymentListener.paymentSuccess(paymentCallbackInfo);

                        } else {
                            BaseAppData.ischarge = false;

                            PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                            paymentErrorMsg.code = -1;
                            paymentErrorMsg.msg = resultCode.msg;
                            paymentErrorMsg.money = charge_money;
                            ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
                        }

                        Intent intent = new Intent(context, ValnonorSDKAppService.class);
                        intent.putExtra("login_success", "login_success");
                        // The listener has already been called by this point, so the result is
                        // delivered before the screen closes.
                        context.finish();
                    }

                }

                @Override
                public void onError(Request request, Exception e) {
                    // Handled by the shared netError in VMPayBase.
                    netError();
                }
            });
        }


    }

    public void setGeetInfo(String geetInfo) {
        this.geetInfo = geetInfo;
    }
}
