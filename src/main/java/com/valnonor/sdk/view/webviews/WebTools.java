/*
 * Configures a WebView for SDK pages: JavaScript, DOM storage and file and content access on;
 * zoom, AppCache and the HTTP cache off. It adds a suffix to the user agent and then attaches a
 * new base Chrome client and a new base web client.
 */
package com.valnonor.sdk.view.webviews;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebTools {
    Context context;
    WebView webView;
    BaseChromeClient chromeClient;
    BaseWebClient webClient;

    public WebTools(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;

        final WebSettings webSettings = webView.getSettings();
        // 开启支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 关闭缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        // 默认编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 启动本地内容访问
        webSettings.setAllowContentAccess(true);
        // 关闭AppCache
        webSettings.setAppCacheEnabled(false);

        webSettings.setUseWideViewPort(false);
        // 缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);

        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 允许js弹出窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 启动文件访问
        webSettings.setAllowFileAccess(true);
        // 对本地localStorage的支持
        webSettings.setDomStorageEnabled(true);

        // The suffix is appended with no separator, so the user agent simply ends in "17bt".
        webSettings.setUserAgentString(webSettings.getUserAgentString() +"17bt");
        chromeClient = new BaseChromeClient();
        // Uses the WebView's own context rather than the one passed in. Because the plain
        // BaseWebClient is attached, /sdkaction URLs are not intercepted unless a caller replaces
        // it with a BT17WebClient.
        webClient = new BaseWebClient(webView.getContext());
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webClient);
    }

    public void onDestory() {
    }
}
