/*
 * Holds login results as public static fields with no synchronization, shared by the whole
 * process, so any code can read or overwrite them at any time.
 */
package com.valnonor.sdk.util;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class BaseAppData {

    public static boolean ischarge = false;
    public static int status = 100;

    public static String userOperateType ;
    public static String loginType;//登录类型
    public static BaseResp resp; // 微信请求相应resp
    public static String unionid;
    public static String access_token;
    public static int expires_in; // 有效期
    public static String openid; //微信用户唯一表示
    public static String nickname;
    public static String headimgurl;
}
