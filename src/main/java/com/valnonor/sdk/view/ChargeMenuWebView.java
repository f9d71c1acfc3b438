/*
 * Base for the charge menu's web pages. The constructor inflates ttw_charge_menu_web, prepares its
 * WebView with WebTools and loads the page at once. Subclasses expose setBack publicly so the host
 * can close the page.
 */
package com.valnonor.sdk.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.view.webviews.WebTools;

/**
 * 充值菜单里的网页页面（记录、客服、说明）：tv_back 返回，网页带上用户名和游戏id
 */
abstract class ChargeMenuWebView extends BaseView {

	ChargeMenuWebView(Context context, String url) {
		super(context);
		content_view = createViewByName("ttw_charge_menu_web");
		WebView webView = findViewByName("webview");
		new WebTools(context, webView);
		// Needs ValnonorSDKAppService.userinfo to be set, or this throws a NullPointerException.
		// Both values are appended without URL encoding.
		webView.loadUrl(url + "?username=" + ValnonorSDKAppService.userinfo.username
				+ "&gameid=" + ValnonorSDKAppService.gameid);
	}

	void setBack(View.OnClickListener listener) {
		findViewByName("tv_back").setOnClickListener(listener);
	}

	/**
	 * Clicks are handled only through the listener given to setBack.
	 */
	@Override
	public void onClick(View v) {
	}
}
