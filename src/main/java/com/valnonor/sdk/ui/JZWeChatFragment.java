package com.valnonor.sdk.ui;

/**
 * 聚合微信：与聚合支付宝相同，只是 paytype 为 wx
 */
public class JZWeChatFragment extends JZAlipayFragment {
    public JZWeChatFragment() {
        paytype = "wx";
    }
}
