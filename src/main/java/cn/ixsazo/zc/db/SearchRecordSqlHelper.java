/*
 * Keeps each user's local search history in one SQLite table, with one row per user and keyword,
 * trimmed to the most recent entries. There is one process-wide instance, built on the application
 * context and obtained through getInstance. The public methods are synchronized on that instance,
 * so a write and the trim that follows it never interleave with a read. setSearchRecord inserts or
 * updates a row and then trims. The two lookup methods share the private query, which orders rows
 * newest first.
 */
package cn.ixsazo.zc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ixsazo.zc.android.search.domain.SearchRecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史（只存在手机上）：每个用户最多留最近搜过的 9 条
 */
public class SearchRecordSqlHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "search_record.db";
    private static final String TABLE = "search_record";
    /** 每个用户留的历史条数 */
    private static final int MAX_RECORD = 9;
    private static SearchRecordSqlHelper instance;

    private SearchRecordSqlHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * Storing the application context rather than the caller's context keeps the static field from
     * holding an Activity alive.
     */
    public static synchronized SearchRecordSqlHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SearchRecordSqlHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, search_key TEXT, count INTEGER, use_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 记一次搜索：这个用户搜过的词加次数、更新时间，没搜过的新加；然后只留最近的 9 条
     */
    public synchronized void setSearchRecord(SearchRecordBean bean) {
        SQLiteDatabase db = getWritableDatabase();
        String uid = String.valueOf(bean.getUid());
        // Looks for an existing row for this user and keyword. Its count is read so that the new
        // count can be added to it.
        Cursor c = db.rawQuery("SELECT count FROM " + TABLE + " WHERE uid = ? AND search_key = ?",
                new String[]{uid, bean.getSearchKey()});
        ContentValues v = new ContentValues();
        v.put("use_time", bean.getUseTime());
        if (c.moveToFirst()) {
            // For a repeated search, the counts are added: a stored 3 plus a bean count of 1 gives
            // 4. Only use_time and count change; uid and the keyword stay as they are.
            v.put("count", c.getInt(0) + bean.getCount());
            db.update(TABLE, v, "uid = ? AND search_key = ?", new String[]{uid, bean.getSearchKey()});
        } else {
            v.put("uid", bean.getUid());
            v.put("search_key", bean.getSearchKey());
            v.put("count", bean.getCount());
            db.insert(TABLE, null, v);
        }
        c.close();
        // Keeps this user's 9 rows with the latest use_time, breaking ties by higher id, and
        // deletes the rest. The 10th distinct keyword therefore drops the oldest one. This runs
        // after every record, including right after an insert.
        db.execSQL("DELETE FROM " + TABLE + " WHERE uid = ? AND id NOT IN (SELECT id FROM " + TABLE
                + " WHERE uid = ? ORDER BY use_time DESC, id DESC LIMIT ?)", new Object[]{uid, uid, MAX_RECORD});
    }

    /**
     * 这个用户最近搜过的 count 条，新的在前
     */
    public synchronized List<SearchRecordBean> getSearchRecordByCountSortByTime(int uid, int count) {
        // count becomes the SQL LIMIT string.
        return query("uid = ?", new String[]{String.valueOf(uid)}, String.valueOf(count));
    }

    /**
     * 这个用户搜过的、以 key 开头的词，新的在前
     */
    public synchronized List<SearchRecordBean> getSearchRecordByKey(int uid, String key) {
        // Matches keywords by prefix using substr and length rather than LIKE, so % and _ in the
        // key are taken literally. For example, "ab" matches "abc" but not "xab".
        return query("uid = ? AND substr(search_key, 1, length(?)) = ?", new String[]{String.valueOf(uid), key, key}, null);
    }

    /**
     * The order of columns in the projection fixes the indexes 0 to 3 read below. A null limit
     * returns every matching row.
     */
    private List<SearchRecordBean> query(String where, String[] args, String limit) {
        List<SearchRecordBean> list = new ArrayList<SearchRecordBean>();
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"uid", "search_key", "count", "use_time"},
                where, args, null, null, "use_time DESC, id DESC", limit);
        while (c.moveToNext()) {
            SearchRecordBean b = new SearchRecordBean();
            b.setUid(c.getInt(0));
            b.setSearchKey(c.getString(1));
            b.setCount(c.getInt(2));
            b.setUseTime(c.getInt(3));
            list.add(b);
        }
        c.close();
        return list;
    }

    /**
     * 清空历史记录
     */
    public synchronized void clear() {
        // Deletes the history of every user, not only the current one.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
