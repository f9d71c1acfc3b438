/*
 * Shows a payment confirmation page for one purchase and asks the SDK server to create a WP order
 * when the pay button is tapped. If the server accepts, it opens WPayAliWebActivity for that
 * order. onCreate reads the order details from the host activity's intent and makes one order
 * number. onCreateView shows the product, amount and user name. onClick checks the network and,
 * for "zfb", the Alipay app. pay() then runs the server call off the main thread and, on code 1,
 * starts the web page with the order number and a type.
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
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.LTImeiUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetworkImpl;
import com.valnonor.sdk.util.Util;

import java.util.Random;

/**
 * @Description:微派支付宝界面
 */

public class WPayAlipayWapFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Host activity, kept in onCreate so initData can read its launch intent.
     */
    private Activity mcActivity;
    private RelativeLayout rl_acount_surplus;
    private TextView tv_gold_count;
    /**
     * Copied from the host intent in initData; an absent extra leaves the field null, and the
     * value goes to the server call as it is.
     */
    private String productname, productdesc, roleid, serverid, fcallbackurl, attach;
    /**
     * Assigned only in initData, so every tap of pay on this page instance sends the same order
     * number.
     */
    private String OrderNo;
    /**
     * Amount as the text of a double, e.g. "6.0"; it is shown on screen and parsed back with
     * Double.parseDouble before the server call.
     */
    private String OrderAmount;
    private String paytype;
    private String payCode = "0001";

    /**
     * @param paytype 支付方式，"zfb" 为支付宝
     */
    public WPayAlipayWapFragment() {
    }

    public WPayAlipayWapFragment(String paytype) {
        // paytype must not be null because onClick and onPostExecute call equals on it. Only "zfb"
        // triggers the Alipay install check, and it is sent on as "ali". It is kept in the
        // arguments, so a fragment that the system rebuilds keeps it.
        this.paytype = paytype;
        Bundle args = new Bundle();
        args.putString("paytype", paytype);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads paytype from the arguments rather than the field, because a fragment the system
        // rebuilds through the no-argument constructor keeps only its arguments; the arguments
        // must be set here, or getArguments() returns null.
        paytype = getArguments().getString("paytype");
        mcActivity = getActivity();
        ctx = getActivity().getApplicationContext();
        // initData must run after mcActivity is assigned, since it reads that activity's intent.
        initData();

    }

    /**
     * 接收传递过来的参数
     */
    private void initData() {
        Intent intent = mcActivity.getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        // A missing "money" extra gives the default 1, so the amount text reads "1.0"; a value of
        // 6 gives "6.0".
        OrderAmount = String.valueOf(intent.getDoubleExtra("money", 1));
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");//回调地址
        attach = intent.getStringExtra("attach");      //透传参数
        OrderNo = getOutTradeNo();
    }

    // 订单号：当前毫秒时间戳加四位随机数
    private String getOutTradeNo() {
        Long tim = System.currentTimeMillis();
        Random r = new Random();
        // nextInt(9999) yields 0 to 9998, % 9000 folds that into 0 to 8999, and adding 1000 gives
        // 1000 to 9999; e.g. 9500 % 9000 = 500, giving 1500.
        int ran = 1000 + Math.abs(r.nextInt(9999) % 9000);
        // A 13-digit millisecond count followed by the four digits gives a 17-character order
        // number.
        return tim + "" + ran;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout and view ids are resolved by name at runtime through MResource rather than
        // through R constants.
        contentView = inflater.inflate(MResource.getIdByName(ctx, "layout", "ttw_alipay_pay"), null);
        rl_acount_surplus = (RelativeLayout) contentView.findViewById(MResource.getIdByName(ctx, "id", "ll_acount_surplus"));
        // The balance row is hidden, so the page shows only account, product and amount.
        rl_acount_surplus.setVisibility(View.GONE);
        tv_gold_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_gold_count"));
        tv_price_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_price_count"));
        tv_pay = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_pay"));
        tv_count_number = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_count_number"));
        // ValnonorSDKAppService.userinfo must be set before this page is created, as it is
        // dereferenced here and again in pay().
        tv_count_number.setText(ValnonorSDKAppService.userinfo.username);
        tv_gold_count.setText(productname);
        tv_price_count.setText(OrderAmount);
        // The price view also gets this listener, but onClick acts only on tv_pay, so taps on the
        // price do nothing.
        tv_price_count.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tv_pay.getId()) {
            Logger.msg("确定WP支付");
            // The network is checked before the Alipay app; either failure shows a toast and
            // returns before any server call.
            if (!NetworkImpl.isNetWorkConneted(ctx)) {
                Toast.makeText(ctx, ctx.getString(MResource.getIdByName(ctx, "string", "net_error")),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // For any paytype other than "zfb" the install result is ignored, and the flow goes
            // straight to pay().
            if (!Util.isAppInstalled(ctx, "com.eg.android.AlipayGphone") && paytype.equals("zfb")) {
                Toast.makeText(ctx, "请安装支付宝客户端", Toast.LENGTH_SHORT).show();
                return;
            }
            pay();

        }
    }

    private void pay() {
        new AsyncTask<Void, Void, ResultCode>() {
            // Any exception yields null, and onPostExecute then shows a message; no page opens.
            protected ResultCode doInBackground(Void... arg0) {
                try {
                    return GetDataImpl.getInstance(ctx).WPServer(paytype, Double.parseDouble(OrderAmount),
                            ValnonorSDKAppService.userinfo.username, roleid, serverid, ValnonorSDKAppService.gameid,
                            OrderNo, LTImeiUtil.getImei(), ValnonorSDKAppService.appid,
                            ValnonorSDKAppService.agentid, productname, productdesc, fcallbackurl, attach);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);

                // After the fragment is detached, getActivity() is null and starting the page
                // would throw, so the result is dropped.
                if (!isAdded()) return;
                // Only code 1 counts as success; e.g. a result with code 0 shows its own msg, and
                // a null result shows the fixed server-error text.
                if (result != null && result.code == 1) {

                    Intent intent = new Intent(getActivity(), WPayAliWebActivity.class);
                    intent.putExtra("OrderNo", OrderNo);
                    // The server received the raw paytype, while the web page gets it under "type"
                    // after this mapping; any value other than "zfb" passes through unchanged.
                    if (paytype.equals("zfb")) {
                        intent.putExtra("type", "ali");
                    } else {
                        intent.putExtra("type", paytype);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, 100);

                } else {
                    Toast.makeText(ctx, result != null ? result.msg : "服务器内部错误，请您联系客服", Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();
    }

}
