/*
 * Detects MIUI and Flyme or Meizu systems and holds the overlay check and settings launch that the
 * vendor helpers in this package call. checkOverlay uses Settings.canDrawOverlays on API 23 and
 * later and reads the app-op through reflection below that. startSettings first tries the vendor
 * intent it is given, then this app's overlay or details page.
 */
package com.valnonor.sdk.floatwindow.rom;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 识别手机系统，并放各系统共用的悬浮窗权限检查与设置页跳转
 */
public class RomUtils {
    private static final String TAG = "RomUtils";

    public static boolean checkIsMiuiRom() {
        // getSystemProperty returns null on failure and TextUtils.isEmpty treats null as empty, so
        // a failed lookup means not MIUI.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean checkIsMeizuRom() {
        String display = Build.DISPLAY;
        // Either signal is enough: a display id containing "flyme" in any case, or the
        // manufacturer "meizu".
        return (display != null && display.toLowerCase().contains("flyme"))
                || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is a hidden class and must be reached by reflection; any failure,
            // including a missing class or method, returns null instead of throwing.
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 6.0 以上用 Settings.canDrawOverlays，以下查 AppOps 的悬浮窗项（OP_SYSTEM_ALERT_WINDOW = 24）
     */
    static boolean checkOverlay(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            // The cast unboxes the returned mode, and only MODE_ALLOWED counts as granted, so
            // modes such as ignored or errored return false.
            return AppOpsManager.MODE_ALLOWED == (Integer) method.invoke(manager, 24, Binder.getCallingUid(), context.getPackageName());
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        // Reached only when the reflective call fails, in which case the permission is reported as
        // granted.
        return true;
    }

    /**
     * 打开系统的设置页；系统专用页面打不开时退回到本应用的悬浮窗设置或应用详情
     */
    static void startSettings(Context context, Intent intent) {
        // NEW_TASK lets a non-Activity context start the screen; setFlags replaces any flags
        // already on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        Uri pkg = Uri.parse("package:" + context.getPackageName());
        // API 23 and later get the overlay permission page for this package, older versions the
        // app details page, both addressed by a package: URI.
        Intent fallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg);
        fallback.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(fallback);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
