/*
 * Builds payment and recharge requests. Each static factory creates a fresh instance, fills its
 * parameter map with the arguments under short keys, sets the endpoint from UConstants and returns
 * it. The caller then invokes call(), which hands the map and URL to the inherited postM. The
 * factories differ mainly in extra keys (cid, n, codeinfo), in target URL, and in whether the map
 * is logged first.
 */
package com.valnonor.sdk.util;

import java.util.HashMap;
import java.util.Map;

public class LTOKNetPayImpl extends LTOKNet {
	/**
	 * The constructor is private, so an instance only comes from a factory, which has already set
	 * url and parms before call() can run.
	 */
	private LTOKNetPayImpl(){}
	private String url;
	private Map<String,Object> parms=new HashMap<String,Object>();
	public void call(OkHttpClientManager.ResultCallback<String> callback) {
		// The map mixes String and boxed Double values, so postM receives Objects rather than only
		// strings.
		postM(url, parms, callback);
	}
	public static LTOKNetPayImpl chargeTTB(String z,double b,double xx,double p,String c,String d,String e,String f,String tr,String x,String h,String j,String k,String l,String y,String fcallbackurl,String cid){
		LTOKNetPayImpl impl=new LTOKNetPayImpl();
		impl.parms.put("z", z);
		// The primitive double is autoboxed to Double when stored, so the map never holds a null
		// amount here.
		impl.parms.put("b", b);
		impl.parms.put("xx", xx);
		impl.parms.put("p", p);
		impl.parms.put("c", c);
		impl.parms.put("d", d);
		impl.parms.put("e", e);
		impl.parms.put("f", f);
		impl.parms.put("tr", tr);
		impl.parms.put("x", x);
		impl.parms.put("h", h);
		impl.parms.put("j", j);
		impl.parms.put("k", k);
		impl.parms.put("l", l);
		impl.parms.put("y", y);
		impl.parms.put("cid", cid);
		impl.parms.put("fcallbackurl",fcallbackurl);
		Lake.bigline1("chargeTTB chargeTTB chargeTTB");
		// Dumps the map as JSON through Lake.e, so nothing is printed when LTCus.isFabu is true.
		Lake.po(impl.parms);
		impl.url= UConstants.URL_USER_CHAGETTB;
		return impl;
	}
	public static LTOKNetPayImpl alipay2server(String z,double b,String c,String tr,String d,String e,Double xx,Double p,String f,String x,String h,String j,String k,String l,String y,String fcallbackurl,String n){
		LTOKNetPayImpl impl=new LTOKNetPayImpl();
		impl.parms.put("z", z);
		impl.parms.put("b", b);
		impl.parms.put("c", c);
		impl.parms.put("d", d);
		impl.parms.put("e", e);
		impl.parms.put("f", f);
		// Unlike the other factories, xx and p are boxed Double parameters, so a null argument is
		// stored as a null map value.
		impl.parms.put("xx", xx);
		impl.parms.put("p", p);
		impl.parms.put("tr", tr);
		impl.parms.put("x", x);
		impl.parms.put("y", y);
		impl.parms.put("h", h);
		impl.parms.put("j", j);
		impl.parms.put("k", k);
		impl.parms.put("l", l);
		impl.parms.put("n", n);
		impl.parms.put("fcallbackurl",fcallbackurl);
		Lake.bigline1("alipay2server");
		Lake.po(impl.parms);
		impl.url= UConstants.URL_CHARGER_ZIFUBAO;
		return impl;
	}
	/**
	 * 充值zqd
	 */
	public static LTOKNetPayImpl chargeDZQ(String z,double b,String c,String d,String e,String f,String tr,String x,String h,String j,String k,String l,String y,String fcallbackurl,String codeinfo){
		LTOKNetPayImpl impl=new LTOKNetPayImpl();
		impl.parms.put("z", z);
		impl.parms.put("b", b);
		impl.parms.put("c", c);
		impl.parms.put("d", d);
		impl.parms.put("e", e);
		impl.parms.put("f", f);
		impl.parms.put("tr", tr);
		impl.parms.put("x", x);
		impl.parms.put("h", h);
		impl.parms.put("j", j);
		impl.parms.put("k", k);
		impl.parms.put("l", l);
		impl.parms.put("y", y);
		impl.parms.put("fcallbackurl",fcallbackurl);
		impl.parms.put("codeinfo", codeinfo);
		Lake.bigline1("chargeDZQ");
		Lake.po(impl.parms);
		impl.url= UConstants.URL_USER_CHAGEDJQ;
		return impl;
	}
	public static LTOKNetPayImpl chargeGold(String z,double b,String c,String d,String e,String f,String tr,String x,String h,String j,String k,String l,String y,String fcallbackurl,String codeinfo){
		LTOKNetPayImpl impl=new LTOKNetPayImpl();
		impl.parms.put("z", z);
		impl.parms.put("b", b);
		impl.parms.put("c", c);
		impl.parms.put("d", d);
		impl.parms.put("e", e);
		impl.parms.put("f", f);
		impl.parms.put("tr", tr);
		impl.parms.put("x", x);
		impl.parms.put("h", h);
		impl.parms.put("j", j);
		impl.parms.put("k", k);
		impl.parms.put("l", l);
		impl.parms.put("y", y);
		impl.parms.put("fcallbackurl",fcallbackurl);
		impl.parms.put("codeinfo", codeinfo);
		// This factory sets the URL without logging, unlike the other three.
		impl.url= UConstants.URL_USER_CHAGE_GOLD2DJQPAY;
		return impl;
	}
}
