// 加速球工具 SDK GameHelper 的简单替身（不是真正的 SDK）：init 直接回调成功，showWindow 只记下被要求显示的次数。
package com.ssy185.sdk.gamehelper;

import android.app.Activity;

public class GameHelper {
    private static final GameHelper instance = new GameHelper();

    /** init 成功的次数 */
    public static int initCount = 0;
    /** showWindow 被调用的次数 */
    public static int showWindowCount = 0;

    public static GameHelper getInstance() {
        return instance;
    }

    public void init(Activity activity, String appId, String appKey, boolean debug, String channel, InitCallback callback) {
        initCount++;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void showWindow() {
        showWindowCount++;
    }
}
