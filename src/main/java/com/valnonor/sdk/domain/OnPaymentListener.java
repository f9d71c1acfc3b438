/*
 * Implemented by the game; ValnonorSDKManager.showPay hands it to ChargeActivity.
 */
package com.valnonor.sdk.domain;

/** 支付结果监听 */
public interface OnPaymentListener {
	void paymentSuccess(PaymentCallbackInfo callbackInfo);

	void paymentError(PaymentErrorMsg errorMsg);
}
