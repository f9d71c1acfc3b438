/*
 * Wraps a WebView: sets its settings, attaches a BT17WebClient and a BaseChromeClient, and passes
 * delegate setters through to that client. Data is pushed to the page by loading javascript: URLs
 * that call functions on a BT17InSDK object in the page. User info goes in as an escaped
 * single-quoted literal, while the pay list goes in Base64-encoded.
 */
package com.valnonor.sdk.floatwindow.holder;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valnonor.sdk.util.Base64;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.view.webviews.BT17WebClient;
import com.valnonor.sdk.view.webviews.BaseChromeClient;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class LTWebViewHolder {
    private WebView webView;
    private BT17WebClient webClient;
    private BaseChromeClient baseChromeClient;

    public LTWebViewHolder(WebView webView){
        this.webView = webView;
        initWebView();
        webClient = new BT17WebClient(this.webView.getContext());
        baseChromeClient = new BaseChromeClient();
        this.webView.setWebViewClient(webClient);
        this.webView.setWebChromeClient(baseChromeClient);
    }

    /**
     * 设置Bt17InSdk 的代理
     * @param delegate
     */
    public void setBt17Delegate(BT17WebClient.BT17WebClientDelegate delegate){
        webClient.setDelegate(delegate);
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置支持Javascript
        webSettings.setBuiltInZoomControls(false);// 触摸放大缩小
        webSettings.setSupportZoom(false);// 缩放
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");// 设置默认Encoding
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源

        // Caching is off, so each load is fetched from the network rather than from cache.
        webSettings.setAppCacheEnabled(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        webSettings.setAllowFileAccess(true);// 设置可以访问文件
        webSettings.setDomStorageEnabled(true);

        String ua = webSettings.getUserAgentString();
        // The tag is appended with no separator, so a user agent ending in "X" becomes "X17bt".
        webSettings.setUserAgentString(ua+"17bt");
    }


    private void callJs(String msg){
        if(webView==null){
            return;
        }
        // Logs the whole script before loading it.
        Lake.e(""+msg);
        webView.loadUrl(msg);
    }


    /**
     * For obj {"n":"a'b"} this loads javascript:BT17InSDK.refalseUserinfo('{"n":"a\'b"}');
     * backslashes are doubled before quotes are escaped, so the added escapes are not doubled
     * again.
     */
    public void refalseUserinfo(JSONObject obj){
        StringBuilder msg = new StringBuilder();
        msg.append("javascript:");
        msg.append("BT17InSDK.refalseUserinfo('");
        // escape for a single-quoted JS string literal
        msg.append(obj.toString().replace("\\", "\\\\").replace("'", "\\'"));
        msg.append("')");
        callJs(msg.toString());
    }

    public void setPayList(JSONObject obj){
        String js = obj.toString();
        Lake.e("objStr "+js);
        try {
            // UTF-8 is a charset every Java platform supports, so the catch does not run in
            // practice; if it did, the raw JSON would be sent unescaped.
            js = Base64.encode(js.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Lake.e("Base 64 err "+e.getMessage());
        }

        StringBuilder msg = new StringBuilder();
        msg.append("javascript:");
        msg.append("BT17InSDK.payList('");
        msg.append(js);
        msg.append("')");
        callJs(msg.toString());
    }

    public void setPayDelegate(BT17WebClient.BT17WebClientPayDelegate delegate) {
        webClient.setPayDelegate(delegate);
    }

    public void setGeetDelegate(BT17WebClient.BT17WebClientGeetDelegate delegate){
        webClient.setGeetDelegate(delegate);
    }

}
