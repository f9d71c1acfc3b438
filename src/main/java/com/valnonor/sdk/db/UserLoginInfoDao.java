/*
 * Keeps the accounts that logged in on this device in a SQLite table keyed by username, with
 * password and last login time. getInstance ties one helper to the current application context.
 * Saving replaces the row for the same name, and reading returns the newest first.
 */
package com.valnonor.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnonor.sdk.domain.ValnonorUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机登录过的账号（最近登录的在前）
 */
public class UserLoginInfoDao extends SQLiteOpenHelper {
	private static final String TABLE = "userlogininfo";
	private static UserLoginInfoDao instance;
	private Context app;

	private UserLoginInfoDao(Context app) {
		super(app, "valnonor_user.db", null, 1);
		this.app = app;
	}

	/** 每个 Application 一个 */
	public static synchronized UserLoginInfoDao getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context, as when a new Application is created, gets a new helper
		// rather than one bound to the old context.
		if (instance == null || instance.app != app) {
			instance = new UserLoginInfoDao(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// username is the primary key, so each name has at most one row.
		db.execSQL("CREATE TABLE " + TABLE + " (username TEXT PRIMARY KEY, password TEXT, logintime INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * True when a row with exactly that name exists.
	 */
	public boolean findUserLoginInfoByName(String name) {
		Cursor c = getReadableDatabase().rawQuery("SELECT username FROM " + TABLE + " WHERE username=?", new String[]{name});
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void saveUserLoginInfo(String name, String pass) {
		ContentValues values = new ContentValues();
		values.put("username", name);
		values.put("password", pass);
		values.put("logintime", System.currentTimeMillis());
		// CONFLICT_REPLACE deletes any row with the same name and inserts the new one, which
		// refreshes the password and logintime.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteUserLoginByName(String name) {
		getWritableDatabase().delete(TABLE, "username=?", new String[]{name});
	}

	public List<ValnonorUserInfo> getUserLoginInfo() {
		List<ValnonorUserInfo> list = new ArrayList<ValnonorUserInfo>();
		// rowid breaks logintime ties: for two saves in the same millisecond, the later insert has
		// the higher rowid and comes first.
		Cursor c = getReadableDatabase().rawQuery("SELECT username, password FROM " + TABLE + " ORDER BY logintime DESC, rowid DESC", null);
		try {
			while (c.moveToNext()) {
				ValnonorUserInfo info = new ValnonorUserInfo();
				info.username = c.getString(0);
				info.password = c.getString(1);
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
