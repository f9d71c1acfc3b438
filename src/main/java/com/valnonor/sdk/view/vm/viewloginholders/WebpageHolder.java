/*
 * Fills a login screen's info area with a title link and a list of links loaded from
 * UConstants.login_WebPage, opening any of them in an external browser. initWebPage fetches the
 * JSON via LTNet. On code 200, setWebPage sets the title text and URL and rebuilds bt17_infosList
 * with one TextView per conlist entry. Each item keeps its name and url in its tag, which the
 * shared tvClick listener reads, while title clicks come to this class's onClick.
 * bt17_infostitle_tv and bt17_infosList must be assigned before the response arrives.
 */
package com.valnonor.sdk.view.vm.viewloginholders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.LTNet;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.UConstants;

import java.util.HashMap;

/**
 * 论坛和公告webpage 处理
 *
 */

public class WebpageHolder implements OnClickListener{
	private Context context;
	public LinearLayout bt17_infosList;
	public TextView bt17_infostitle_tv;
	/**
	 * One listener shared by all list items; it works from each view's tag.
	 */
	private OnClickListener tvClick;
	
	/**
	 * Set from the response title. Title clicks do nothing while it is null or empty.
	 */
	public String bt17_infostitle_webUrl;

	private View bt17_infostitle;

	public void setBt17_infostitle(View bt17_infostitle) {
		this.bt17_infostitle = bt17_infostitle;
		// Clicks go to this class's onClick, which matches the view by id.
		this.bt17_infostitle.setOnClickListener(this);
	}

	public View getBt17_infostitle() {
		return bt17_infostitle;
	}
	public WebpageHolder(Context context){
		this.context=context;
		tvClick=createTvClick();
	}
	
	private OnClickListener createTvClick() {
		return new OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				HashMap<String, String> itemdata=null;
				try {
					// A tag that isn't a map is logged and leaves itemdata null, so the click is
					// ignored.
					itemdata = (HashMap<String, String>) v.getTag();
				} catch (Exception e) {
					Lake.e("e:" + e.getMessage());
				}
				String url = "";
				if(itemdata==null){
					return;
				}
				// Example: an item url "X" with gameid 7 opens "X?game=7".
				url = itemdata.get("url")+"?game=" + ValnonorSDKAppService.gameid;
				openOutWeb(url);
			}
		};
	}

	public void initWebPage(){
		LTNet.fx(context).get(UConstants.login_WebPage, null, new LTNet.NetBack<String>() {
			@Override
			protected void error(Exception e, String message) {
				Lake.e("initWebPage error msg:\n" + message);
			}

			@Override
			protected void success(String info) {
				JSONObject json=JSON.parseObject(info);
				// Any code other than 200 leaves the views as they were.
				if(json.getIntValue("code")!=200){
					return;
				}
				setWebPage(json);
			}
		});
	}
	
	private void setWebPage(JSONObject json){
		JSONObject title=json.getJSONObject("title");
		JSONArray list=json.getJSONArray("conlist");
		bt17_infostitle_tv.setText(title.getString("name"));
		bt17_infostitle_webUrl=title.getString("url");
		bt17_infostitle_tv.setVisibility(View.VISIBLE);
		bt17_infosList.setVisibility(View.VISIBLE);
		// Old items are removed first, so calling initWebPage again replaces the list instead of
		// appending to it.
		bt17_infosList.removeAllViews();
		for(int i=0;i<list.size();i++){
			JSONObject item=list.getJSONObject(i);
			HashMap<String, String> itemdata=new HashMap<String, String>();
			String name=item.getString("name");
			String url=item.getString("url");
			itemdata.put("name",name);
			itemdata.put("url", url);
			TextView tv=createTvItem(name, itemdata);
			bt17_infosList.addView(tv);
		}
	}
	
	private TextView createTvItem(String name,HashMap<String, String> itemdata) {
		TextView ret=new TextView(context);
		ret.setText(name);
		ret.setTag(itemdata);
		ret.setPadding(10, 10, 10, 10);
		ret.setGravity(Gravity.CENTER);
		ret.setTextColor(Color.parseColor("#FF7800"));
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 10);
		ret.setLayoutParams(lp);
		ret.setOnClickListener(tvClick);
		return ret;
	}

	 	
	/**
	 * 打开外部浏览器
	 */
	private void openOutWeb(String url) {
		Lake.e( "WebpageHolder bt17_infostitle_webUrl:\n" + url );
        Intent intent = new Intent();  
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The chooser asks the user to pick a browser on each open.
        context.startActivity(Intent.createChooser(intent, "请选择浏览器"));  
	}

	@Override
	public void onClick(View v) {
		// Only the title view is handled. Other views using this listener are ignored unless they
		// share its id.
		if(bt17_infostitle!=null && v.getId() == bt17_infostitle.getId()){
			if(TextUtils.isEmpty(bt17_infostitle_webUrl)){
				return;
			}
			openOutWeb(bt17_infostitle_webUrl);
		}
	}
}
