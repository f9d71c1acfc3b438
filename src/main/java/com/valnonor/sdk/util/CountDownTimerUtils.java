/*
 * Drives a countdown on a TextView button. Each tick disables the button and shows the seconds
 * left. On finish it restores the text captured when the timer was built and enables the button
 * again.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码按钮倒计时：计时中不可点，结束后恢复原文字
 */
public class CountDownTimerUtils extends CountDownTimer {
	private TextView button;
	private CharSequence text;

	public CountDownTimerUtils(Context context, TextView button, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		// The text is captured only once, here, so the button's final label must be set before the
		// timer is constructed.
		this.text = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Rounds the seconds up. 1500 ms left shows 2, and any value from 1 to 1000 ms shows 1.
		button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
