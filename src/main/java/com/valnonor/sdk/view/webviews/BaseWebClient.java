/*
 * Routes every navigation itself and always returns true. Tenpay links reload with a fixed Referer
 * header, weixin pay and alipay schemes go to external apps, and http(s) links load in the same
 * WebView. Any other URL is dropped. The stored context starts those external activities.
 */
package com.valnonor.sdk.view.webviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class BaseWebClient extends WebViewClient {
    protected Context context;
    public BaseWebClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Reloading through loadUrl with extra headers is what sends the Referer; returning true
        // cancels the original request, which lacked it.
        if (url.contains("wx.tenpay")) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", "http://www.gamesite.example");
            view.loadUrl(url, extraHeaders);
            return true;
        }
        if (url.startsWith("weixin://wap/pay?")) {//打开微信
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            context.startActivity(intent);
            return true;
        }
        // Any URL starting with "alipay" matches, which covers the "alipays:" scheme as well.
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {//打开支付
            try {
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            } catch (Exception e) {
                new AlertDialog.Builder(context)
                        .setMessage("未检测到支付宝客户端，请安装后重试。")
                        .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                context.startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                            }
                        }).setNegativeButton("取消", null).show();
            }
            return true;
        } else if (url.startsWith("http") || url.startsWith("https")) {
            view.loadUrl(url);
            return true;
        }
        // URLs with any other scheme are swallowed rather than loaded.
        return true;
    }
}
