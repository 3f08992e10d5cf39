package cn.ixsazo.zc.t4.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ixsazo.zc.t4.model.SociaxItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地草稿箱
 */
public class SQLHelperWeiboDraft extends SQLiteOpenHelper {
	private static final String TABLE = "weibo_draft";

	private static SQLHelperWeiboDraft instance;

	/** 草稿箱中的一条草稿 */
	public static class WeiboDraft extends SociaxItem {
		private final int id;
		private final String content;

		WeiboDraft(int id, String content) {
			this.id = id;
			this.content = content;
		}
	}

	private SQLHelperWeiboDraft(Context context) {
		super(context, "weibo_draft.db", null, 1);
	}

	public static synchronized SQLHelperWeiboDraft getInstance(Context context) {
		if (instance == null) {
			instance = new SQLHelperWeiboDraft(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 新的在前，从第 offset 条起最多 count 条草稿
	 */
	public List<SociaxItem> getAllWeiboDraft(int count, int offset) {
		List<SociaxItem> drafts = new ArrayList<SociaxItem>();
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "id", "content" }, null, null,
				null, null, "id DESC", offset + "," + count);
		try {
			while (cursor.moveToNext()) {
				drafts.add(new WeiboDraft(cursor.getInt(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return drafts;
	}
}
