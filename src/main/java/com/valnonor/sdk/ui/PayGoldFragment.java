/*
 * Charges an order through the "djq" channel of GetDataImpl.chargeGold and reports the outcome to
 * ChargeActivity.paymentListener. onCreateView calls setContext, which copies the role, server,
 * amount, product, callback URL and attach values from the host activity's intent, then shows the
 * amount and wires the pay and refresh views. Both pay and the pay click check a balance held in
 * ValnonorSDKAppService, show a progress dialog and run the charge on an AsyncTask. Back on the
 * main thread they dismiss the dialog, notify the listener and finish the host activity. The
 * refresh click reloads the djq balance, at most once per three seconds after the last answered
 * request.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PayGoldFragment extends BaseFragment implements View.OnClickListener {

    private Activity context;// 全局上下文（父容器）
    private Dialog dialog;
    private LinearLayout lldicount;
    private TextView tv_surplus, tv_ttb_count, tv_gold_count, tv_yuan, tv_refresh;

    /**
     * Order amount: set from the "money" extra (0.0 if that extra is absent), then overwritten on
     * the pay click by the number shown in tv_price_count.
     */
    private double charge_money;
    private String serverid;
    private String roleid;
    private String productname;
    private String productdesc;
    /**
     * Time in ms of the last answered balance refresh; it starts at 0, so the first refresh goes
     * through.
     */
    private long lasttime;
    /**
     * Counts refresh clicks rejected since the last answer; the warning toast shows only while it
     * is 1, so once per burst.
     */
    private int count = 1;
    private String fcallbackurl;
    private String attach;

    /**
     * Sent as the last chargeGold argument; it is empty until setGeetInfo is called and is read
     * when the background task runs.
     */
    private String geetInfo="";

    /**
     * Fills the order fields, so it must run before any charge; getStringExtra gives null for an
     * absent key, so those fields may be null.
     */
    public void setContext(Activity activity) {
        this.context = activity;
        ctx = activity;
        Intent intent = activity.getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        charge_money = intent.getDoubleExtra("money", 0.0);
        Logger.msg("DZQ charge_money" + charge_money);
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
    }

    /**
     * The voucher pay button (tv_pay, amount from tv_price_count) and the voucher refresh
     * (tv_refresh); the order fields come from the host activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContext(getActivity());
        // Inflated with a null parent, so it is not attached to any container here.
        contentView = inflater.inflate(MResource.getIdByName(ctx, "layout", "ttw_gold_pay"), null);
        tv_price_count = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_price_count"));
        tv_pay = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_pay"));
        tv_refresh = (TextView) contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_refresh"));
        // Shows String.valueOf of a double, for example 6 as "6.0", which the pay click later
        // parses back.
        tv_price_count.setText(String.valueOf(charge_money));
        tv_pay.setOnClickListener(this);
        tv_refresh.setOnClickListener(this);
        return contentView;
    }

    public void pay() {
        // Gold must be at least ten times the amount: with charge_money 6.0, a gold balance of 59
        // stops here with a toast and 60 goes on.
        if (charge_money * 10 > ValnonorSDKAppService.gold) {
            Toast.makeText(ctx, "金币余额不足，请前往盒子获取", Toast.LENGTH_SHORT).show();
            return;
        }
        DialogUtil.showDialog(context, "正在充值中...");
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                return GetDataImpl.getInstance(ctx).chargeGold(
                        "djq",
                        charge_money,
                        LTImeiUtil.fx(ctx).getImeiL(),
                        ValnonorSDKAppService.appid,
                        ValnonorSDKAppService.agentid,
                        ValnonorSDKAppService.userinfo.username,
                        ValnonorSDKAppService.userinfo.trumpetusername,
                        roleid,
                        serverid,
                        ValnonorSDKAppService.gameid,
                        productname,
                        productdesc,
                        attach,
                        fcallbackurl,
                        geetInfo
                );
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                // 将对话框取消
                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null result closes the host activity without calling either listener method.
                if (result == null) {
                    context.finish();
                } else {
                    // Code 1 counts as success, and any other code is reported as an error with
                    // code -1; both messages come from the server's result.msg.
                    if (result.code == 1) {
                        BaseAppData.ischarge = true;
                        PaymentCallbackInfo info = new PaymentCallbackInfo();
                        info.money = charge_money;
                        info.msg = result.msg;
                        // paymentListener is a static field; if it is null when the charge ends,
                        // this call throws NullPointerException.
                        ChargeActivity.paymentListener.paymentSuccess(info);
                    } else {
                        BaseAppData.ischarge = false;
                        PaymentErrorMsg msg = new PaymentErrorMsg();
                        msg.code = -1;
                        msg.msg = result.msg;
                        msg.money = charge_money;
                        ChargeActivity.paymentListener.paymentError(msg);
                    }
                    super.onPostExecute(result);
                    Intent intent = new Intent(ctx,
                            ValnonorSDKAppService.class);
                    intent.putExtra("login_success", "login_success");
                    context.finish();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (tv_pay != null && v.getId() == tv_pay.getId()) {
            // The amount comes from the displayed text, not the intent value; text that is not a
            // number makes parseDouble throw NumberFormatException here.
            charge_money = Double.parseDouble(tv_price_count.getText()
                    .toString());
            // This path compares the amount itself with djq, so 6.0 needs a djq of at least 6,
            // whereas pay checks ten times the amount against gold.
            if (charge_money > ValnonorSDKAppService.djq) {
                Toast.makeText(ctx, "貌似游币不够！快去充值吧，骚年",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            DialogUtil.showDialog(context, "正在充值中...");
            new AsyncTask<Void, Void, ResultCode>() {

                @Override
                protected ResultCode doInBackground(Void... params) {
                    return GetDataImpl.getInstance(ctx).chargeGold(
                            "djq",
                            charge_money,
                            LTImeiUtil.fx(ctx).getImeiL(),
                            ValnonorSDKAppService.appid,
                            ValnonorSDKAppService.agentid,
                            ValnonorSDKAppService.userinfo.username,
                            ValnonorSDKAppService.userinfo.trumpetusername,
                            roleid,
                            serverid,
                            ValnonorSDKAppService.gameid,
                            productname,
                            productdesc,
                            attach,
                            fcallbackurl,
                            geetInfo
                    );
                }

                @Override
                protected void onPostExecute(ResultCode result) {
                    // 将对话框取消
                    try {
                        DialogUtil.dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (result == null) {
                        context.finish();
                    } else {
                        if (result.code == 1) {
                            BaseAppData.ischarge = true;
                            PaymentCallbackInfo info = new PaymentCallbackInfo();
                            info.money = charge_money;
                            // Here the listener gets fixed messages instead of result.msg.
                            info.msg = "游币充值成功";
                            ChargeActivity.paymentListener.paymentSuccess(info);
                        } else {
                            BaseAppData.ischarge = false;
                            PaymentErrorMsg msg = new PaymentErrorMsg();
                            msg.code = -1;
                            msg.msg = "充值失败";
                            msg.money = charge_money;
                            ChargeActivity.paymentListener.paymentError(msg);
                        }
                        super.onPostExecute(result);
                        Intent intent = new Intent(ctx,
                                ValnonorSDKAppService.class);
                        intent.putExtra("login_success", "login_success");
                        // Only this path starts ValnonorSDKAppService with the "login_success" extra
                        // before closing.
                        ctx.startService(intent);
                        // 关闭当前界面
                        context.finish();
                    }
                }
            }.execute();
        }

        if (tv_refresh != null && v.getId() == tv_refresh.getId()) {
            refreshDZQ();
            return;
        }
    }

    private void refreshDZQ() {
        // Goes ahead only if more than 3000 ms have passed since the last answer. If an answer at
        // t=10000 sets lasttime, a click at 12000 is rejected with the toast and count becomes 2.
        // A click at 12500 is rejected silently with count 3, and one at 13001 goes ahead; its
        // answer resets count to 1.
        if ((System.currentTimeMillis() - lasttime) > 3 * 1000) {

        } else {
            if (count == 1)
                Toast.makeText(ctx, "您点击频率太快，请休息几秒钟",
                        Toast.LENGTH_SHORT).show();
            count++;
            return;
        }
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                // Builds the body with keys z, c and b; org.json drops a key whose value is null,
                // so a missing field is left out instead of failing.
                JSONObject object = new JSONObject();
                try {
                    object.put("z", ValnonorSDKAppService.appid);
                    object.put("c", ValnonorSDKAppService.gameid);
                    object.put("b", ValnonorSDKAppService.userinfo.username);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return GetDataImpl.getInstance(ctx).refreshDjq(
                        object.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                // A null result leaves lasttime and count as they were, so the throttle stays tied
                // to the previous answer.
                if (result == null) {
                    return;
                } else {
                    // Code 1 stores the parsed balance, code -2 sets it to 0, and any other code
                    // keeps the old one; every non-null result shows a toast and restarts the
                    // throttle window.
                    if (result.code == 1) {
                        try {
                            // Null or non-numeric data throws inside parseInt and is caught here,
                            // which leaves djq unchanged.
                            ValnonorSDKAppService.djq = parseInt(result.data);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (result.code == -2) {
                        ValnonorSDKAppService.djq = 0;
                    }

                    Toast.makeText(ctx,
                            result.msg == null ? "代金券刷新失败" : result.msg,
                            Toast.LENGTH_SHORT).show();
                    lasttime = System.currentTimeMillis();
                    count = 1;
                }

            }
        }.execute();
    }

    /**
     * Same request and balance update as refreshDZQ, but without the throttle, the toast, or any
     * change to lasttime and count.
     */
    private void refresh() {
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                JSONObject object = new JSONObject();
                try {
                    object.put("z", ValnonorSDKAppService.appid);
                    object.put("c", ValnonorSDKAppService.gameid);
                    object.put("b", ValnonorSDKAppService.userinfo.username);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return GetDataImpl.getInstance(ctx).refreshDjq(
                        object.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                if (result == null) {
                    return;
                } else {
                    if (result.code == 1) {
                        try {
                            ValnonorSDKAppService.djq = parseInt(result.data);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (result.code == -2) {
                        ValnonorSDKAppService.djq = 0;
                    }

                }

            }
        }.execute();
    }

    /**
     * Truncates a decimal string to int: "0.00" returns 0 directly and "12.75" gives 12. A null
     * source throws NullPointerException from equals.
     */
    private int parseInt(String source) {
        if (source.equals("0.00"))
            return 0;
        return (int) Double.parseDouble(source);
    }

    /**
     * To take effect, this must be called before a charge task starts, since the task reads
     * geetInfo when it runs.
     */
    public void setGeetInfo(String geetInfo) {
        this.geetInfo = geetInfo;
    }
}
