/*
 * Stores and loads the last login name, its password and a session value. The login name goes as
 * JSON into the compressed file that AppSDDataShare writes on external storage. The password goes
 * to SaveUserInfoManager under a key built from that name, and loadLoginInfo joins the two back
 * into one object. Each fx call builds a new instance with its own AppSDDataShare.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class AppDataShared {
    Context context;
    AppSDDataShare asdData;

    private AppDataShared(Context context) {
        this.context = context;
        asdData = AppSDDataShare.fx();
    }

    public static AppDataShared fx(Context context) {
        return new AppDataShared(context);
    }

    /**
     * A non-empty password is always saved. An empty one is skipped when the name matches the
     * stored loginname, so the stored password survives; otherwise it is saved as empty for the
     * new name. username must not be null.
     */
    public void replaceOrInsertUserLoginKey(String username, String pass) {
        if (!TextUtils.isEmpty(pass)) {
            saveUserLoginKey(username, pass);
        } else {
            if (username.equals(loadLoginInfo().getString("loginname"))
                    && TextUtils.isEmpty(pass)) {
                return;
            } else {
                saveUserLoginKey(username, pass);
            }
        }
    }

    public void saveUserLoginKey(String username, String pa) {
        Lake.e("save Username password");
        //使用fastjson json形式；密码只存在本应用私有的存储里，不写到共享的 SD 卡文件
        JSONObject jo = new JSONObject();
        jo.put("loginname", username);
        asdData.writeLoginJson(jo.toJSONString());
        SaveUserInfoManager.getInstance(context).save("loginpass_" + username, pa);
    }

    public JSONObject loadLoginInfo() {
        String jo = asdData.readLoginJson();
        // A missing or unreadable file yields null, which is replaced by an empty object so the
        // parser never gets null.
        if (TextUtils.isEmpty(jo)) {
            jo = "{}";
        }
        Lake.e("loadLoginInfo");
        JSONObject info = JSON.parseObject(jo);
        String name = info.getString("loginname");
        // The password is looked up only when a name is stored, under "loginpass_" plus that name,
        // such as "loginpass_u1".
        if (name != null) info.put("loginpass", SaveUserInfoManager.getInstance(context).get("loginpass_" + name));
        return info;
    }

    public String loadSessionid() {
        return asdData.readSession();
    }

    public void saveSessionid(String lastloginuser) {
        // Empty or null values are ignored, which leaves any earlier session in place.
        if (TextUtils.isEmpty(lastloginuser)) {
            return;
        }
        asdData.saveSession( lastloginuser);
    }


}
