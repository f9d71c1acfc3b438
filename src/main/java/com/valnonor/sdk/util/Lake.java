/*
 * Logging helpers that write under the tag "sdktrace" with a fixed prefix. Output from e, and so
 * from po and both bigline methods, is dropped when LTCus.isFabu is true, while i and w always
 * log.
 */
package com.valnonor.sdk.util;

import android.util.Log;

import com.google.gson.Gson;
import com.valnonor.sdk.LTCus;

public class Lake {
	/**
	 * Each part gets a trailing space, so e("a","b") logs "a b ".
	 */
	public static void e(String... ss){
		String str="";
		for (String string : ss) {
			str+=string+" ";
		}
		e(str);
	}
	public static void e(String msg){
		if(LTCus.isFabu)return;
		Log.e("sdktrace", "sdktrace look:"+msg);
	}
	public static void i(String msg){
		Log.i("sdktrace", "sdktrace look:"+msg);
	}
	public static void w(String msg){
		Log.w("sdktrace", "sdktrace look:"+msg);
	}
	public static void po(Object object){
		// A new Gson is built on every call, and the whole object is serialized even when e will
		// discard it.
		Gson gson=new Gson();
		e(gson.toJson(object));
	}
	
	public static void bigline1(){
		bigline1("");
	}
	public static void bigline2(){
		e("================================================");
	}
	public static void bigline1(String str){
		e("--------------------"+str+"----------------------------");
	}
}
