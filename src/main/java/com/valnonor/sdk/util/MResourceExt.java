/*
 * Resolves layout and view resource ids by name through MResource.getIdByName. The methods either
 * use a stored Context or take one per call.
 */
package com.valnonor.sdk.util;

import android.content.Context;

/**
 * @用处：资源获取拓展
 */
public class MResourceExt{
	/**
	 * Used by the instance methods; the static overloads ignore it.
	 */
	Context context;
	public MResourceExt(Context context) {
		this.context=context;
	}
	public int layout(String id){
		return MResource.getIdByName(context, "layout", id);	
	}
	public int id(String id){
		return MResource.getIdByName(context, "id", id);	
	}
	public static int layout(Context context,String id){
		return MResource.getIdByName(context, "layout", id);
	}
	public static int id(Context context,String id){
		return MResource.getIdByName(context, "id", id);
	}
}
