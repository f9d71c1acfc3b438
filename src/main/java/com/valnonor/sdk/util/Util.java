/*
 * Checks whether another app is installed and launches it. There are two checks: a direct package
 * lookup and a scan of all installed packages. Launching builds the app's launcher Intent, copies
 * optional string extras onto it and starts it in a new task.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.Map;

/**
 * 其他应用：是否安装、打开
 */
public class Util {
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which maps
			// to false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 在已安装的应用中找包名（微信、QQ 等） */
	public static boolean isQQClientAvailable(Context context, String packageName) {
		// Scans every installed package for an exact name match. Only packages the platform lets
		// this app see can match.
		List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
		if (infos != null) {
			for (PackageInfo info : infos) {
				if (info.packageName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void openOtherApp(Context context, String packageName) {
		openOtherAppWithMap(context, packageName, null);
	}

	/** 打开应用，infos 作为 extra 带过去 */
	public static void openOtherAppWithMap(Context context, String packageName, Map<String, String> infos) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package that is not installed or has no launcher activity yields null, and nothing
		// happens.
		if (intent == null) {
			return;
		}
		if (infos != null) {
			for (Map.Entry<String, String> entry : infos.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		// NEW_TASK lets a non-activity context, such as the application context, start the
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
