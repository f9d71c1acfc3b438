/*
 * Checks the overlay permission through RomUtils and opens the floating window list screen in the
 * ColorOS security center.
 */
package com.valnonor.sdk.floatwindow.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class OppoUtils {

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.checkOverlay(context);
    }

    /**
     * OPPO 安全中心的悬浮窗管理页
     */
    public static void applyOppoPermission(Context context) {
        Intent intent = new Intent();
        // The explicit component only exists where that security center is installed; otherwise
        // startSettings uses its fallback screen.
        intent.setComponent(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
        RomUtils.startSettings(context, intent);
    }
}
