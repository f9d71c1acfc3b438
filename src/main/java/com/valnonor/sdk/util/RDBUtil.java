/*
 * Decodes a drawable resource into a Bitmap. BitmapFactory returns null when the resource cannot
 * be decoded.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class RDBUtil {
	/** 资源 id 的图片转 Bitmap */
	public static Bitmap ridToBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
