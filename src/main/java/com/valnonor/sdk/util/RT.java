/*
 * Holds view id names as plain strings for name-based lookup, such as
 * MResource.getIdByName(context, "id", name), instead of compiled R fields.
 */
package com.valnonor.sdk.util;

/**
 * 资源名（配合 MResourceExt 按名取 id）
 */
public class RT {
	/**
	 * Each value equals its field name, so a renamed layout id must be changed here too.
	 */
	public static class id {
		public static final String tv_back = "tv_back";
		public static final String text_manger = "text_manger";
		public static final String btnallread = "btnallread";
		public static final String btnallreaddel = "btnallreaddel";
		public static final String rv_mangerbox = "rv_mangerbox";
		public static final String rl_nodata = "rl_nodata";
		public static final String sr_refresh = "sr_refresh";
		public static final String lists = "lists";
		public static final String btnClose = "btnClose";
		public static final String contentWebView = "contentWebView";
	}
}
