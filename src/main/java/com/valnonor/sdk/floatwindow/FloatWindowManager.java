/*
 * Decides whether to show the in-game floating window or ask for the overlay permission, and
 * drives the dialogs that lead the user to the system permission screen. Each entry point checks
 * Settings.canDrawOverlays, which counts as granted below Android 6.0. It then either hands off to
 * Float2ViewImpl through showWindow or opens a dialog. The singleton keeps shared state across
 * calls: the opt-out value "nono" loaded from SaveUserInfoManager, the one-shot flags isShowApply
 * and checkOnce, and a static context. That context is set only in applyPermissionNoDialog, and
 * createPermDislog, passToComm, isWindowDismiss and hiddenWindow all read it.
 */
package com.valnonor.sdk.floatwindow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.floatwindow.rom.HuaweiUtils;
import com.valnonor.sdk.floatwindow.rom.MeizuUtils;
import com.valnonor.sdk.floatwindow.rom.MiuiUtils;
import com.valnonor.sdk.floatwindow.rom.OppoUtils;
import com.valnonor.sdk.floatwindow.rom.QikuUtils;
import com.valnonor.sdk.floatwindow.rom.RomUtils;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.SaveUserInfoManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FloatWindowManager {
    private static final String TAG = "FloatWindowManager";
    /**
     * Static, so every instance shares it. It stays null until applyPermissionNoDialog assigns it.
     */
    private static  Context context;
    private Dialog dialog;

    /**
     * Starts true. The first showWindow sets it false and dismissWindow sets it back, which lets
     * showWindow choose between building the view and re-adding it.
     */
    private boolean isWindowDismiss = true;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams mParams = null;
    /**
     * Opt-out marker: the value "nono" stops the permission prompts. It is reloaded from storage
     * in applyOrShowFloatWindow and openFuchuan, and it is set by the remind button in
     * showConfirmDialog.
     */
    private String showApplyPermisssion = "yes";
    /**
     * Cleared on the first prompt, so applyOrShowFloatWindow asks for permission at most once per
     * instance.
     */
    private boolean isShowApply = true;
    /**
     * Set by applyOrShowFloatWindow and cleared by dismissWindow. inAppShowFloat re-shows the
     * window only while it is true.
     */
    private boolean isShowFloat = false;
    /**
     * Becomes true after openFuchuan's first check that finds no permission. Later calls then skip
     * the prompt and go straight to showWindow.
     */
    private boolean checkOnce = false;

    private AlertDialog permDialog = null;
    /**
     * Holds 2 after the positive button of permDialog is pressed. The dismiss listener uses it to
     * show the dialog again and then resets it to 0.
     */
    private int permDialogClickType = 0;
    private static volatile FloatWindowManager instance;

    /**
     * Double-checked locking. The volatile field lets other threads see the instance only once it
     * is fully constructed.
     */
    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

      /**
       * Shows the window when permission is held. Otherwise it prompts only if the user has not
       * opted out with "nono" and this instance has not prompted before.
       */
      public void applyOrShowFloatWindow(Context context) {
        isShowFloat = true;
        showApplyPermisssion = SaveUserInfoManager.getInstance(context).get("showApplyPermisssion");
        if (checkPermission(context)) {
            showWindow(context);
        } else if (!showApplyPermisssion.equals("nono")&&isShowApply) {
            isShowApply = false;
            applyPermission(context);
        }
    }

    /**
     * 用与登录页打开,小米系统登录时不打开
     */
    public void applyPermissionForLogin(Context context) {

        if (RomUtils.checkIsMiuiRom()) {
            return;
        }

        // Uses the opt-out value as last loaded by another entry point; nothing reloads it here.
        if (!showApplyPermisssion.equals("nono") && !checkPermission(context))
            applyPermission(context);
    }

    /**
     * 用于启动游戏开启切换账号悬浮框
     */
    public int openFuchuan(Context context) {

        // Return codes: 0 when the user opted out or a prompt was already tried, 1 after the
        // prompt path, and 2 when permission is held and the window is shown. A result of 1 does
        // not mean a dialog appeared, because applyPermissionNoDialog may skip it.
        Lake.e("openFuchuan start");

        showApplyPermisssion = SaveUserInfoManager.getInstance(context).get("showApplyPermisssion");

        if ("nono".equals(showApplyPermisssion))
            return 0;

        Lake.e("openFuchuan 1");

        if (checkPermission(context)) {
            // Permission is now granted, so any permission dialog still on screen is closed before
            // showing the window.
            dismissPermDialog();
            showWindow(context);
            Lake.e("openFuchuan 2 显示浮窗");
            return 2;
        }

        Lake.e("openFuchuan 6");

        if (checkOnce) {
            Lake.e("openFuchuan 4");
            showWindow(context);
            return 0;
        }

        applyPermissionNoDialog(context);
        checkOnce = true;
        Lake.e("openFuchuan 3");
        return 1;
    }

    private void dismissPermDialog() {
        Lake.e("dismissPermDialog 2");
        if (permDialog != null)
        permDialog.dismiss();
    }


    /**
     * Below API 23 (Android 6.0), overlays need no runtime grant, so this returns true.
     */
    private boolean checkPermission(Context context) {
        // 6.0 以下默认已有悬浮窗权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    private boolean huaweiPermissionCheck(Context context) {
        return HuaweiUtils.checkFloatWindowPermission(context);
    }

    private boolean miuiPermissionCheck(Context context) {
        return MiuiUtils.checkFloatWindowPermission(context);
    }

    private boolean meizuPermissionCheck(Context context) {
        return MeizuUtils.checkFloatWindowPermission(context);
    }

    private boolean qikuPermissionCheck(Context context) {
        return QikuUtils.checkFloatWindowPermission(context);
    }

    private boolean oppoROMPermissionCheck(Context context){
        return OppoUtils.checkFloatWindowPermission(context);
    }
    /**
     * On Meizu ROMs the check goes to MeizuUtils. Elsewhere canDrawOverlays is called by
     * reflection; if the call throws, or the API is below 23, result keeps its default of true.
     */
    private boolean commonROMPermissionCheck(Context context) {
        if (RomUtils.checkIsMeizuRom()) {
            return meizuPermissionCheck(context);
        } else {
            Boolean result = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Class clazz = Settings.class;
                    Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                    result = (Boolean) canDrawOverlays.invoke(null, context);
                }catch (Exception e){
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
            return result;
        }
    }

    public static void setLogoutlistener(OnLogoutListener listener){
        Float2ViewImpl.setLogoutlistener(listener);
    }

    /**
     * The empty branch means nothing happens when permission is already present or not needed.
     * Otherwise a confirm dialog is shown first.
     */
    private void applyPermission(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {

        } else {
            commonROMPermissionApply(context);
        }

    }

    /**
     * Stores the context in the static field before anything else, because createPermDislog and
     * passToComm read it later. A persisted counter limits how often permDialog appears.
     */
    private void applyPermissionNoDialog(Context context){
        this.context = context;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (!Settings.canDrawOverlays(context)) {
            // The dialog is built once and reused for later calls.
            if (permDialog == null) {
                permDialog = createPermDislog();
            }

            // The count is stored as a string. A missing value, or one that fails to parse, counts
            // as 0.
            String storedCount = SaveUserInfoManager.getInstance(context).getString("fuchuangCheckNum");

            int shownCount = 0;
            try {
                Lake.e("applyPermissionNoDialog："+storedCount);
                if (!TextUtils.isEmpty(storedCount))
                    shownCount = Integer.parseInt(storedCount);
                Lake.e("applyPermissionNoDialog："+shownCount);
            } catch (NumberFormatException e) {
                Lake.e("e:"+e.getMessage());
            }

            Lake.e("applyPermissionNoDialog："+shownCount+"<"+ValnonorSDKManager.fuchuangCheckNum);

            // Example with a limit of 3 and a stored "2": the dialog shows and "3" is saved, and
            // the next call finds 3 < 3 false and shows nothing.
            if (shownCount < ValnonorSDKManager.fuchuangCheckNum) {
                permDialog.show();
                shownCount++;
                SaveUserInfoManager.getInstance(context).saveString("fuchuangCheckNum", shownCount + "");
            }

            // Example with a limit of 20 and a stored "10": the dialog shows, shownCount becomes
            // 11 and is saved, and this branch then overwrites it with "0".
            if (shownCount > 10) {
                SaveUserInfoManager.getInstance(context).saveString("fuchuangCheckNum", 0+"");
            }
        }
    }

    /**
     * The positive button opens the settings screen and sets the click type to 2. When the dialog
     * then dismisses, the listener shows it again, so it reappears when the user returns. Closing
     * it by cancel or back leaves the type at 0, so it stays closed.
     */
    private AlertDialog createPermDislog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("浮窗权限未获取");
        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage("您的手机没有授权游戏获得浮窗权限，游戏助手不能正常使用");
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                Lake.e("onDismiss 1");
                if (permDialogClickType == 2) {
                    permDialog.show();
                }
                permDialogClickType = 0;
            }
        });

        dialogBuilder.setPositiveButton(
                "开启",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        passToComm();
                        Lake.e("onDismiss 2");
                        permDialogClickType = 2;
                    }
                });
        return dialogBuilder.create();
    }

    /**
     * Any reflection or startActivity failure is only logged, so the button press never throws.
     */
    private void passToComm() {

        try {
            commonROMPermissionApplyInternal(context);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Each vendor-specific request follows this same pattern: a confirm dialog runs first, and
     * only the confirm button calls that vendor's permission screen.
     */
    private void ROM360PermissionApply(final Context context) {
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    QikuUtils.applyPermission(context);
                } else {
                    Log.e(TAG, "ROM:360, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void huaweiROMPermissionApply(final Context context) {
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    HuaweiUtils.applyPermission(context);
                } else {
                    Log.e(TAG, "ROM:huawei, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void meizuROMPermissionApply(final Context context) {
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    MeizuUtils.applyPermission(context);
                } else {
                    Log.e(TAG, "ROM:meizu, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void miuiROMPermissionApply(final Context context) {
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    MiuiUtils.applyMiuiPermission(context);
                } else {
                    Log.e(TAG, "ROM:miui, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }
    private void oppoROMPermissionApply(final Context context) {
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    OppoUtils.applyOppoPermission(context);
                } else {
                    Log.e(TAG, "ROM:miui, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }
    /**
     * Meizu ROMs take their own route. On other ROMs below API 23 no dialog is shown at all.
     */
    private void commonROMPermissionApply(final Context context) {
        //这里也一样，魅族系统需要单独适配
        if (RomUtils.checkIsMeizuRom()) {
            meizuROMPermissionApply(context);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                showConfirmDialog(context, new OnConfirmResult() {
                    @Override
                    public void confirmResult(boolean confirm) {
                        if (confirm) {
                            try {
                                commonROMPermissionApplyInternal(context);
                            } catch (Exception e) {
                                Log.e(TAG, Log.getStackTraceString(e));
                            }
                        } else {
                            Log.d(TAG, "user manually refuse OVERLAY_PERMISSION");
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the overlay-permission action constant by reflection, which throws if the field is
     * absent. FLAG_ACTIVITY_NEW_TASK is set because the context may not be an Activity. The
     * package URI opens the settings page for this app.
     */
    public static void commonROMPermissionApplyInternal(Context context) throws NoSuchFieldException, IllegalAccessException {
        Class clazz = Settings.class;
        Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");

        Intent intent = new Intent(field.get(null).toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Layout and view ids are resolved by name through MResource. The confirm button reports true.
     * The remind and cancel buttons report false, and remind also saves the opt-out. Every button
     * dismisses the dialog.
     */
    private void showConfirmDialog(Context context, OnConfirmResult confirmResult) {
        // 启动 -窗口未授权，显示对话框
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }

        // Inflated with a null parent because the dialog supplies its own window.
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "valnonor_dialog_permission"), null);
        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(true).create();
        // 确定按钮
        view.findViewById(MResource.getIdByName(context, "id", "dialog_determine")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmResult.confirmResult(true);
                dialog.dismiss();
            }
        });
        view.findViewById(MResource.getIdByName(context, "id", "dialog_remind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmResult.confirmResult(false);
                // The field and the stored value both get the opt-out "nono".
                showApplyPermisssion = "nono";
                SaveUserInfoManager.getInstance(context).save("showApplyPermisssion", "nono");
                dialog.dismiss();
            }
        });
        // 取消按钮
        view.findViewById(MResource.getIdByName(context, "id", "dialog_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmResult.confirmResult(false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The first call after creation or dismissal only builds the view through getInstance. Later
     * calls also add it and show it again.
     */
    private void showWindow(Context context) {
        if (!isWindowDismiss) {
            Lake.e("Float2ViewImpl 构建S1");
            Float2ViewImpl.getInstance(context);
            Float2ViewImpl.addFloat();
            Float2ViewImpl.ShowFloat();
            return;
        }
        isWindowDismiss = false;
        Lake.e("Float2ViewImpl 构建S2");
        Float2ViewImpl.getInstance(context);
    }

    /**
     * Does nothing except log when the window was never added.
     */
    public void dismissWindow() {
        isShowFloat = false;
        if (isWindowDismiss) {
            Log.e(TAG, "window can not be dismiss cause it has not been added");
            return;
        }
        isWindowDismiss = true;
        Float2ViewImpl.clearFloat();
    }

    public void inAppHideFloat(){
        Float2ViewImpl.hidFloat();
    }

    /**
     * Re-shows only between applyOrShowFloatWindow and dismissWindow.
     */
    public void inAppShowFloat(){
        if (isShowFloat)
            Float2ViewImpl.ShowFloat();
    }

    /**
     * The answer comes from Float2ViewImpl, not from the field of the same name, and it uses the
     * static context.
     */
    public boolean isWindowDismiss() {
        return Float2ViewImpl.getInstance(context).isShowWindows();
    }

    public void hiddenWindow(){
        Float2ViewImpl.getInstance(context).fxCloseMenu();
    }

    /**
     * Receives true from the confirm button and false from the remind and cancel buttons.
     */
    private interface OnConfirmResult {
        void confirmResult(boolean confirm);
    }
}
