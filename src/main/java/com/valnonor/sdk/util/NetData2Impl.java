package com.valnonor.sdk.util;

import android.content.Context;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.MsgBaseBean;

import java.util.LinkedHashMap;

/**
 * Message-center requests; every call posts a form whose "cmd" names the action.
 */
public class NetData2Impl extends NetDataImpl {
	private static final String TAG = "NetData2Impl";
	
	private NetData2Impl(Context context) {
		super(context);
		this.ctx=context;
	}
	private Context ctx;
	/**
	 * Not a singleton: each call returns a new instance bound to the given context.
	 */
	public static NetData2Impl getInstance(Context context){
		return new NetData2Impl(context);
	}
	
	/**
	 * @netparam cmd:getUnread
	 * @netparam uid:用户id
	 * @netparam gameid:应用id
	 */
	public void getMsgNumber(String uid,NetBack back){
		LinkedHashMap<String,String> params=new LinkedHashMap<String,String>();
		params.put("cmd", "getUnread");
		params.put("uid", uid);
		// gameid is read from ValnonorSDKAppService when the call is made, not when the instance is
		// built.
		params.put("gameid", ValnonorSDKAppService.gameid);
		postAsyn(UConstants.MSGNet.url_Msg_number, params, back);
	}
	

	/**
	 * @netparam cmd:getMsgList
	 * @netparam uid:用户id
	 * @netparam gameid:应用id
	 * @netparam pageNo:分页页数
	 * @netparam pageSize:分页大小
	 */
	public void getMsgList(String uid,int page,NetBack back){
		// Raw LinkedHashMap; keys still go out in insertion order.
		LinkedHashMap params=new LinkedHashMap();
		params.put("cmd", "getMsgList");
		params.put("uid", uid);
		params.put("gameid", ValnonorSDKAppService.gameid);
		params.put("pageNo",page+"");
		// Page size is fixed at 50; page is sent as given, unchecked.
		params.put("pageSize", 50+"");
		postAsyn(UConstants.MSGNet.url_Msg_list, params, back);
	}
	
	
	/**
	 * @netparam cmd:readMsg
	 * @netparam uid:用户id
	 * @netparam id:是哪一条消息
	 */
	public void getMsgRead(String uid,String id,NetBack back){
		LinkedHashMap<String,String> params=new LinkedHashMap<String,String>();
		params.put("cmd", "readMsg");
		params.put("uid", uid);
		// Read and delete name a single message by id and send no gameid.
		params.put("id", id);
		postAsyn(UConstants.MSGNet.url_Msg_read, params, back);
	}
	
	
	/**
	 * @netparam cmd:deleteMsg
	 * @netparam uid:用户id
	 * @netparam id:是哪一条消息
	 */
	public void getMsgDel(String uid,String id,NetBack back){
		LinkedHashMap<String,String> params=new LinkedHashMap<String,String>();
		params.put("cmd", "deleteMsg");
		params.put("uid", uid);
		params.put("id", id);
		postAsyn(UConstants.MSGNet.url_Msg_del, params, back);
	}
	
	
	/**
	 * @netparam cmd:bulkReadMsg
	 * @netparam uid:用户id
	 * @netparam gameid:应用id
	 */
	public void getMsgAllRead(String uid,NetBack back){
		LinkedHashMap<String,String> params=new LinkedHashMap<String,String>();
		params.put("cmd", "bulkReadMsg");
		params.put("uid", uid);
		params.put("gameid", ValnonorSDKAppService.gameid);
		postAsyn(UConstants.MSGNet.url_Msg_allread, params, back);
	}

	
	/**
	 * @netparam cmd:bulkDeleteMsg
	 * @netparam uid:用户id
	 * @netparam gameid:应用id
	 */
	public void getMsgAllReadDel(String uid,NetBack<MsgBaseBean<String>> back){
		// Only method typed on the callback; NetBack parses the reply into MsgBaseBean<String>.
		LinkedHashMap<String,String> params=new LinkedHashMap<String,String>();
		params.put("cmd", "bulkDeleteMsg");
		params.put("uid", uid);
		params.put("gameid", ValnonorSDKAppService.gameid);
		postAsyn(UConstants.MSGNet.url_Msg_allreaddel, params, back);
	}
}
