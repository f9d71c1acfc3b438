/*
 * Amount and message passed to OnPaymentListener.paymentSuccess.
 */
package com.valnonor.sdk.domain;

/** 支付成功信息 */
public class PaymentCallbackInfo {
	public double money;
	public String msg;
}
