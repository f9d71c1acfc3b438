/*
 * Pays from the user's ValnonorSDKAppService.djq balance. If the order's money fits, a chargeDZQ
 * request goes to the server with the geetinfo string; otherwise a toast reports a low balance and
 * nothing is sent. On a parsed reply, BaseAppData.ischarge is set and
 * ChargeActivity.paymentListener hears success or failure with the full order money. The activity
 * is then finished. setPayInfo and setGeetInfo come before pay(), which reads both.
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

public class VMDzqpay extends VMPayBase {


    public VMDzqpay(Activity activity) {
        super(activity);
    }
    /**
     * Set through setGeetInfo from ChannelMessage.geetinfo and sent unchanged; it is null if never
     * set.
     */
    private String geetInfo;
    @Override
    public void pay() {

        String productname = payInfo.productname;
        String productdesc = payInfo.productdesc;
        String fcallbackurl = payInfo.fcallbackurl;
        String attach = payInfo.attach;

        String roleid = payInfo.roleid;
        String serverid = payInfo.serverid;
        // Charged at face value with no discount; for example, money 30 needs a djq balance of at
        // least 30.
        double charge_money = payInfo.money;

        // An equal balance is enough, since only money strictly above djq is refused; a refusal
        // sends no request and leaves the activity open.
        if (charge_money > ValnonorSDKAppService.djq){
            Toast.makeText(context, "代金券余额不足，请前往盒子获取", Toast.LENGTH_SHORT).show();
        }else {
            DialogUtil.showDialog(context, "正在充值中...");
            // The dialog stays up until the reply handler or netError closes it.
            LTOKNetPayImpl.chargeDZQ("djq",charge_money,LTImeiUtil.fx(context).getImeiL(),ValnonorSDKAppService.appid,ValnonorSDKAppService.agentid,ValnonorSDKAppService.userinfo.username,ValnonorSDKAppService.userinfo.trumpetusername,roleid,serverid,ValnonorSDKAppService.gameid,productname,productdesc,attach,fcallbackurl,geetInfo).call(new OkHttpClientManager.ResultCallback<String>() {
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

                    // A reply that cannot be parsed shows a toast and returns early, leaving the
                    // activity open and the listener uncalled.
                    if (jsonObject == null) {
                        Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Lake.e("chargeTTB \n" + jsonObject.toString());
                    ResultCode resultCode = new ResultCode();
                    resultCode.parseTTBJson(jsonObject);
                    // Only code 1 counts as paid, and the listener gets the money and the server's
                    // msg. Any other code becomes an error with code -1 and the server's msg.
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
                    // Both outcomes close the charge screen, after the listener has been called.
                    context.finish();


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
