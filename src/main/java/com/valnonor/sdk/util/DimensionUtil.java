/*
 * Converts dp to pixels using the display density, and reads the screen width and height from the
 * display metrics.
 */
package com.valnonor.sdk.util;

import android.content.Context;

public class DimensionUtil {
	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 屏幕宽（像素） */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高（像素） */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
