/*
 * Wraps single SDK server calls. Each method fills a parameter map from its arguments and from
 * global state such as ValnonorSDKAppService.gameid, appid and dm. It then passes the map, a
 * UConstants URL and the caller's callback to post or postM, both inherited from LTOKNet. Results
 * reach the caller only through that callback. LinkedHashMap is used where the keys must keep
 * their insertion order when the map is iterated.
 */
package com.valnonor.sdk.util;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ValnonorUserInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class LTOKNetBImpl extends LTOKNet{

    public static void getSwJiasuqiu(OkHttpClientManager.ResultCallback back) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gameid", ValnonorSDKAppService.gameid);
        post(UConstants.sw_jiasuqiu, params, back);
    }


    /**
     * 查询设备是否支持一键登录
     */
    public static void isSupportOneKeyLogin(OkHttpClientManager.ResultCallback back){
        HashMap<String, String> params = new HashMap<>();
        params.put("gameid", ValnonorSDKAppService.gameid);
        post(UConstants.url_issupportOneKeyLogin, params, back);
    }


    /**
     * 检查手机号码
     */
    public static void checkPhone(String phoneNum, OkHttpClientManager.ResultCallback back) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phoneNum);
        postM(UConstants.login_getphoneinfo, params, back);
    }

    /**
     * 发验证码
     */
    public static void sendSmsCode(String phoneNum, OkHttpClientManager.ResultCallback back) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("b", phoneNum);
        params.put("z", ValnonorSDKAppService.appid);
        params.put("c", "8");
        postM(UConstants.URL_USER_IDENTIFYCODE, params, back);
    }

    public static void setPassword(String sessionId,String password,OkHttpClientManager.ResultCallback<String> back) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("passwd", password);
        params.put("sessionid", sessionId);
        postM(UConstants.setfirstpasswd, params, back);
    }

    /**
     * 验证码登录
     */
    public static void loginWithSms(ValnonorUserInfo userInfo, String phone, OkHttpClientManager.ResultCallback back) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // 验证码
        params.put("smscode", phone);
        // 手机号
        params.put("z", userInfo.username);
        params.put("b", "");//密码
        // String concatenation turns a null device into the text null instead of throwing.
        params.put("c", "" + userInfo.device);
        params.put("d", ValnonorSDKAppService.gameid);
        // The id comes only from LTImeiUtil's cache or stored value, and it is empty if neither
        // exists yet.
        params.put("e", LTImeiUtil.getImei());
        params.put("f", userInfo.agent);

        params.put("x", ValnonorSDKAppService.appid);
        params.put("h", userInfo.deviceinfo);
        // The phone argument is sent under both smscode and i, while userInfo.username fills z.
        params.put("i", phone);
        params.put("sid", ValnonorSDKAppService.serverid);
        // ValnonorSDKAppService.dm is read directly, so it must be set before this call or a
        // NullPointerException follows.
        params.put("o", ValnonorSDKAppService.dm.dpi);
        params.put("p", ValnonorSDKAppService.dm.devicename);
        params.put("q", ValnonorSDKAppService.dm.net_type);
        params.put("r", ValnonorSDKAppService.dm.ProvidersName);
        params.put("s", ValnonorSDKAppService.dm.deviceinfo);
        params.put("bt17id", AppSDDataShare.loadStaticBt17UUID());
        postM(UConstants.login_phoneYzmRegister, params, back);
    }

}
