/*
 * Builds the float as one RelativeLayout holding the icon and a hidden panel, added to the
 * WindowManager when getInstance first creates it. FloatImgEvents drives the icon and calls
 * eventOpen, which saves the icon position, moves the window to the corner, makes it focusable,
 * loads the user page and refreshes the message count. eventClose reverses each of these steps.
 * The static methods act on the single instance and do nothing while it is null. logout clears SDK
 * login state before calling the static logout listener.
 */
package com.valnonor.sdk.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.floatwindow.events.FloatImgEvents;
import com.valnonor.sdk.floatwindow.holder.LTWebViewHolder;
import com.valnonor.sdk.util.AppSDDataShare;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetData2Impl;
import com.valnonor.sdk.util.NetDataImpl;
import com.valnonor.sdk.util.ThreadPoolManager;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.view.webviews.BT17WebClient;

/**
 * 悬浮窗：图标（FloatImgEvents 负责拖动、贴边、点击展开）和展开后的面板
 * （用户中心网页、消息入口、关闭）放在同一个 RelativeLayout 里，加到 WindowManager 上。
 * 整个进程只建一个，clearFloat 后下次 getInstance 重新建。
 */
public class Float2ViewImpl implements FloatImgEvents.ViewDelegate, BT17WebClient.BT17WebClientDelegate {

    /**
     * Null until getInstance and again after clearFloat.
     */
    private static Float2ViewImpl instance;
    /**
     * Static, so it outlives clearFloat and a rebuilt float reports to the same listener.
     */
    private static OnLogoutListener logoutListener;

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams wmParams;
    private RelativeLayout mParent;
    private ImageView floatIcon;
    private View panel;
    private TextView tvMsg;
    private WebView webView;
    private boolean isAdded = false;
    /**
     * Icon position saved by eventOpen and restored by eventClose; both start at 0.
     */
    private int lastX, lastY;

    /**
     * instance must be assigned before addFloat, which reads the static field; otherwise the new
     * view would not be added.
     */
    public static Float2ViewImpl getInstance(Context context) {
        if (instance == null) {
            instance = new Float2ViewImpl(context);
            addFloat();
        }
        return instance;
    }

