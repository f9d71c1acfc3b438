/*
 * Shows a charge screen whose content is a WebView loading a payment page, with the landscape URL
 * used whenever the device is not in portrait. The order details come from the launching
 * activity's intent and are sent, with user and session fields, as query parameters. The page
 * calls back through the pay delegate. getPayList fetches the channel list in the background and
 * pushes it to the page as JSON. The pay events build a ChannelMessage from the page's JSON and
 * pass it to VMPay, and onPayOver hands VMPay's pay info back to the activity.
 */
package com.valnonor.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ChannelMessage;
import com.valnonor.sdk.domain.OnChargerListener;
import com.valnonor.sdk.floatwindow.holder.LTWebViewHolder;
import com.valnonor.sdk.ui.ChargeActivity;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.view.vm.VMPay;
import com.valnonor.sdk.view.vm.pay.PayInfo;
import com.valnonor.sdk.view.webviews.BT17WebClient;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现充值页的界面效果
 */
public class ChargeWebView extends BaseView implements BT17WebClient.BT17WebClientPayDelegate {
    private ImageView clear;
    private String roleid;
    private String serverid;
    private String productname;
    /**
     * Read from the intent extra "money" and defaults to 1.0 when absent.
     */
    private double charge_money;
    /**
     * Overwritten by initData with the intent's "discount", which also defaults to 1.0.
     */
    private double discount = 1.0;
    private WebView webview;
    public static List<ChannelMessage> charge_channels;
    private int selectedId = 0;
    /**
     * Formats with at least one integer digit and exactly two decimals, so 3.5 becomes "3.50".
     */
    private DecimalFormat df = new DecimalFormat("#0.00");
    private Context ctx;
    private VMPay vmPay;

    private OnChargerListener oncharger;
    private ChargeActivity activityt;
    /**
     * Fixed at construction, so a rotation after this point does not change which page URL was
     * chosen. Only ORIENTATION_PORTRAIT gives true, and any other value is treated as landscape.
     */
    private boolean isPortrait;
    private LTWebViewHolder webViewHolder;

