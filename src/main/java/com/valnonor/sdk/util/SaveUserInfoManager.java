/*
 * Singleton over the private SharedPreferences file "valnonor_userinfo" that stores string values
 * only.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值（SharedPreferences），取不到时为 ""
 */
public class SaveUserInfoManager {
	private static SaveUserInfoManager instance;
	private Context app;
	private SharedPreferences sp;

	private SaveUserInfoManager(Context app) {
		this.app = app;
		sp = app.getSharedPreferences("valnonor_userinfo", Context.MODE_PRIVATE);
	}

	/** 每个 Application 一个 */
	public static synchronized SaveUserInfoManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The instance is rebuilt when the application context differs from the cached one, so a
		// stale context is not reused.
		if (instance == null || instance.app != app) {
			instance = new SaveUserInfoManager(app);
		}
		return instance;
	}

	public String get(String key) {
		// A missing key reads as an empty string, never null.
		return sp.getString(key, "");
	}

	public void save(String key, String value) {
		// apply writes to disk asynchronously, but a get right after it already sees the new value
		// in memory.
		sp.edit().putString(key, value).apply();
	}

	/**
	 * getString and saveString are aliases for get and save.
	 */
	public String getString(String key) {
		return get(key);
	}

	public void saveString(String key, String value) {
		save(key, value);
	}
}
