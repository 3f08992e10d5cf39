/*
 * Caches the room list in SQLite with one row per logged-in uid and room id, so each account on
 * the device keeps its own list. A row holds the raw room packet, the values worked out outside it
 * (peer and unread), and the last message time used for ordering. Reading rebuilds each room from
 * its packet and puts those values back. One shared helper is created lazily from the application
 * context.
 */
package com.quareto.tschat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.model.ListData;

import com.quareto.tschat.bean.Entity;
import com.quareto.tschat.bean.ModelChatUserList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天房间列表的本地缓存：每个登录用户的每个房间一行，存房间包（json）、对方、未读数与最后一条消息的时间。
 * 没连上聊天服务器时房间列表取自这里。
 */
public class SQLHelperChatMessage extends SQLiteOpenHelper {
	private static final String TAG = SQLHelperChatMessage.class.getSimpleName();
	private static final String DB_NAME = "chat_message.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "chat_room";

	private static SQLHelperChatMessage instance;

	private SQLHelperChatMessage() {
		super(Quareto.getContext(), DB_NAME, null, DB_VERSION);
	}

	public static synchronized SQLHelperChatMessage getInstance() {
		if (instance == null) {
			instance = new SQLHelperChatMessage();
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The (my_uid, room_id) primary key lets addRoomToRoomList's REPLACE overwrite the
		// existing row for that user and room.
		db.execSQL("CREATE TABLE " + TABLE + " (my_uid INTEGER, room_id INTEGER, json TEXT, to_uid INTEGER,"
				+ " to_name TEXT, is_new INTEGER, mtime INTEGER, PRIMARY KEY (my_uid, room_id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the uid as text for selection arguments, read at each call so that a change of
	 * logged-in user takes effect.
	 */
	private static String myUid() {
		return String.valueOf(Quareto.getMy().getUid());
	}

	/**
	 * 存下（或更新）登录用户的房间 room_id
	 */
	public void addRoomToRoomList(ModelChatUserList chat, int room_id) {
		ContentValues values = new ContentValues();
		values.put("my_uid", Quareto.getMy().getUid());
		values.put("room_id", room_id);
		values.put("json", chat.getJson());
		values.put("to_uid", chat.getTo_uid());
		values.put("to_name", chat.getTo_name());
		values.put("is_new", chat.getIsNew());
		// A room without a last message is stored with mtime 0 and so sorts last in getRoomList.
		values.put("mtime", chat.getLast_message() == null ? 0 : chat.getLast_message().getMtime());
		// On a key clash REPLACE deletes the old row and inserts a new one, so every column is
		// rewritten from chat.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 房间的消息都已读：未读数清零
	 */
	public void clearRoomChat(ModelChatUserList chat) {
		// Updates the object as well as the row; a room that has no row for this user changes
		// nothing in the table.
		chat.setIsNew(0);
		ContentValues values = new ContentValues();
		values.put("is_new", 0);
		getWritableDatabase().update(TABLE, values, "my_uid = ? AND room_id = ?",
				new String[] { myUid(), String.valueOf(chat.getRoom_id()) });
	}

	/**
	 * 从登录用户的房间列表删去房间
	 */
	public void deleteRoom(int room_id) {
		getWritableDatabase().delete(TABLE, "my_uid = ? AND room_id = ?",
				new String[] { myUid(), String.valueOf(room_id) });
	}

	/**
	 * 登录用户的房间列表，最后一条消息最新的在前
	 */
	public ListData<Entity> getRoomList() {
		ListData<Entity> list = new ListData<Entity>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT json, to_uid, to_name, is_new FROM " + TABLE
				+ " WHERE my_uid = ? ORDER BY mtime DESC", new String[] { myUid() });
		try {
			while (cursor.moveToNext()) {
				try {
					// to_uid, to_name and is_new come from their own columns because the stored
					// packet lacks them; a row whose json does not parse is logged and skipped.
					ModelChatUserList chat = new ModelChatUserList(new JSONObject(cursor.getString(0)));
					chat.setTo_uid(cursor.getInt(1));
					chat.setTo_name(cursor.getString(2));
					chat.setIsNew(cursor.getInt(3));
					list.add(chat);
				} catch (JSONException e) {
					Logger.e(TAG, "", e);
				}
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
