/*
 * Checks the float permission with RomUtils.checkOverlay. To request it, starts a system-manager
 * settings activity named by explicit package and class through RomUtils.startSettings.
 */
package com.valnonor.sdk.floatwindow.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class HuaweiUtils {

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.checkOverlay(context);
    }

    /**
     * 华为手机管家的悬浮窗管理页
     */
    public static void applyPermission(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
        RomUtils.startSettings(context, intent);
    }
}
