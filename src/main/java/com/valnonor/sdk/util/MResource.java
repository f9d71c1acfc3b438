/*
 * Resolves a resource id at runtime with getIdentifier. A result of 0 means no resource of that
 * type and name exists.
 */
package com.valnonor.sdk.util;

import android.content.Context;

/**
 * 按名字取资源 id（在应用自己的包名下查找）
 */
public class MResource {
	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}
