/*
 * Builds a PayInfo order and hands it to the payment flow chosen by the channel id. The role,
 * server, amount and discount come from the caller, while the product and callback details are
 * read from extras on the hosting activity's intent. Most branches create a fresh VMPayBase
 * subclass and set the order, plus the geetinfo string for two channels, before calling pay(),
 * because pay() reads those fields. The last order built is also kept in glPayInfo.
 */
package com.valnonor.sdk.view.vm;

import android.app.Activity;
import android.content.Intent;

import com.valnonor.sdk.domain.ChannelMessage;
import com.valnonor.sdk.ui.JZAlipayFragment;
import com.valnonor.sdk.ui.JZWeChatFragment;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.view.vm.pay.PayInfo;
import com.valnonor.sdk.view.vm.pay.VMAlipay;
import com.valnonor.sdk.view.vm.pay.VMDzqpay;
import com.valnonor.sdk.view.vm.pay.VMGoldpay;
import com.valnonor.sdk.view.vm.pay.VMTTBpay;
import com.valnonor.sdk.view.vm.pay.VMWXH5pay;

public class VMPay {
    Activity cactivity;

    public VMPay(Activity activity) {
        this.cactivity = activity;
    }

/**
 * Holds the last order built by onPay; it is null until the first call.
 */
public    PayInfo glPayInfo;
    public void onPaySupper(ChannelMessage channelMessage, String roleid, String serverid, double rmbmoney, double discount)
    {
        // Puts an int extra "discount" set to 1 on the activity intent, then runs the ordinary
        // flow with the discount argument as given.
        cactivity.getIntent().putExtra("discount",1);
onPay(channelMessage,roleid,serverid,rmbmoney,discount);
    }

    public void onPay(ChannelMessage channelMessage, String roleid, String serverid, double rmbmoney, double discount) {
        Lake.po(channelMessage);
        Intent ltPayIntent = cactivity.getIntent();
        PayInfo payInfo = new PayInfo();

        payInfo.roleid = roleid;
        payInfo.serverid = serverid;
        payInfo.discount = discount;
        payInfo.money = rmbmoney;

        // The product name and description, callback URL, attach and cid are not parameters; they
        // come from string extras on the activity's intent and are null when those extras are
        // absent.
        payInfo.productname = ltPayIntent.getStringExtra("productname");
        payInfo.productdesc = ltPayIntent.getStringExtra("productdesc");
        payInfo.fcallbackurl = ltPayIntent.getStringExtra("fcallbackurl");
        payInfo.attach = ltPayIntent.getStringExtra("attach");

        payInfo.cid = ltPayIntent.getStringExtra("cid");

        Lake.bigline1("payInfo");
Lake.po(payInfo);
        glPayInfo = payInfo;
        // An unknown channel id falls to default and nothing happens. Channels 11 and 12 receive
        // only the activity, not the order built above.
        switch (channelMessage.channelId) {
            case 1:
                VMTTBpay vmttBpay = new VMTTBpay(cactivity);
                vmttBpay.setPayInfo(payInfo);
                vmttBpay.pay();
                break;
            case 2:
                VMDzqpay vmDzqpay = new VMDzqpay(cactivity);
                vmDzqpay.setPayInfo(payInfo);
                vmDzqpay.setGeetInfo(channelMessage.geetinfo);
                vmDzqpay.pay();
                break;
            case 22:
                VMWXH5pay vmwxh5pay = new VMWXH5pay(cactivity);
                vmwxh5pay.setPayInfo(payInfo);
                vmwxh5pay.pay();
                break;
            case 6:
                VMGoldpay vmgoldpay = new VMGoldpay(cactivity);
                vmgoldpay.setPayInfo(payInfo);
                vmgoldpay.setGeetInfo(channelMessage.geetinfo);
                vmgoldpay.pay();
                break;
            case 11:
                JZAlipayFragment jzAlipayFragment = new JZAlipayFragment();
                jzAlipayFragment.setContext(cactivity);
                jzAlipayFragment.pay();
                break;
            case 12:
                JZWeChatFragment jzWeChatFragment = new JZWeChatFragment();
                jzWeChatFragment.setContext(cactivity);
                jzWeChatFragment.pay();
                break;
            case 3:
                VMAlipay vmAlipay = new VMAlipay(cactivity);
                vmAlipay.setPayInfo(payInfo);
                vmAlipay.pay();

                break;
            default:
                break;
        }

    }
}
