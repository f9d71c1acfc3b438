/*
 * Receives the charged amount as a double.
 */
package com.valnonor.sdk.domain;

/** 充值完成监听 */
public interface OnChargerListener {
	void chargerSuccess(double money);
}
