// 运营商一键登录（本机号码校验）SDK 的简单替身（不是真正的运营商 SDK）：
// 取本机一号卡号码，向替身服务器 UConstants.URL_ONEKEY_TOKEN 换一个 token，在主线程回调。
package com.carrier.onekey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.valnonor.sdk.util.UConstants;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OneKeyAuth {

    public interface TokenListener {
        void onToken(String token);

        void onFailed(String msg);
    }

    private static final OkHttpClient client = new OkHttpClient();

    public static void getToken(Context context, final TokenListener listener) {
        String phone = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phone = tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            phone = null;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        if (phone == null || phone.length() == 0) {
            main.post(new Runnable() {
                public void run() {
                    listener.onFailed("无法取得本机号码");
                }
            });
            return;
        }
        Request request = new Request.Builder().url(UConstants.URL_ONEKEY_TOKEN)
                .post(new FormBody.Builder().add("phone", phone).build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    public void run() {
                        listener.onFailed("网络异常：" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                String token = null;
                String msg = "取号失败";
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.optInt("code") == 1) {
                        token = json.optString("token");
                    } else {
                        msg = json.optString("msg", msg);
                    }
                } catch (Exception e) {
                    msg = "取号失败：" + e.getMessage();
                }
                final String t = token;
                final String m = msg;
                main.post(new Runnable() {
                    public void run() {
                        if (t != null && t.length() > 0) {
                            listener.onToken(t);
                        } else {
                            listener.onFailed(m);
                        }
                    }
                });
            }
        });
    }
}
