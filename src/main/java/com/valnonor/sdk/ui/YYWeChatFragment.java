/*
 * Shows a payment screen for one charge and runs a WeChat-channel order request. onCreate reads
 * role, server, amount and product fields from the host activity's intent, and onCreateView fills
 * the layout with them. Tapping the pay view calls pay, which asks the server for an order in the
 * background and opens YYWebPayActivity on the returned URL. The host activity is finished when
 * that screen returns. The handler turns a status string into a success or error report to
 * ChargeActivity.paymentListener and then finishes the activity as well.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.BaseAppData;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.LTImeiUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.util.Random;

/**
 * 微信支付
 */
public class YYWeChatFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message code the handler acts on; msg.obj must then carry the result string or null.
     */
    private static final int RQF_PAY = 1000;
    private static final String TAG = "ZifubaoFragment";
    private String roleid;
    private String serverid;
    private double charge_money;
    private String orderid;

    private String productname;
    private String productdesc;
    private String fcallbackurl;
    private String attach;

    private TextView tv_ttb_count;
    private Activity mcActivity;

    private RelativeLayout ll_acount_surplus;
    private TextView tv_desc;
    private TextView tv_gold_count;


    /**
     * Parses a result of the form resultStatus={code};memo={text};... and reports success for code
     * 9000 or an error for any other code. It records the outcome in BaseAppData.ischarge and
     * finishes the host activity in every RQF_PAY case.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_PAY:
                    String mresult = (String) msg.obj;
                    if (mresult != null) {
                        // 格式: {resultStatus={...};memo={...};...
                        String[] parts = mresult.split(";");
                        // Takes the text between the first '{' and the last '}' of each of the
                        // first two parts. For "resultStatus={6001};memo={cancel}", rescode is
                        // 6001 and resdata is "cancel". A non-numeric code throws
                        // NumberFormatException.
                        int rescode = Integer.parseInt(parts[0].substring(parts[0].indexOf("{") + 1, parts[0].lastIndexOf("}")));
                        String resdata = parts[1].substring(parts[1].indexOf("{") + 1, parts[1].lastIndexOf("}"));

                        if (rescode == 9000) {
                            BaseAppData.ischarge = true;

                            PaymentCallbackInfo result = new PaymentCallbackInfo();
                            result.money = charge_money;
                            result.msg = resdata;
                            ChargeActivity.paymentListener.paymentSuccess(result);


                        } else {
                            BaseAppData.ischarge = false;
                            PaymentErrorMsg msg1 = new PaymentErrorMsg();
                            msg1.code = rescode;
                            msg1.msg = resdata;
                            msg1.money = charge_money;

                            ChargeActivity.paymentListener.paymentError(msg1);

                        }

                    } else {
                        // A null result leaves the outcome unknown, so an error with a fixed code
                        // and a message to check the back end is reported.
                        BaseAppData.ischarge = false;
                        PaymentErrorMsg msg1 = new PaymentErrorMsg();
                        msg1.code = 88888888;
                        msg1.msg = "无法判别充值是否成功！具体请查看后台数据";
                        msg1.money = charge_money;

                        ChargeActivity.paymentListener.paymentError(msg1);
                    }
                    mcActivity.finish();
                    Logger.msg("result:" + mresult);
                    break;
            }

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx and the view fields set in onCreateView are inherited from BaseFragment. ctx holds
        // the application context, and mcActivity holds the host activity that the handler
        // finishes.
        ctx = getActivity().getApplicationContext();
        mcActivity = getActivity();
        Intent intent = getActivity().getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        // The amount defaults to 1.00 when the intent has no "money" extra; the other missing
        // extras stay null.
        charge_money = intent.getDoubleExtra("money", 1.00);
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids are looked up by name at run time through MResource, not through
        // generated R constants.
        contentView = inflater.inflate(MResource.getIdByName(getActivity(), "layout",
                "ttw_alipay_pay"), null);

        tv_price_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_price_count"));
        tv_pay = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_pay"));
        tv_desc = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_desc"));
        tv_gold_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_gold_count"));
        tv_count_number = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_count_number"));
        ll_acount_surplus = (RelativeLayout) contentView.findViewById(MResource.getIdByName(ctx, "id", "ll_acount_surplus"));


        // The balance row is hidden, so the screen shows only the price, the product name and the
        // logged-in username.
        ll_acount_surplus.setVisibility(View.GONE);
        tv_price_count.setText(String.valueOf(charge_money));
        tv_gold_count.setText(productname);
        // ValnonorSDKAppService.userinfo must be set before this view is built.
        tv_count_number.setText(ValnonorSDKAppService.userinfo.username);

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


    @SuppressWarnings("deprecation")
    public void pay() {
        // The dialog is shown on the UI thread before the request and is dismissed in
        // onPostExecute whatever the result.
        DialogUtil.showDialog(getActivity(), "正在努力的加载...");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                // A new order id is generated on each tap and stored in the field before the
                // request uses it.
                orderid = getOutTradeNo();
                ResultCode result = null;
                try {
                    // Any exception leaves result null, which onPostExecute reports with the
                    // fallback toast.
                    result = GetDataImpl.getInstance(ctx).YouYangAlipayserver("wx", charge_money, ValnonorSDKAppService.userinfo.username, roleid, serverid, ValnonorSDKAppService.gameid, orderid, LTImeiUtil.getImei(), ValnonorSDKAppService.appid, ValnonorSDKAppService.agentid,productname,productdesc,fcallbackurl,attach);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                try{
                    DialogUtil.dismissDialog();
                }catch (Exception e){
                       e.printStackTrace();
                }

                // Stops here if the fragment was detached while the request ran, because
                // getActivity and startActivityForResult need an attached fragment.
                if (!isAdded()) return;
                // Code 1 means the server created the order. result.data is then passed as the URL
                // for YYWebPayActivity under request code 600.
                if (result != null && result.code == 1) {
                    Intent intent = new Intent(getActivity(),YYWebPayActivity.class);
                    intent.putExtra("url",result.data);
                    startActivityForResult(intent,600);
                } else {
                    Toast.makeText(ctx, result != null ? result.msg : "服务器内部错误，请您联系客服", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either code being 600 finishes the host activity, so any return from the web pay screen
        // started in pay closes the charge screen.
        if (requestCode == 600||resultCode ==600) {
            getActivity().finish();
        }
    }

    private String getOutTradeNo() {
        long time = System.currentTimeMillis();
        // nextInt(9999) gives 0..9998; taking it modulo 9000 and adding 1000 maps it to
        // 1000..9999, so the suffix always has four digits. For example, 9500 becomes 9500 % 9000
        // + 1000 = 1500, and a time of 123456789 yields the order id "1234567891500".
        int ran = (new Random().nextInt(9999)) % (9999 - 1000 + 1) + 1000;
        return time + "" + ran;
    }
}
