/*
 * Checks the float permission with RomUtils.checkOverlay. To request it, starts a security
 * settings action with this app's package in the packageName extra, through
 * RomUtils.startSettings.
 */
package com.valnonor.sdk.floatwindow.rom;

import android.content.Context;
import android.content.Intent;

public class MeizuUtils {

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.checkOverlay(context);
    }

    /**
     * 魅族安全中心的应用权限页
     */
    public static void applyPermission(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.putExtra("packageName", context.getPackageName());
        RomUtils.startSettings(context, intent);
    }
}