    private Float2ViewImpl(Context ctx) {
        // Only the application context is kept, so the long-lived instance holds no reference to
        // the calling activity.
        context = ctx.getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParent = (RelativeLayout) LayoutInflater.from(context).inflate(id("layout", "valnonor_float"), null);
        floatIcon = (ImageView) mParent.findViewById(id("id", "float_icon"));
        panel = mParent.findViewById(id("id", "float_panel"));
        tvMsg = (TextView) mParent.findViewById(id("id", "float_msg"));
        webView = (WebView) mParent.findViewById(id("id", "float_webview"));

        LTWebViewHolder holder = new LTWebViewHolder(webView);
        holder.setBt17Delegate(this);

        tvMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the panel first, so the window is back at icon size and not focusable
                // when the message page opens.
                fxCloseMenu();
                new BT17WebClient(context).openMessagePAct();
            }
        });
        mParent.findViewById(id("id", "float_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventClose();
            }
        });

        wmParams = new WindowManager.LayoutParams();
        // From API 26 an app can add an overlay only as TYPE_APPLICATION_OVERLAY; older versions
        // use TYPE_PHONE.
        wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;
        // While only the icon shows, the window is not focusable, so key input and touches outside
        // it go to the game underneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        // Starts at the left edge, one third down: for a height of 1920 the icon sits at y 640.
        wmParams.y = DimensionUtil.getHeight(context) / 3;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // FloatImgEvents handles the icon but moves the whole window through the shared wmParams,
        // and calls back into this class as its delegate.
        FloatImgEvents events = new FloatImgEvents(floatIcon);
        events.bindManger(windowManager, wmParams);
        events.bindParent(mParent);
        events.setDelegate(this);
    }

    private int id(String type, String name) {
        return MResource.getIdByName(context, type, name);
    }

    public static void addFloat() {
        // Guarded by isAdded so the same view is never added twice.
        if (instance == null || instance.isAdded) return;
        instance.windowManager.addView(instance.mParent, instance.wmParams);
        instance.isAdded = true;
    }

    public static void ShowFloat() {
        if (instance == null) return;
        instance.mParent.setVisibility(View.VISIBLE);
    }

    public static void hidFloat() {
        if (instance == null) return;
        // Collapses the panel before hiding, so the next ShowFloat brings back the icon at its
        // saved place rather than an open panel.
        instance.fxCloseMenu();
        instance.mParent.setVisibility(View.GONE);
    }

    /**
     * 从 WindowManager 移除并丢掉实例
     */
    public static void clearFloat() {
        if (instance == null) return;
        // The static is cleared first, so getInstance builds a fresh float next time even if
        // removeView throws.
        Float2ViewImpl f = instance;
        instance = null;
        if (f.isAdded) {
            f.windowManager.removeView(f.mParent);
            f.isAdded = false;
        }
    }

    public static void setLogoutlistener(OnLogoutListener listener) {
        logoutListener = listener;
    }

    public boolean isShowWindows() {
        // False both when the float is removed and when it is only hidden.
        return isAdded && mParent.getVisibility() == View.VISIBLE;
    }

    public void fxCloseMenu() {
        eventClose();
    }

    /**
     * FloatImgEvents 已把窗口改成全屏并隐藏图标；这里移到左上角、可获得焦点（网页输入），打开面板
     */
    @Override
    public void eventOpen() {
        // Saved before the move to 0,0 so eventClose can put the icon back where the user left it.
        lastX = wmParams.x;
        lastY = wmParams.y;
        wmParams.x = 0;
        wmParams.y = 0;
        // Clears FLAG_NOT_FOCUSABLE so the web page can take keyboard input while the panel is
        // open.
        wmParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        panel.setVisibility(View.VISIBLE);
        // Layout changes reach the screen only through updateViewLayout, and only once the view
        // has been added.
        if (isAdded) windowManager.updateViewLayout(mParent, wmParams);
        String url = new BT17WebClient(context).url(UConstants.URL_Float_USER);
        webView.loadUrl(url);
        refreshMsgNumber();
    }

    /**
     * 收起面板，窗口回到图标大小和原来的位置
     */
    @Override
    public void eventClose() {
        // Returns when the panel is already closed. Without this, a close before any open would
        // copy the zero lastX and lastY into the window and jump the icon to the corner, for
        // example from y 640 to 0.
        if (panel.getVisibility() != View.VISIBLE) return;
        panel.setVisibility(View.GONE);
        floatIcon.setVisibility(View.VISIBLE);
        // Undoes the full-screen size that FloatImgEvents set on open.
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.x = lastX;
        wmParams.y = lastY;
        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (isAdded) windowManager.updateViewLayout(mParent, wmParams);
    }

    private void refreshMsgNumber() {
        // With no logged-in user, no count request is made.
        if (ValnonorSDKAppService.userinfo == null) return;
        NetData2Impl.getInstance(context).getMsgNumber(ValnonorSDKAppService.userinfo.userid, new NetDataImpl.NetBack<String>() {
            @Override
            protected void success(String result) {
                Lake.e("msgNumber:" + result);
                if (TextUtils.isEmpty(result)) return;
                // Reads the integer data field of the reply: 3 shows 消息(3), while 0 or less shows
                // plain 消息. An empty reply leaves the label unchanged.
                int n = JSON.parseObject(result).getIntValue("data");
                tvMsg.setText(n > 0 ? "消息(" + n + ")" : "消息");
            }

            @Override
            protected void error(Exception e, String message) {
            }
        });
    }

    @Override
    public void jiasuqiu() {
        // Collapses the panel before starting, so it does not stay open over the game.
        fxCloseMenu();
        JiasuqiuUtil.start();
    }

    @Override
    public void tuichu() {
        logout(context);
    }

    /**
     * 退出登录：后台通知服务器，清掉保存的 session 和内存里的登录信息，移除浮窗，告诉游戏
     */
    public static void logout(Context ctx) {
        // Uses the application context so the background task keeps no activity alive.
        final Context app = ctx.getApplicationContext();
        // Captured before the fields are cleared below, because the task runs later and would
        // otherwise see null.
        final ValnonorUserInfo user = ValnonorSDKAppService.userinfo;
        if (user != null) {
            // The server call is queued on ThreadPoolManager and not awaited, so local state is
            // cleared and the listener called right away, whatever the request returns.
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    GetDataImpl.getInstance(app).loginOut(user.outInfoToJson().toString());
                }
            });
        }
        // Clears the stored and in-memory session and both user copies, the one in
        // ValnonorSDKAppService and the one in ValnonorSDKManager.
        AppSDDataShare.fx().saveSession("");
        ValnonorSDKAppService.sessionId = null;
        ValnonorSDKAppService.userinfo = null;
        ValnonorSDKManager.userinfo = null;
        FloatWindowManager.getInstance().dismissWindow();
        // Called last, after all state is cleared, so the listener can start a new login at once,
        // as the example game does.
        if (logoutListener != null) {
            logoutListener.logoutSuccess();
        }
    }
}
