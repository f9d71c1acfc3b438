/*
 * Shows a payment confirmation page and asks the SDK server to create an Alipay order through
 * YouYangAlipayserver when the pay button is tapped. If the server accepts, it opens
 * YYWebPayActivity at the returned pay URL. onCreate reads the order details from the host
 * activity's intent, and onCreateView shows the amount, product and user name. onClick goes
 * straight to pay() with no network or app check. pay() shows a loading dialog, makes a new order
 * number and calls the server off the main thread, then dismisses the dialog and opens the page on
 * code 1. A reply involving code 600 closes the host activity.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.LTImeiUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 友洋支付宝支付界面
 */
public class YYAlipayFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ZifubaoFragment";
    private static final int RQF_PAY = 1000;
    private Activity mcActivity;
    private TextView tv_desc, tv_ttb_count, tv_gold_count;
    private RelativeLayout ll_acount_surplus;
    private JSONObject payDate;
    /**
     * Boxed double from the "money" extra, 1 when that extra is absent; it is sent to the server
     * and shown as text such as "1.0".
     */
    private Double charge_money;//保存金额
    private String productname, productdesc, roleid, serverid, fcallbackurl, attach;
    /**
     * Assigned inside doInBackground, so each tap of pay sends a newly made order number.
     */
    private String orderid;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getActivity().getApplicationContext();
        mcActivity = getActivity();
        Intent intent = getActivity().getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        // getDoubleExtra returns a primitive, so charge_money is never null here and the later
        // unboxing in pay() cannot fail.
        charge_money = intent.getDoubleExtra("money", 1);
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");//回调地址
        attach = intent.getStringExtra("attach");//扩展参数
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is resolved with the activity and the ids below with ctx, both by name
        // through MResource.
        contentView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "ttw_alipay_pay"), null);
        tv_price_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_price_count"));
        tv_pay = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_pay"));
        tv_desc = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_desc"));
        tv_gold_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_gold_count"));
        tv_count_number = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_count_number"));
        ll_acount_surplus = (RelativeLayout) contentView.findViewById(MResource.getIdByName(ctx, "id", "ll_acount_surplus"));
        // The balance row is hidden, so the page shows only account, product and amount.
        ll_acount_surplus.setVisibility(View.GONE);
        tv_price_count.setText(String.valueOf(charge_money));
        tv_gold_count.setText(productname);
        // ValnonorSDKAppService.userinfo must be set before this page is created, as it is
        // dereferenced here and again in pay().
        tv_count_number.setText(ValnonorSDKAppService.userinfo.username);
        // Only tv_pay gets a listener, so the price view does not react to taps here.
        tv_pay.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tv_pay.getId()) {
            Logger.msg("确定支付");
            pay();
        }
    }

    /**
     * 友洋支付宝支付
     */
    public void pay() {
        // The dialog is shown on the main thread before the task starts, and onPostExecute
        // dismisses it whatever the outcome.
        DialogUtil.showDialog(getActivity(), "正在努力的加载...");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... arg0) {
                // Made on the background thread at call time, so after a failed attempt another
                // tap uses a different number.
                orderid = getOutTradeNo();//orderid
                try {
                    // The channel is fixed to "zfb"; any exception from the call or the device id
                    // lookup makes the task return null.
                    return GetDataImpl.getInstance(ctx).YouYangAlipayserver("zfb",
                            charge_money, ValnonorSDKAppService.userinfo.username,
                            roleid, serverid, ValnonorSDKAppService.gameid,
                            orderid, LTImeiUtil.getImei(), ValnonorSDKAppService.appid,
                            ValnonorSDKAppService.agentid, productname, productdesc, fcallbackurl, attach);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(ResultCode result) {

                super.onPostExecute(result);
                // The dismiss comes before the isAdded check, so the dialog closes even when the
                // fragment has left its activity; an exception from it is only printed.
                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null result (after any exception) or a code other than 1 only dismisses the
                // dialog; no page opens. Nor does one once the fragment has left its activity.
                if (!isAdded()) return;
                if (result != null && result.code == 1) {
                    String payUrl = null;
                    try {
                        // result.data is logged, but result.msg is parsed: msg must be a JSON
                        // object whose "result" field holds a JSON object text with a "payUrl"
                        // key, e.g. {"result":"{\"payUrl\":\"x\"}"} gives payUrl "x".
                        Logger.msg("msg:" + result.data);
                        JSONObject data1 = new JSONObject(result.msg);
                        data1 = new JSONObject(data1.getString("result"));
                        payUrl = data1.getString("payUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If either parse step fails, payUrl stays null and the page still opens with
                    // a null "url" extra.
                    Intent intent = new Intent(getActivity(), YYWebPayActivity.class);
                    intent.putExtra("url", payUrl);
                    // Request code 600 is the value onActivityResult below tests for.
                    startActivityForResult(intent, 600);
                }
            }
        }.execute();
    }

    // 订单号：当前毫秒时间戳加四位随机数
    private String getOutTradeNo() {
        long tim = System.currentTimeMillis();
        Random r = new Random();
        int ran = 1000 + Math.abs(r.nextInt(9999) % 9000);
        return tim + "" + ran;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either test is enough: any reply to request 600 finishes the host activity whatever its
        // result code, and so does result code 600 from any request; e.g. request 600 with result
        // 0 still finishes.
        if (requestCode == 600 || resultCode == 600) {
            getActivity().finish();
        }
    }
}
