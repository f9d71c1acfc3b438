/*
 * Shows a payment confirmation page and asks the SDK server to create a WeChat H5 order when the
 * pay button is tapped. If the server accepts, it opens XQTWebPayActivity for that order. onCreate
 * reads the order details from the host activity's intent and makes one order number. onCreateView
 * shows the role id, product and amount. onClick checks the network and that WeChat is installed.
 * pay() calls the server off the main thread and, on code 1, copies four fields from the response
 * data into the pay page's intent. When that page replies with result 500, onActivityResult closes
 * the host activity.
 */
package com.valnonor.sdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.LTImeiUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetworkImpl;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 盛付通微信支付H5方式
 */

public class XQTWeChatH5Fragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout rl_acount_surplus;
    private TextView tv_gold_count;
    /**
     * Copied from the host intent in initData; an absent extra leaves the field null, and the
     * value is passed to the server as it is.
     */
    private String productname, productdesc, serverid, fcallbackurl, attach, roleid;
    /**
     * Assigned once in initData, so repeated taps on this page reuse the same order number.
     */
    private String OrderNo;
    private String OrderAmount;
    private WebView wv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData reads getActivity().getIntent(), so it depends on the fragment being attached,
        // which holds during onCreate.
        ctx = getActivity().getApplicationContext();
        initData();
    }

    private void initData() {
        Intent intent = getActivity().getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        // A missing "money" extra defaults to 1 and shows as "1.0"; the text is parsed back to a
        // double in pay().
        OrderAmount = String.valueOf(intent.getDoubleExtra("money", 1));
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");//回调地址
        attach = intent.getStringExtra("attach");      //透传参数
        OrderNo = getOutTradeNo();
    }

    // 订单号：当前毫秒时间戳加四位随机数
    private String getOutTradeNo() {
        long tim = System.currentTimeMillis();
        Random r = new Random();
        // nextInt(9999) gives 0 to 9998, % 9000 maps it into 0 to 8999, and +1000 gives 1000 to
        // 9999; e.g. 9000 % 9000 = 0, giving 1000.
        int ran = 1000 + Math.abs(r.nextInt(9999) % 9000);
        // A 13-digit millisecond count followed by the four digits yields a 17-character order
        // number.
        return tim + "" + ran;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(MResource.getIdByName(ctx, "layout", "ttw_alipay_pay"), null);
        rl_acount_surplus = (RelativeLayout) contentView.findViewById(MResource.getIdByName(ctx, "id", "ll_acount_surplus"));
        rl_acount_surplus.setVisibility(View.GONE);
        tv_gold_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_gold_count"));
        tv_price_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_price_count"));
        tv_pay = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_pay"));
        tv_count_number = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_count_number"));
        // The account line shows roleid here, which is null if the intent carried no "roleid"
        // extra.
        tv_count_number.setText(roleid);
        tv_gold_count.setText(productname);
        tv_price_count.setText(OrderAmount);
        // The price view shares this listener, but onClick reacts only to tv_pay.
        tv_price_count.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tv_pay.getId()) {
            Logger.msg("确定微信H5支付");
            // The network is checked before the WeChat install check; each failure shows a toast
            // and returns without calling pay().
            if (!NetworkImpl.isNetWorkConneted(ctx)) {
                Toast.makeText(ctx, ctx.getString(MResource.getIdByName(ctx, "string", "net_error")),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Passes the WeChat package name "com.tencent.mm" to Util.isQQClientAvailable; without
            // that app the payment does not start.
            if (!Util.isQQClientAvailable(ctx, "com.tencent.mm")) {
                Toast.makeText(ctx, "请安装微信后再进行付款！", Toast.LENGTH_SHORT).show();
                return;
            }

            pay();
        }
    }


    private void pay() {
        new AsyncTask<Void, Void, ResultCode>() {
            protected ResultCode doInBackground(Void... arg0) {
                try {
                    // The channel is fixed to "wx", and the device id comes from
                    // LTImeiUtil.fx(ctx).getImeiL(); any exception here makes the task return
                    // null.
                    return GetDataImpl.getInstance(ctx).shengfutongServer("wx", Double.parseDouble(OrderAmount),
                            ValnonorSDKAppService.userinfo.username, roleid, serverid, ValnonorSDKAppService.gameid,
                            OrderNo, LTImeiUtil.fx(ctx).getImeiL(), ValnonorSDKAppService.appid,
                            ValnonorSDKAppService.agentid, productname, productdesc, fcallbackurl, attach);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // After the fragment is detached, getActivity() is null and starting the pay page
                // would throw, so the result is dropped.
                if (!isAdded()) return;
                // A null result or any code but 1 is only logged; the user sees no toast and stays
                // on this page.
                if (result != null && result.code == 1) {
                    Intent intent = new Intent(ctx, XQTWebPayActivity.class);
                    intent.putExtra("OrderNo", OrderNo);
                    intent.putExtra("OrderAmount", OrderAmount);
                    intent.putExtra("ProductName", productname);
                    if (UConstants.isdebug) {
                        Logger.msg("本地服务器返回数据：：：：：" + result.data);
                    }
                    // result.data must be a JSON object string holding the four keys; a missing
                    // key throws JSONException, which skips the remaining puts, and the page still
                    // starts with only the extras added before the failure.
                    try {
                        JSONObject data1 = new JSONObject(result.data);
                        intent.putExtra("MD5Key", data1.getString("MD5Key"));
                        intent.putExtra("noticeurl", data1.getString("noticeurl"));
                        intent.putExtra("customerid", data1.getString("customerid"));
                        intent.putExtra("backurl", data1.getString("backurl"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Request code 400 is what onActivityResult below matches the pay page's reply
                    // against.
                    XQTWeChatH5Fragment.this.startActivityForResult(intent, 400);
                } else {
                    Logger.msg("盛付通H5本地服务器错误" + (result == null ? "本地服务器错误,生成预支付订单失败!" : result.msg));
                }
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 支付页返回 500 时关闭当前界面
        if (requestCode == 400 & resultCode == 500) {
            // Both tests must hold, result 500 from request 400; the non-short-circuit & gives the
            // same answer as && for these int comparisons, and any other reply leaves this page
            // open.
            getActivity().finish();
        }
    }
}
