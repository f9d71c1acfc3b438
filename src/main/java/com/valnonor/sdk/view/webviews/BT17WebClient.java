/*
 * Intercepts page navigations to one fixed host under a /sdkaction path, decodes the Base64 JSON
 * carried after the '#', and dispatches it by its "action" field. Navigation actions open an
 * in-app web activity, the system browser or another installed app. Control, pay and geet actions
 * go to whichever delegate has been set, and do nothing while that delegate is null. Any URL that
 * is not an action falls through to the parent client's scheme handling, and the url helper adds a
 * signed account query to links on the SDK's own server.
 */
package com.valnonor.sdk.view.webviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.MessageActivity;
import com.valnonor.sdk.util.Base64;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the context field and the non-action URL routing from BaseWebClient.
 */
public class BT17WebClient extends BaseWebClient {

    public BT17WebClient(Context context) {
        super(context);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Action URLs are consumed here so the WebView never loads them; every other URL goes to
        // the base client.
        if (isAppAction(url)) return true;
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Returns true for every action URL except two cases: one with no usable fragment, and one
     * whose fragment decodes to an empty string. Those two return false and reach the base client.
     * Malformed JSON and failures inside workJson still return true, so the broken action is
     * swallowed instead of loaded.
     */
    private boolean isAppAction(String url) {
        Uri actionUri = Uri.parse(url);
        String actionPath = actionUri.getPath();
        // The host match ignores case but the path check is a case-sensitive prefix, so
        // "/sdkactionX" or "/sdkaction/pay" also count as actions.
        boolean isAction = "game.sdkgame.example".equalsIgnoreCase(actionUri.getHost())
                && actionPath != null && actionPath.startsWith("/sdkaction");
        if (isAction) {
            // the action payload is base64-encoded JSON after '#'
            String[] _url = url.split("#");
            // With no '#', or a trailing empty fragment, the split leaves one element; with
            // several '#', only the text between the first and second is decoded, e.g. "a#b#c"
            // yields "b".
            if (_url == null || _url.length < 2) return false;
            Lake.bigline1("url actions");
            Lake.e(_url[0]);
            Lake.e(_url[1]);

            String outCode = decode(_url[1]);
            if(TextUtils.isEmpty(outCode))return false;
            Lake.e(outCode);
            JSONObject jsonObject = null;
            try {
               jsonObject = new JSONObject(outCode);
            } catch (JSONException e) {
                e.printStackTrace();
                return true;
            }
            if (jsonObject == null) return true;
            // A JSONException from a missing or mistyped key is only printed; the URL still counts
            // as handled.
            try {
                workJson(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return isAction;
    }

    /**
     * Compares the "action" string against each Actions constant in turn and returns after the
     * first match. Most branches read "data" as a JSON string and parse it into a second object
     * before reading their fields. getString throws when a key is absent, which aborts the branch
     * before it starts any activity or calls any delegate.
     */
    private void workJson(JSONObject jObj) throws JSONException {
        String baseAction = jObj.getString("action");
        Lake.e("webaction:" + baseAction);
        if (Actions.openMenu.equals(baseAction)) {


            String baseDataS1 = jObj.getString("data");

            JSONObject jobjdata = new JSONObject(baseDataS1);
            jobjdata.getString("acname");
            return;

        }
        // Unlike openWebIn below, openWeb passes the link through url() first, so links on the SDK
        // server gain gameid, username, logintime and sign before FloatWebActivity opens them.
        if (Actions.openWeb.equals(baseAction)) {


            String baseDataS1 = jObj.getString("data");

            JSONObject jobjdata = new JSONObject(baseDataS1);

            String title = jobjdata.getString("title");
            String sub_url = jobjdata.getString("url");
            // 堆栈里用一个新的activity跳转
            web(title, url(sub_url));

            return;

        }
        if (Actions.openWebIn.equals(baseAction)) {

            String baseDataS1 = jObj.getString("data");
            JSONObject jobjdata = new JSONObject(baseDataS1);
            String title = jobjdata.getString("title");
            String sub_url = jobjdata.getString("url");
            web(title, sub_url);
            return;

        }
        // Sends the link to an outside app through a VIEW intent rather than to FloatWebActivity.
        if (Actions.openWebOut.equals(baseAction)) {

            String baseDataS1 = jObj.getString("data");
            JSONObject jobjdata = new JSONObject(baseDataS1);
            String title = jobjdata.getString("title");
            String sub_url = jobjdata.getString("url");
            webOut(title, sub_url);
            return;

        }
        // Both keys are read before the install check, so a payload without noinstallurl throws
        // even when the app is installed.
        if (Actions.openApp.equals(baseAction)) {
            String baseDataS1 = jObj.getString("data");
            JSONObject jobjdata = new JSONObject(baseDataS1);
            String packageName = jobjdata.getString("packageName");
            String noInstallUrl = jobjdata.getString("noinstallurl");
            openApp(packageName, noInstallUrl);
            return;

        }
        if (Actions.openAppSuper.equals(baseAction)) {

            String baseDataS1 = jObj.getString("data");
            JSONObject jobjdata = new JSONObject(baseDataS1);
            String packageName = jobjdata.getString("packageName");
            String noInstallUrl = jobjdata.getString("noinstallurl");
            // getJSONObject throws unless "infos" is a JSON object; its text is then parsed with
            // fastjson into a String-to-String map that is handed to the launched app.
            openAppSupper(packageName, JSON.parseObject(jobjdata.getJSONObject("infos").toString(), new TypeReference<Map<String, String>>() {
            }), noInstallUrl);
            return;
        }
        // Control actions carry no data and need setDelegate to have been called first.
        if (Actions.jiasuqiu.equals(baseAction)) {
            if (delegate != null) delegate.jiasuqiu();
            return;

        }
        if (Actions.tuichu.equals(baseAction)) {
            if (delegate != null) delegate.tuichu();
            return;
        }

        // Pay actions need setPayDelegate to have been called first; each payload is passed on as
        // the parsed data object.
        if (Actions.getPayList.equals(baseAction)) {//加载支付列表
            if (payDelegate != null) payDelegate.getPayList();
            return;
        }
        if (Actions.payEvent.equals(baseAction)) {//支付

            String baseDataS1 = jObj.getString("data");
            JSONObject jobjdata = new JSONObject(baseDataS1);
            if (payDelegate != null) payDelegate.onPayEvent(jobjdata);
            return;
        }
        if (Actions.payEventCus.equals(baseAction)) {//支付

            String baseDataS1 = jObj.getString("data");
            JSONObject jobjdata = new JSONObject(baseDataS1);
            if (payDelegate != null) payDelegate.onPayEventWith(jobjdata);
            return;
        }
        if (Actions.payOver.equals(baseAction)) {//支付后信息

            String baseDataS1 = jObj.getString("data");
            JSONObject jobjdata = new JSONObject(baseDataS1);
            if (payDelegate != null) payDelegate.onPayOver(jobjdata);
            return;
        }
        // The data is parsed before the delegate check, so bad data throws even when no geet
        // delegate is set. codeinfo is read only when isSuccess is true.
        if (Actions.geetEvent.equals(baseAction)) {//极验

            String baseDataS1 = jObj.getString("data");
            JSONObject jobjdata = new JSONObject(baseDataS1);
            if (geetDelegate != null) {
                Lake.po(baseDataS1);
                if (jobjdata.getBoolean("isSuccess")) {
                    String codeInfo = jobjdata.getString("codeinfo");
                    geetDelegate.onGeetSuccess(codeInfo);
                } else {
                    geetDelegate.onGeetError();
                }
            }
            return;
        }

        // Reached only when no action name matched.
        Toast.makeText(context, "您的游戏不支持这个功能", Toast.LENGTH_LONG).show();

    }

    public void setGeetDelegate(BT17WebClientGeetDelegate geetDelegate) {
        this.geetDelegate = geetDelegate;
    }

    /**
     * Launches the package when it is installed, otherwise opens noInstallUrl with a VIEW intent;
     * an empty fallback does nothing. NEW_TASK is set because the stored context may not be an
     * activity.
     */
    private void openApp(String packageName, String noInstallUrl) {
        if (Util.isAppInstalled(context, packageName)) {
            Util.openOtherApp(context, packageName);
        } else {
            if (TextUtils.isEmpty(noInstallUrl)) return;
            Intent webintent = new Intent();
            webintent.setAction("android.intent.action.VIEW");
            webintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webintent.setData(Uri.parse(noInstallUrl));
            context.startActivity(webintent);
        }
    }

    private void openAppSupper(String packageName, Map<String, String> infos, String noInstallUrl) {
        if (Util.isAppInstalled(context, packageName)) {
            Util.openOtherAppWithMap(context, packageName, infos);
        } else {
            if (TextUtils.isEmpty(noInstallUrl)) return;
            Lake.e("openAppSupper:\n" + noInstallUrl);
            Intent webintent = new Intent();
            webintent.setAction("android.intent.action.VIEW");
            webintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The agent id is always added after a '?', e.g. a fallback ".../dl" with agentid 12
            // becomes ".../dl?ag=12".
            String agent = "?ag=" + ValnonorSDKAppService.agentid;
            //添加参数
            webintent.setData(Uri.parse(noInstallUrl + agent));
            context.startActivity(webintent);
        }
    }

    /**
     * Ignores empty URLs; any other URL goes to whichever app handles VIEW for it, in a new task.
     */
    private void webOut(String t, String url) {
        if (TextUtils.isEmpty(url)) return;
        Lake.e("bt17_infostitle_webUrl:\n" + url);
        Intent webintent = new Intent();
        webintent.setAction("android.intent.action.VIEW");
        webintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        webintent.setData(Uri.parse(url));
        context.startActivity(webintent);
    }

    /**
     * Starts FloatWebActivity in a new task with "url" and "title" extras. openWeb and openWebIn
     * both use it, and it is public so other callers can reach it too.
     */
    public void web(String t, String url) {
        Intent intent = new Intent(context, FloatWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", t);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the intent built by MessageActivity.startSelf, adding NEW_TASK for the same
     * non-activity context reason.
     */
    public void openMessagePAct() {
        Intent intent = MessageActivity.startSelf(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reads the Base64-decoded bytes as UTF-8. The empty default is returned only if the charset
     * lookup fails, and the caller then treats the URL as not an action.
     */
    private String decode(String outer) {
        String inner = "";
        try {
            inner = new String(Base64.decode(outer), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return inner;
    }

    /**
     * Returns links unchanged when their authority differs from that of UConstants.BASE. Otherwise
     * it appends gameid, username, logintime and sign, joined with '&' if the link already has a
     * query and with '?' if not.
     */
    public String url(String outterLink) {
        // 只给自家服务器的页面带上账号和签名
        if (!TextUtils.equals(Uri.parse(outterLink).getAuthority(), Uri.parse(UConstants.BASE).getAuthority())) return outterLink;
        String logintime = String.valueOf(System.currentTimeMillis());
        // seconds instead of milliseconds
        logintime = logintime.substring(0, logintime.length() - 3);

        // The same logintime string goes into both the MD5 input and the query, so the sign
        // matches the time that is sent. The username is inserted unescaped in both places.
        String sign = Md5Util.md5("username=" + ValnonorSDKAppService.userinfo.username + "&appkey=APP_KEY_PLACEHOLDER&logintime=" + logintime);
        return outterLink + (outterLink.contains("?") ? "&" : "?") + "gameid=" + ValnonorSDKAppService.gameid + "&username=" + ValnonorSDKAppService.userinfo.username + "&logintime=" + logintime + "&sign=" + sign;
    }

    /**
     * Action names matched case-sensitively with equals against the decoded "action" field.
     */
    private class Actions {
        public static final String openMenu = "openMenu";
        public static final String openWeb = "openWeb";
        public static final String openWebIn = "openWebIn";
        public static final String openWebOut = "openWebOut";

        public static final String openApp = "openApp";
        public static final String openAppSuper = "openAppSuper";
        public static final String jiasuqiu = "jiasuqiu";
        public static final String tuichu = "tuichu";

        public static final String getPayList = "getPayList";
        public static final String payEvent = "payEvent";
        public static final String payEventCus = "payEventCus";
        public static final String payOver = "payOver";
        public static final String geetEvent = "geetEvent";
    }

    /**
     * The delegates are set through their setters, and each may stay null; while one is null, the
     * actions it serves are dropped silently.
     */
    private BT17WebClientDelegate delegate;

    public void setDelegate(BT17WebClientDelegate delegate) {
        this.delegate = delegate;
    }

    private BT17WebClientPayDelegate payDelegate;
    private BT17WebClientGeetDelegate geetDelegate;

    public void setPayDelegate(BT17WebClientPayDelegate payDelegate) {
        this.payDelegate = payDelegate;
    }

    /**
     * Receives the two data-less control actions.
     */
    public interface BT17WebClientDelegate {
        void jiasuqiu();

        void tuichu();
    }

    /**
     * Receives the four pay actions; the three with data get the parsed "data" object.
     */
    public interface BT17WebClientPayDelegate {
        void getPayList();

        void onPayEvent(JSONObject payinfo);

        void onPayEventWith(JSONObject payinfo);

        /**
         * 支付完成后事件
         *
         * @param payres
         */
        void onPayOver(JSONObject payres);
    }

    /**
     * onGeetSuccess gets the codeinfo string; onGeetError carries no detail.
     */
    public interface BT17WebClientGeetDelegate {
        void onGeetSuccess(String codeinfo);

        /**
         * 极验失败回调
         */
        void onGeetError();
    }
}
