/*
 * Overlay hosting a WebView that runs a verification page before registration. checkRobot shows
 * the overlay, attaches this view as the page's delegate through an LTWebViewHolder and loads the
 * page URL with the device identifier as a query parameter. A success result passes the challenge
 * id to the ViewRegisterT2 given through setDelegate and then hides the overlay; an error or a tap
 * on the close box only hides it. setDelegate needs to run before a success can arrive, because
 * onGeetSuccess calls into that object directly.
 */
package com.valnonor.sdk.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.valnonor.sdk.floatwindow.holder.LTWebViewHolder;
import com.valnonor.sdk.util.LTImeiUtil;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.view.webviews.BT17WebClient;

public class ViewGeet extends BaseRelativeLayout implements BT17WebClient.BT17WebClientGeetDelegate{
	private WebView webview;
	private View webviewBoxClose;
	private ViewDelegateOnOverRegister overRegisterDelegate;
	private ViewRegisterT2 viewRegisterT2;
	public ViewGeet(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public ViewGeet(Context context) {
		super(context);
		initView();
	}
	/**加载布局并绑定控件*/
	private void initView(){
		Context context=getContext();
		int layoutId = MResource.getIdByName(context, "layout", "valnonor_register_geet");
		LayoutInflater.from(context).inflate(layoutId, this,true);
		webview=findViewByName("webview");
		webviewBoxClose=findViewByName("webviewBoxClose");
		// Closing only hides the overlay; the WebView and whatever page it holds stay in place for
		// the next checkRobot.
		webviewBoxClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
			}
		});
	}
	public void checkRobot() {
		setVisibility(VISIBLE);
		// Each call builds a fresh holder around the same WebView and registers this view to
		// receive the page's result.
		LTWebViewHolder holder=new LTWebViewHolder(webview);
		holder.setGeetDelegate(this);
		// The URL is the configured page address followed by "?imei=" and the identifier from
		// LTImeiUtil.
		String geetUrl=UConstants.url_geetPage+"?imei="+LTImeiUtil.fx(getContext()).getImeiL();
		Lake.e("geetUrl:\n"+geetUrl);
		webview.loadUrl(geetUrl);
	}
	public void setOnOverRegistDelegate(ViewDelegateOnOverRegister overRegisterDelegate ){
		this.overRegisterDelegate=overRegisterDelegate;
	}
	private void toast(String string) {
		Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onGeetSuccess(String challById) {
		// The challenge id is forwarded before hiding, so the registration view gets it while the
		// overlay is still shown.
		viewRegisterT2.onGeetSuccess(challById);
		setVisibility(GONE);
	}
	@Override
	public void onGeetError() {
		setVisibility(GONE);
	}
	public void setDelegate(ViewRegisterT2 viewRegisterT2) {
		this.viewRegisterT2=viewRegisterT2;
	}
}
