/*
 * Keeps the logged-in user in a single-table SQLite database as Gson JSON: updateUser clears the
 * table before inserting, getUser returns the first row or null, and deleteUser empties the table.
 * Each static method opens its own helper and closes the database when it is done.
 */
package com.braleren.huzhishu.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braleren.huzhishu.bean.User;
import com.google.gson.Gson;

/**
 * 本地数据库，保存当前登录的用户
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "huzhishu.db";
	private static final String TABLE_USER = "user";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_USER + " (id TEXT PRIMARY KEY, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 当前登录的用户，未登录时为null
	 */
	public static User getUser(Context context) {
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		Cursor c = db.query(TABLE_USER, new String[] { "json" }, null, null, null, null, null);
		try {
			// Only the json column is read, and id serves as the primary key; with no rows,
			// moveToFirst is false and null is returned.
			return c.moveToFirst() ? new Gson().fromJson(c.getString(0), User.class) : null;
		} finally {
			c.close();
			db.close();
		}
	}

	/**
	 * 保存登录的用户，替换之前的
	 */
	public static void updateUser(Context context, User user) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", user.getId());
		values.put("json", new Gson().toJson(user));
		// Deleting first leaves a single row, so getUser finds the latest saved login.
		db.delete(TABLE_USER, null, null);
		db.insert(TABLE_USER, null, values);
		db.close();
	}

	/**
	 * 退出登录，删除保存的用户
	 */
	public static void deleteUser(Context context) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		db.delete(TABLE_USER, null, null);
		db.close();
	}
}
