// 支付宝 SDK 的简单替身（不是真正的支付宝 SDK）：不连任何支付渠道，一律答"未支付"。
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * 真 SDK 在这里拉起支付界面并阻塞到用户结束；替身直接答 6001（用户取消，未支付）。
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Ignores orderInfo, which the real payV2 submits to Alipay.
        Map<String, String> res = new HashMap<>();
        res.put("resultStatus", "6001");
        res.put("memo", "未支付（支付宝替身）");
        res.put("result", "");
        return res;
    }
}
