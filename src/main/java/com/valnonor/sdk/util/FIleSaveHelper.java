package com.valnonor.sdk.util;

/**
 * 文件保存目录（悬浮窗图标），由 FloatImgEvents 设为应用 files 目录
 */
public class FIleSaveHelper {
	public static String appPath = "";
}
