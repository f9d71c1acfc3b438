/*
 * Checks the overlay permission through the shared RomUtils check and opens the MIUI app
 * permission editor for this app.
 */
package com.valnonor.sdk.floatwindow.rom;

import android.content.Context;
import android.content.Intent;

public class MiuiUtils {

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.checkOverlay(context);
    }

    /**
     * 小米安全中心的应用权限编辑页
     */
    public static void applyMiuiPermission(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        // The editor is given this app's package name so it opens on this app; if the action
        // cannot start, RomUtils falls back to the standard settings pages.
        intent.putExtra("extra_pkgname", context.getPackageName());
        RomUtils.startSettings(context, intent);
    }
}
