/*
 * Reports popup analytics events. Each public method logs the given event name, then sends one or
 * more fixed codes of the form 27_z_0 through LTDataTrackSupport. The event string is only logged
 * and never goes into the request. The three close methods also send 27_9_0 in the same batch.
 */
package com.valnonor.sdk.util;

public class LTDataTrack extends LTDataTrackSupport{

    /**（弹框事件event）用户展现弹框的事件ID（通用）
     * 触发说明：用户刚展现弹框的时候上报此ID，通用ID*/
    public static void P27Z1(String event) {
        Lake.e("埋点事件：" + event);
        // The single code goes out as a one-element statstr array.
        up2ServiceBefore(27,1,0);
    }

    /**（弹框事件event）用户点击弹框“X”关闭按钮事件ID（通用）
     * 触发说明：用户点击弹框右上角“X”按钮实现关闭功能时候上报此事件ID，通用ID*/
    public static void P27Z2(String event) {
        Lake.e("埋点事件：" + event);
        // Both codes go out in one request, as a two-element statstr array.
        up2ServiceBefore2(Arr(27,2,0),Arr(27,9,0));
    }

    /**（弹框事件event）用户点击弹框任意关闭方式事件ID（通用）
     * 触发说明：用户实现点击弹框除“X”以外的其他任意关闭方式关闭弹框的事件，实现关闭功能时候上报此事件ID，通用ID*/
    public static void P27Z3(String event) {
        Lake.e("埋点事件：" + event);
        up2ServiceBefore2(Arr(27,3,0),Arr(27,9,0));
    }

    /**用户展现自定义内容1（取决自定义内容）（限定自定义字符串内容）（通用）*/
    public static void P27Z4(String event) {
        Lake.e("埋点事件：" + event);
        up2ServiceBefore(27,4,0);
    }

    /**用户展现自定义内容2（取决自定义内容）（限定自定义字符串内容）（通用）*/
    public static void P27Z5(String event) {
        Lake.e("埋点事件：" + event);
        up2ServiceBefore(27,5,0);
    }

    /**用户展现自定义内容3（取决自定义内容）（限定自定义字符串内容）（通用）*/
    public static void P27Z6(String event) {
        Lake.e("埋点事件：" + event);
        up2ServiceBefore(27,6,0);
    }

    /**用户展现自定义内容4（取决自定义内容）（限定自定义字符串内容）（通用）*/
    public static void P27Z7(String event) {
        Lake.e("埋点事件：" + event);
        up2ServiceBefore(27,7,0);
    }

    /**用户展现自定义内容5（取决自定义内容）（限定自定义字符串内容）（通用）*/
    public static void P27Z8(String event) {
        Lake.e("埋点事件：" + event);
        up2ServiceBefore(27,8,0);
    }

    /**用户点击弹框“X”关闭按钮事件ID（限定APP）*/
    public static void P27Z10(String event) {
        Lake.e("埋点事件：" + event);
        up2ServiceBefore2(Arr(27,10,0),Arr(27,9,0));
    }

    /**
     * Turns a varargs list into an int array, so each code can be written inline, as in
     * Arr(27,2,0).
     */
    private static int[] Arr(int...i){
        return i;
    }
}
