/*
 * Places an aggregated payment order with the server and sends the user to the returned web
 * payment page. setContext has to run before pay: it stores the host activity and copies the order
 * fields from its intent. pay adds the logged-in user and the app ids from ValnonorSDKAppService,
 * posts the order, and on success starts YYWebPayActivity from the host with request 600. Any
 * other reply reports the failure to ChargeActivity.paymentListener and finishes the host.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.BaseAppData;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.LTImeiUtil;
import com.valnonor.sdk.util.LTOKNet;
import com.valnonor.sdk.util.OkHttpClientManager;
import com.valnonor.sdk.util.UConstants;

import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合支付宝：向服务端下单，code 1 时打开返回的支付页，否则把服务端的 msg 报给 paymentError
 */
public class JZAlipayFragment extends BaseFragment {
    /**
     * Sent as the paytype parameter; it is protected so that a subclass constructor can replace
     * "zfb", as JZWeChatFragment does with "wx".
     */
    protected String paytype = "zfb";
    private Activity context;
    private double charge_money;
    private String roleid, serverid, productname, productdesc, fcallbackurl, attach;

    /**
     * 读取宿主 activity 的订单参数，需在 pay 之前调用
     */
    public void setContext(Activity activity) {
        this.context = activity;
        ctx = activity;
        Intent intent = activity.getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        // A missing extra gives 0.0, which pay sends as the string "0.0".
        charge_money = intent.getDoubleExtra("money", 0.0);
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
    }

    public void pay() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("paytype", paytype);
        // String.valueOf on a double always has a decimal point, e.g. 6 becomes "6.0" and 0.5
        // becomes "0.5".
        params.put("money", String.valueOf(charge_money));
        // userinfo is dereferenced here, so pay needs an existing user object; trumpetusername is
        // whatever TrumpetActivity.choose stored.
        params.put("username", ValnonorSDKAppService.userinfo.username);
        params.put("trumpetusername", ValnonorSDKAppService.userinfo.trumpetusername);
        params.put("roleid", roleid);
        params.put("serverid", serverid);
        params.put("gameid", ValnonorSDKAppService.gameid);
        params.put("appid", ValnonorSDKAppService.appid);
        params.put("agentid", ValnonorSDKAppService.agentid);
        params.put("imei", LTImeiUtil.fx(ctx).getImeiL());
        params.put("productname", productname);
        params.put("productdesc", productdesc);
        params.put("fcallbackurl", fcallbackurl);
        params.put("attach", attach);
        // Shown before the post, and both callbacks dismiss it.
        DialogUtil.showDialog(context, "正在努力的加载...");
        LTOKNet.post(UConstants.URL_CHARGER_JZ, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.dismissDialog();
                ResultCode result = new ResultCode();
                try {
                    // JSON that does not parse is turned into code -1 with msg "系统异常", so it takes
                    // the error branch below.
                    result.parseAlipayJson(new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.code = -1;
                    result.msg = "系统异常";
                }
                if (result.code == 1) {
                    // data 为支付页地址，关闭支付页时回到 ChargeActivity（600）
                    Intent intent = new Intent(context, YYWebPayActivity.class);
                    intent.putExtra("url", result.data);
                    // The result goes to the stored activity rather than this fragment;
                    // ChargeActivity reacts to request 600 by calling chargeView.payOver.
                    context.startActivityForResult(intent, 600);
                } else {
                    BaseAppData.ischarge = false;
                    PaymentErrorMsg msg = new PaymentErrorMsg();
                    // The reported code is always -1, whatever code the server sent; only msg
                    // comes from the reply.
                    msg.code = -1;
                    msg.msg = result.msg;
                    msg.money = charge_money;
                    // paymentListener is static and dereferenced here, so it has to be set before
                    // a failed order arrives.
                    ChargeActivity.paymentListener.paymentError(msg);
                    context.finish();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // A network error only removes the dialog: no listener is called and the host
                // activity stays open.
                DialogUtil.dismissDialog();
            }
        });
    }
}
