/*
 * Caches users in a local SQLite table keyed by uid, each stored as Gson JSON. updateUser inserts
 * or replaces the row for a uid, and getUser parses the stored JSON back or throws
 * UserDataInvalidException when the uid is absent.
 */
package cn.ixsazo.zc.t4.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ixsazo.zc.t4.exception.UserDataInvalidException;
import cn.ixsazo.zc.t4.model.ModelUser;

import com.google.gson.Gson;

/**
 * 本地用户表：按 uid 保存用户（整条用户存为 JSON）
 */
public class UserSqlHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "user.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "user";

	private static UserSqlHelper instance;

	private UserSqlHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized UserSqlHelper getInstance(Context context) {
		if (instance == null) {
			instance = new UserSqlHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (uid INTEGER PRIMARY KEY, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 用新的用户信息替换表中同 uid 的一行，没有时新加
	 */
	public void updateUser(ModelUser user) {
		ContentValues values = new ContentValues();
		values.put("uid", user.getUid());
		values.put("json", new Gson().toJson(user));
		// CONFLICT_REPLACE drops any existing row with the same uid before inserting, so there is
		// at most one row per uid.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 取表中 uid 的用户
	 *
	 * @throws UserDataInvalidException 表中没有这个用户
	 */
	public ModelUser getUser(String uid) throws UserDataInvalidException {
		// uid arrives as text, and SQLite's integer affinity on the column makes "42" match uid
		// 42.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "json" }, "uid = ?",
				new String[] { uid }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				throw new UserDataInvalidException("没有用户 " + uid);
			}
			// Only the first row is read; the primary key allows no more than one.
			return new Gson().fromJson(cursor.getString(0), ModelUser.class);
		} finally {
			cursor.close();
		}
	}
}
