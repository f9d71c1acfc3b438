// 加速球工具 SDK 初始化回调的简单替身（不是真正的 SDK）。
package com.ssy185.sdk.gamehelper;

public interface InitCallback {
    void onSuccess();

    void onFailed();
}
