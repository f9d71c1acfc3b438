/*
 * Sends requests through LTNet and turns the returned string into the type that the caller's
 * callback declares. NetBack reads its own generic argument at construction. beforSuccess then
 * passes the raw body for String, or parses it with Gson and routes parse failures to error. fxx
 * returns null until ValnonorSDKManager has an application, and subclasses reuse the protected
 * constructor.
 */
package com.valnonor.sdk.util;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;
import com.valnonor.sdk.ValnonorSDKManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class NetDataImpl {
	private static final String TAG="NetDataImpl";
	private Context context;
	/**
	 * Returns null until ValnonorSDKManager.getApp() yields an application; callers must check.
	 */
	public static NetDataImpl fxx(){
		Application app = ValnonorSDKManager.getApp();
		if(app==null)return null;
		return new NetDataImpl(app);
	}
	protected NetDataImpl(Context c){
		context=c;
	}
    /**
     * A subclass must supply a concrete type argument, for example new NetBack<Foo>(){...}; the
     * constructor reads it from getClass().
     */
    public static abstract class NetBack<T>{
    	public NetBack(){
    		this.mType=getSuperclassTypeParameter(getClass());
    	}
    	Type mType;
    	public void beforSuccess(String result){
    		// String gets the raw body. Any other type is parsed by Gson, and a parse failure
    		// goes to error.
    		if(mType==String.class)
    			this.success((T) result);
    		else{
    			T data;
    			try {
    				data = new Gson().fromJson(result, mType);
    			} catch (JsonParseException e) {
    				this.error(e, e.getMessage());
    				return;
    			}
    			this.success(data);
    		}
    	}
        protected abstract void error(Exception e,String message);
        protected abstract void success(T data);
        Type getSuperclassTypeParameter(Class<?> subclass)
        {
            Type superclass = subclass.getGenericSuperclass();
            if (superclass instanceof Class)
            {
                // Reached when the anonymous subclass extends raw NetBack, because its generic
                // superclass is then a plain Class.
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parameterized = (ParameterizedType) superclass;
            // Only the first type argument is used; canonicalize gives a Type that Gson can parse
            // into.
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }
    }
    public void postAsyn(String url,Map<String,String> params,final NetBack back){
		// LTNet delivers the body as a String, and success forwards it to beforSuccess, where the
		// conversion to the callback's type happens.
		LTNet.fx(context).post(url, params, new LTNet.NetBack<String>(){
			@Override
			protected void error(Exception e, String message) {
				// A null back is allowed here: the result is fetched and then dropped.
				if(back!=null)back.error(e, message);
			}
			@Override
			protected void success(String result) {
				if(back!=null)back.beforSuccess(result);
			}
		});
	}
    public void getAsyn(String url,Map<String, String> params,final NetBack back) {
		LTNet.fx(context).get(url, params, new LTNet.NetBack<String>(){
			@Override
			protected void error(Exception e, String message) {
				back.error(e, message);
			}
			@Override
			protected void success(String result) {
				back.beforSuccess(result);
			}
		});
	}

}
