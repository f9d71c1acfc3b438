/*
 * Pays with platform currency held in ValnonorSDKAppService.ttb, priced at ten units per unit of
 * money and then discounted. If the discounted amount fits the balance, chargeTTB sends it with
 * the discount, the undiscounted currency amount and the intent's cid; otherwise only a toast is
 * shown. The reply goes through the same parse, listener and finish steps as the other balance
 * flows, reporting the order money rather than the currency amount.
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

public class VMTTBpay extends VMPayBase {

    public VMTTBpay(Activity activity) {
        super(activity);
    }

    @Override
    public void pay() {
        String roleid = payInfo.roleid;
        String serverid = payInfo.serverid;
        double pdiscount = payInfo.discount;
        double v = payInfo.money;

        // Example: money 6 at discount 0.8 gives vttb 60 and paymoney 48, so a ttb balance of 48
        // or more is enough.
        double vttb = v * 10;

        double paymoney = vttb * pdiscount;
        String cid = payInfo.cid;
        // cmoney is the undiscounted currency amount, boxed as a Double for chargeTTB.
        Double cmoney = vttb;
        String productname = payInfo.productname;
        String productdesc = payInfo.productdesc;
        String fcallbackurl = payInfo.fcallbackurl;
        String attach = payInfo.attach;

        Lake.e("paymoney:"+paymoney);
        // The comparison is strict, so a balance exactly equal to paymoney passes; paymoney is not
        // rounded before the check.
        if (paymoney > ValnonorSDKAppService.ttb){
            Toast.makeText(context, "平台币余额不足，请前往盒子充值", Toast.LENGTH_SHORT).show();
        }else {
            DialogUtil.showDialog(context, "正在充值中...");
            // "ptb" tags the request; the dialog stays up until the reply handler or netError
            // closes it.
            LTOKNetPayImpl.chargeTTB("ptb",paymoney,pdiscount,cmoney,LTImeiUtil.fx(context).getImeiL(),ValnonorSDKAppService.appid,ValnonorSDKAppService.agentid,ValnonorSDKAppService.userinfo.username,ValnonorSDKAppService.userinfo.trumpetusername,roleid,serverid,ValnonorSDKAppService.gameid,productname,productdesc,attach,fcallbackurl,cid).call(new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onResponse(String response) throws ParseException {
                    Lake.po(response);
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
                    // activity open and the listener uncalled.
                    if (jsonObject == null) {
                        Toast.makeText(context, "系统异常", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Lake.e("chargeTTB \n" + jsonObject.toString());
                    ResultCode resultCode = new ResultCode();
                    resultCode.parseTTBJson(jsonObject);
                    // The listener gets v, the order money, not the platform-currency amount; any
                    // code other than 1 is reported as -1 with the server's msg.
                    if (resultCode.code == 1) {
                        BaseAppData.ischarge = true;
                        PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                        paymentCallbackInfo.money = v;
                        paymentCallbackInfo.msg = resultCode.msg;
                        ChargeActivity.paymentListener.paymentSuccess(paymentCallbackInfo);


                    } else {
                        BaseAppData.ischarge = false;

                        PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                        paymentErrorMsg.code = -1;
                        paymentErrorMsg.msg = resultCode.msg;
                        paymentErrorMsg.money = v;
                        ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
                    }

                    Intent intent = new Intent(context, ValnonorSDKAppService.class);
                    intent.putExtra("login_success", "login_success");
                    // Both outcomes finish the activity, after the listener call.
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

}
