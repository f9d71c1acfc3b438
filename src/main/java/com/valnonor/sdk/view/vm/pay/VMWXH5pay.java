/*
 * Starts a WeChat H5 payment. pay() reads the order from the inherited payInfo and rounds the
 * discounted price to two decimals. It then checks the network and whether the WeChat package is
 * installed, and passes the order to WXH5PayActivity as intent extras. If either check fails, a
 * toast is shown and nothing is started.
 */
package com.valnonor.sdk.view.vm.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ui.WXH5PayActivity;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetworkImpl;
import com.valnonor.sdk.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 微信H5支付方式的ViewModel
 *
 */

public class VMWXH5pay extends VMPayBase{

	public VMWXH5pay(Activity context) {
		super(context);
	}

	@Override
	public void pay() {
		String roleid = payInfo.roleid;
		String serverid = payInfo.serverid;
		String productname = payInfo.productname;
		String productdesc = payInfo.productdesc;
		String fcallbackurl = payInfo.fcallbackurl;
		String attach = payInfo.attach;
		double money = payInfo.money;
		double discount = payInfo.discount;

		// Locale.US fixes the decimal separator to a dot so Double.valueOf can parse the text. A
		// comma locale would give "8,50" and throw. Example: money 10 and discount 0.85 give 8.5,
		// formatted "8.50" and parsed back to 8.5.
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		final double price = Double.valueOf(df.format(money*discount));//设置保留位数

		Lake.e("确定微信支付");
		boolean isNet = NetworkImpl.isNetWorkConneted(context);
		if(!isNet){
			//网络错误
			Toast.makeText(context,context.getString(MResource.getIdByName(context,"string","net_error")),Toast.LENGTH_SHORT).show();
			return;
		}

		// The installed-app check is given WeChat's package name "com.tencent.mm", whatever the
		// helper's own name suggests.
		final boolean isWeChatInstalled = Util.isQQClientAvailable(context, "com.tencent.mm");
		if(!isWeChatInstalled){
			Toast.makeText(context,"请安装微信后再进行付款！",Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(context, WXH5PayActivity.class);
		intent.putExtra("username", ValnonorSDKAppService.userinfo.username);
		intent.putExtra("productname", productname);
		// Both the rounded charged price and the undiscounted money (as cost_price) are sent,
		// along with the discount used.
		intent.putExtra("price", price);
		intent.putExtra("discount", discount);
		intent.putExtra("cost_price", money);
		intent.putExtra("payid", "15");
		intent.putExtra("serverid", serverid);
		intent.putExtra("roleid", roleid);
		intent.putExtra("productdesc", productdesc);
		intent.putExtra("fcallbackurl", "");
		intent.putExtra("attach",attach);
		// The calling activity's onActivityResult receives this payment's result under request
		// code 200.
		context.startActivityForResult(intent,200);
	}

}
