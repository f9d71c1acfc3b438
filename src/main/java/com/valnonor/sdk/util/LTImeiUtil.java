/*
 * Supplies a device identifier and caches it in the static imei field. With a Context, initImei
 * tries in order the phone's device id, the value stored through AppSDDataShare, and the one in
 * SaveUserInfoManager, then generates a random id; whichever it accepts is saved. The static
 * getImei has no Context and only reads the stored value, so on its own it can return only what
 * was saved earlier.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LTImeiUtil {
    public static String imei="";
    public Context context;

    private LTImeiUtil(Context context){
        this.context=context;
    }

    public static LTImeiUtil fx(Context c) {
        return new LTImeiUtil(c);
    }

    public String getImeiL() {
        // The cached value is reused; only an empty cache triggers the full lookup.
        if(TextUtils.isEmpty(imei)){
            initImei(context);
        }
        return imei;
    }

    /**
     * Without a Context this only reads the value stored through AppSDDataShare, caches it, and
     * never generates a new id.
     */
    public static String getImei() {
        if(TextUtils.isEmpty(imei)){
            // A null from readImei leaves the cache empty, so the next call reads the store again.
            String stored = initImei();
            if (stored != null) imei = stored;
        }
        return imei;
    }

    private static String initImei(){
        return initImei(null);
    }

    public static String initImei(Context context) {
        if(context==null){
            return localImei();
        }

        try {
            // 在配置文件中加入权限<uses-permission
            // android:name="android.permission.READ_PHONE_STATE"
            // />
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            Lake.e("获取imei失败：\n"+e.getMessage());
        }

        if(checkImeiTrue(imei)){
            AppSDDataShare.fx().saveImei(imei);
            return imei;
        }else{
            // The stored value replaces the rejected one; if it also fails the check, the
            // user-info store is tried next.
            imei=AppSDDataShare.fx().readImei();
            if(checkImeiTrue(imei)){
                return imei;
            }
        }

        imei=SaveUserInfoManager.getInstance(context).get("imei");
        if(checkImeiTrue(imei)){
            AppSDDataShare.fx().saveImei(imei);
            return imei;
        }

        // The fallback id is a random UUID in upper case, with dashes turned into underscores and
        // an _ANDROID suffix. It contains letters, so checkImeiTrue accepts it.
        imei=(UUID.randomUUID().toString().toUpperCase().replaceAll("-","_"))+"_ANDROID";
        AppSDDataShare.fx().saveImei(imei);
        SaveUserInfoManager.getInstance(context).save("imei",imei);
        return imei;
    }

    private static String localImei() {
        return AppSDDataShare.fx().readImei();
    }

    private static boolean checkImeiTrue(String imei) {
        if (!TextUtils.isEmpty(imei)) {
            // A non-empty string passes if it contains a letter. Otherwise it must parse as a
            // nonzero number, so a string of only zeros is rejected.
            Pattern p = Pattern.compile("[a-zA-Z]");
            Matcher m = p.matcher(imei);
            if (m.find()) {//如果字符串中包含字母
                return true;
            } else if ((Double.parseDouble(imei)) != 0.0) {//如果字符串中不为数字0
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

}
