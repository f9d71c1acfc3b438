/*
 * Code, message and amount passed to OnPaymentListener.paymentError.
 */
package com.valnonor.sdk.domain;

/** 支付失败信息 */
public class PaymentErrorMsg {
	public int code;
	public String msg;
	public double money;
}
