/*
 * Writes debug lines under the tag "valnonor". String.valueOf prints a null message as "null".
 */
package com.valnonor.sdk.util;

import android.util.Log;

public class Logger {
	public static void msg(String msg) {
		Log.d("valnonor", String.valueOf(msg));
	}
}
