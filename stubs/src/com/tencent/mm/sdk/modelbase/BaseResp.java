// 微信 SDK BaseResp 的简单替身（不是真正的微信 SDK）：只是一个类型，代码里没有调用它的成员。
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