    public ChargeWebView(ChargeActivity activity, final OnChargerListener oncharger) {
        super(activity);
        this.activityt = activity;
        this.oncharger = oncharger;
        vmPay = new VMPay(activityt);
        ctx = activity.getApplicationContext();
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }
        // The layout must be inflated before any findViewById or findViewByName call below,
        // because those calls search content_view.
        content_view = createViewByName("ttw_charge_web");
        // Must run before webUrlInto, since the query string reads roleid, serverid, charge_money,
        // productname and discount.
        initData();
        clear = (ImageView) content_view.findViewById(MResource.getIdByName(ctx,
                "id", "clear"));
        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing finishes the whole hosting activity rather than just hiding this view.
                activityt.finish();
            }
        });
        /**
         * init web tools
         */
        webview = findViewByName("webview");
        webViewHolder = new LTWebViewHolder(webview);
        // Without this registration, the page's requests would never reach getPayList, onPayEvent,
        // onPayEventWith or onPayOver.
        webViewHolder.setPayDelegate(this);
        String purl = UConstants.url_payPage;
        if (!isPortrait)
            purl = UConstants.url_payPage_l;
        String suffix = webUrlInto(purl);
        // 只记录页面地址，不记录带会话信息的参数
        Lake.e(purl);
        webview.loadUrl(suffix);
    }

    /**
     * Starts the query with "?a=1" so that every later parameter can begin with "&". String fields
     * go through Uri.encode. The numbers are appended with Java's default double text, so 6
     * becomes "charge_money=6.0". The user id, session id, app id and game id are appended as they
     * are.
     */
    private String webUrlInto(String url) {
        String suffix = "?a=1";
        suffix += ("&roleid=" + Uri.encode(roleid));
        suffix += ("&serverid=" + Uri.encode(serverid));
        suffix += ("&charge_money=" + charge_money);
        suffix += ("&productname=" + Uri.encode(productname));
        suffix += ("&discount=" + discount);
        suffix += ("&name=" + Uri.encode(ValnonorSDKAppService.userinfo.username));
        suffix += ("&userid=" + ValnonorSDKAppService.userinfo.userid);
        suffix += ("&sessionId=" + ValnonorSDKAppService.sessionId);
        suffix += ("&appid=" + ValnonorSDKAppService.appid);
        suffix += ("&gid=" + ValnonorSDKAppService.gameid);
        return url + suffix;
    }

    public void payOver() {
        // Repeats the query built by webUrlInto against the pay-over page and adds payoverinfo.
        // The pay info is joined by string concatenation, so it appears as PayInfo's toString
        // text, or "null" when no payment has set it.
        String suffix = UConstants.url_payPageOver + "?a=1";
        suffix += ("&roleid=" + Uri.encode(roleid));
        suffix += ("&serverid=" + Uri.encode(serverid));
        suffix += ("&charge_money=" + charge_money);
        suffix += ("&productname=" + Uri.encode(productname));
        suffix += ("&discount=" + discount);
        suffix += ("&name=" + Uri.encode(ValnonorSDKAppService.userinfo.username));
        suffix += ("&userid=" + ValnonorSDKAppService.userinfo.userid);
        suffix += ("&sessionId=" + ValnonorSDKAppService.sessionId);
        suffix += ("&appid=" + ValnonorSDKAppService.appid);
        suffix += ("&gid=" + ValnonorSDKAppService.gameid);
        suffix += ("&payoverinfo=" + vmPay.glPayInfo);
        webview.loadUrl(suffix);
        // 只记录页面地址，不记录带会话信息的参数
        Lake.e(UConstants.url_payPageOver);
    }

    /**
     * Any missing string extra leaves its field null, and any missing double extra falls back to
     * 1.0.
     */
    public void initData() {
        Intent intent = activityt.getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        charge_money = intent.getDoubleExtra("money", 1.0);
        productname = intent.getStringExtra("productname");
        discount = intent.getDoubleExtra("discount", 1.0);
    }

    @Override
    public void onClick(View v) {

    }

    private void getChannel() {
        // The channel request runs off the main thread. onPostExecute runs back on the UI thread,
        // which is required because setPayList talks to the WebView holder.
        new AsyncTask<Void, Void, List<ChannelMessage>>() {

            @Override
            protected List<ChannelMessage> doInBackground(Void... params) {
                return GetDataImpl.getInstance(activityt)
                        .getChannelMsg(ValnonorSDKAppService.appid);
            }

            @Override
            protected void onPostExecute(List<ChannelMessage> result) {
                super.onPostExecute(result);
                setPayList(result);
            }

        }.execute();
    }

    @Override
    public View getContentView() {
        return content_view;
    }

    public PayInfo getPayInfo() {
        return vmPay.glPayInfo;
    }

    @Override
    public void getPayList() {
        getChannel();
    }

    @Override
    public void onPayOver(JSONObject jsonObject) {

        // The page's JSON is ignored. The activity receives whatever pay info VMPay holds at this
        // moment.
        activityt.payOverWebClick(vmPay.glPayInfo);
    }

    @Override
    public void onPayEvent(JSONObject jsonObject) {
        // All five keys are required, and any missing one throws JSONException, which is logged so
        // that no payment starts. The amount and discount come from the intent, not from the page.
        try {
            int channelId = jsonObject.getInt("channelId");
            String channelMsg = jsonObject.getString("channelMsg");
            String channelDes = jsonObject.getString("channelDes");
            String channelExt = jsonObject.getString("channelExt");
            String gtinfo = jsonObject.getString("gtinfo");
            ChannelMessage cm = new ChannelMessage(channelId, channelMsg, channelDes, channelExt, gtinfo);
            vmPay.onPay(cm, roleid, serverid, charge_money, discount);
        } catch (JSONException e) {
            e.printStackTrace();
            Lake.e("msg\njsonObject异常\n" + jsonObject.toString());
        }
    }

    @Override
    public void onPayEventWith(JSONObject jsonObject) {
        Lake.e("msg\nonPayEventWith\n" + jsonObject.toString());
        // If "charge_money" is missing, pageMoney stays 0.0. For example, {"charge_money":0} or no
        // key at all skips payment and reports success with the intent's amount. A value such as
        // 12.5 goes to onPaySupper with the discount fixed at 1.00.
        double pageMoney = 0.0;
        try {
            pageMoney = jsonObject.getDouble("charge_money");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (pageMoney != 0.00) {
            try {
                int channelId = jsonObject.getInt("channelId");
                String channelMsg = jsonObject.getString("channelMsg");
                String channelDes = jsonObject.getString("channelDes");
                String channelExt = jsonObject.getString("channelExt");
                String gtinfo = jsonObject.getString("gtinfo");
                ChannelMessage cm = new ChannelMessage(channelId, channelMsg, channelDes, channelExt, gtinfo);
                vmPay.onPaySupper(cm, roleid, serverid, pageMoney, 1.00);
            } catch (JSONException e) {
                e.printStackTrace();
                Lake.e("msg\njsonObject异常\n" + jsonObject.toString());
            }
        } else {
            oncharger.chargerSuccess(charge_money);
        }
    }

    public void setPayList(List<ChannelMessage> channels) {
        JSONObject main = new JSONObject();
        try {
            // Gson produces a JSON array string, which is reparsed into an org.json JSONArray so
            // it can nest inside main. A null list serialises to "null", which JSONArray rejects,
            // so that case ends in the catch block.
            String channelsJson = new Gson().toJson(channels);
            JSONArray jsonArray = new JSONArray(channelsJson);
            JSONObject payinfo = new JSONObject();
            payinfo.put("ttb", ValnonorSDKAppService.ttb);
            payinfo.put("djq", ValnonorSDKAppService.djq);
            payinfo.put("gold", ValnonorSDKAppService.gold);
            // actionName tells the page which action this message carries. The balances under
            // payinfo are read from the shared service fields at the moment of the call.
            main.put("actionName", "paylist");
            main.put("paylist", jsonArray);
            main.put("payinfo", payinfo);
            webViewHolder.setPayList(main);
        } catch (JSONException e) {
            e.printStackTrace();
            Lake.e("errpr?" + e.getMessage());
        }
    }

    public void setBackOnlist(View.OnClickListener myonlist) {

    }
}
