/*
 * Stores service drafts in a local SQLite table. Each draft is one row with an auto-assigned id,
 * the save time and the draft as Gson JSON, and one shared helper comes from getInstance. Drafts
 * can be added, overwritten by id, deleted by id or by time, and listed newest first in pages.
 * Listing copies each row's id into the returned draft.
 */
package cn.ixsazo.zc.t4.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ixsazo.zc.entity.ServiceDraftEntity;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.SociaxItem;

import com.google.gson.Gson;

/**
 * 草稿箱：发布服务的草稿保存在手机上，每条草稿以 JSON 存一行
 * id 为草稿号（从草稿箱打开时作为 serviceDraftId 传给发布界面），time 为保存时的毫秒数
 */
public class SQLHelperWeiboDraft extends SQLiteOpenHelper {
    private static final String DB_NAME = "weibo_draft.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "service_draft";

    private static SQLHelperWeiboDraft instance;

    private SQLHelperWeiboDraft(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * synchronized so that two threads cannot create two helpers for the same file.
     */
    public static synchronized SQLHelperWeiboDraft getInstance(Context context) {
        if (instance == null) {
            instance = new SQLHelperWeiboDraft(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT, json TEXT)");
    }

    /**
     * The only version is 1, so upgrades do nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 新增一条草稿
     */
    public void addServiceDraft(ServiceDraftEntity draft) {
        ContentValues values = new ContentValues();
        values.put("time", draft.getTime());
        values.put("json", new Gson().toJson(draft));
        // The new row gets the next id, but the draft object passed in is not given it.
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * 用 draft 覆盖草稿号为 id 的草稿
     */
    public void updateServiceDraft(ServiceDraftEntity draft, String id) {
        ContentValues values = new ContentValues();
        values.put("time", draft.getTime());
        values.put("json", new Gson().toJson(draft));
        // If no row has that id, nothing changes and no row is added.
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
    }

    /**
     * 按草稿号删除
     */
    public void delWeiboDraft(int id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * 按保存时间删除（未从草稿箱打开的界面用它删除自己刚存的草稿）
     */
    public void delServiceDraft(String time) {
        // Deletes every row with exactly this time text, so two drafts saved with the same time
        // would both be removed.
        getWritableDatabase().delete(TABLE, "time = ?", new String[]{time});
    }

    /**
     * 草稿列表，最新的在前；每条带上它的草稿号（id）
     *
     * @param count  条数
     * @param offset 跳过的条数
     */
    public ListData<SociaxItem> getAllWeiboDraft(int count, int offset) {
        ListData<SociaxItem> list = new ListData<SociaxItem>();
        Gson gson = new Gson();
        // Ordered by id, which follows insert order rather than the time column. Example: count 10
        // and offset 10 return rows 11 to 20, newest first.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, json FROM " + TABLE + " ORDER BY id DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(count), String.valueOf(offset)});
        try {
            while (cursor.moveToNext()) {
                ServiceDraftEntity draft = gson.fromJson(cursor.getString(1), ServiceDraftEntity.class);
                // The row id replaces any id in the JSON, so a later update or delete targets this
                // row.
                draft.setId(cursor.getInt(0));
                list.add(draft);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
