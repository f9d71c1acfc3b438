/*
 * Checks the overlay permission through RomUtils and opens the overlay settings screen of the
 * settings app for 360 phones.
 */
package com.valnonor.sdk.floatwindow.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class QikuUtils {

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.checkOverlay(context);
    }

    /**
     * 360 手机的权限设置页
     */
    public static void applyPermission(Context context) {
        Intent intent = new Intent();
        // The $ names a nested activity class inside Settings; if it cannot be started,
        // startSettings falls back.
        intent.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.Settings$OverlaySettingsActivity"));
        RomUtils.startSettings(context, intent);
    }
}
