/*
 * Turns the GameHelper overlay on or off according to a server switch. Creating an instance
 * queries the switch through LTOKNetBImpl. When the reply has error 0 and switch 1, it initializes
 * GameHelper with the stored app credentials, and start later shows the GameHelper window only if
 * that path set isSupport. The static init method posts the gameid to a separate endpoint and only
 * records the switch in supported and isInited. Every flag is static, so all instances share them.
 */
package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ssy185.sdk.gamehelper.GameHelper;
import com.ssy185.sdk.gamehelper.InitCallback;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.LTOKNetBImpl;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.NetData2Impl;
import com.valnonor.sdk.util.NetDataImpl;
import com.valnonor.sdk.util.OkHttpClientManager;
import com.valnonor.sdk.util.UConstants;

import java.text.ParseException;
import java.util.HashMap;

import okhttp3.Request;

public class JiasuqiuUtil {


    private static String AppID = "YOUR_APP_ID";
    private static String appKey = "YOUR_APP_KEY";
    /**
     * Set by ctrlJiasuqiu and cleared when GameHelper init fails.
     */
    private static boolean isInited = false;
    Activity activity = null;
    // 表示“是否加载完成”
    private static Boolean isoverStart = false;
    /**
     * Set to true as soon as GameHelper init is requested, before its callback runs. The failure
     * callback clears it again.
     */
    private static boolean isSupport = false;
    /**
     * Tracks the last switch value seen by init: true only for switch 1.
     */
    private static boolean supported = false;


    public JiasuqiuUtil(Activity activity) {
        this.activity = activity;
        initFromNet();
    }

    public static JiasuqiuUtil alloc(Activity activity) {
        return new JiasuqiuUtil(activity);
    }

    public static void init(final Activity activity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gameid", ValnonorSDKAppService.gameid);
        NetData2Impl.getInstance(activity).postAsyn(UConstants.sw_jiasuqiu, params, new NetDataImpl.NetBack<String>() {
            @Override
            protected void success(String result) {
                Lake.e("jiasuqiu:" + "\n" + result);
                if (TextUtils.isEmpty(result))
                    return;
                // A reply with a nonzero error logs errmsg and changes no state.
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject.getIntValue("error") != 0) {
                    Lake.e("jiasuqiu:" + "\n" + jsonObject.getString("errmsg"));
                    return;
                } else {
                    int switch_flag = jsonObject.getIntValue("switch");
                    ctrlJiasuqiu(activity, switch_flag);

                }
            }

            @Override
            protected void error(Exception e, String error) {
            }
        });

    }

    /**
     * Any switch value other than 1 turns support off. isInited is set only the first time, and
     * only if GameHelper has not already loaded.
     */
    private static void ctrlJiasuqiu(Activity activity, int switch_flag) {
        if (1 != switch_flag) {
            supported = false;
            return;
        } else {
            supported = true;
        }

        if (isoverStart) {
            return;
        }
        if (isInited) {
            return;
        }
        isInited = true;
    }

    private void initFromNet() {
        // Once GameHelper has loaded, creating more instances makes no network request.
        if (isoverStart) {
            return;
        }
        Lake.e("Laketong", "LTOKNetBImpl");
        LTOKNetBImpl.getSwJiasuqiu(new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                Lake.e("Laketong", "17bterror:" + "\n" + e.getMessage());
            }

            @Override

            public void onResponse(String result) throws ParseException {

                Lake.e("jiasuqiu:" + "\n" + result);
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject.getIntValue("error") != 0) {
                    Lake.e("jiasuqiu:" + "\n" + jsonObject.getString("errmsg"));
                } else {
                    if (1 == jsonObject.getIntValue("switch")) {
                        // Init starts before isSupport is set. If init later fails, its callback
                        // clears isSupport.
                        initOverNet();
                        isSupport = true;
                    }
                }
            }
        });
    }

    private void initOverNet() {
        Lake.e("init加速球");
        GameHelper.getInstance().init(activity, AppID, appKey, false, "0", new InitCallback() {

            @Override
            public void onSuccess() {
                Lake.e("加速球 加载成功");
                isoverStart = true;
            }

            @Override
            public void onFailed() {
                Lake.e("加速球 加载失败");
                isInited = false;
                Lake.e("加速球 加载失败");
                isSupport = false;
            }
        });
    }

    /**
     * Does nothing unless the switch was 1 and GameHelper init has not reported failure.
     */
    public static void start() {
        if (!isSupport) {
            return;
        }
        Lake.e("start加速球");
        GameHelper.getInstance().showWindow();

    }
}
