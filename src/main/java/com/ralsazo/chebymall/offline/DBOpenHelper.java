/*
 * Stores, in SQLite table filedownlog, one row per download URL and thread id, holding the bytes
 * that thread has fetched. getData reads a URL's rows into a map from thread id to length. save
 * replaces those rows in one transaction, and clear_log empties the table for every URL. All three
 * methods synchronize on the helper, so concurrent callers do not interleave.
 */
package com.ralsazo.chebymall.offline;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 多线程下载的进度记录（每个线程已下载的长度），用于断点续传
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DBNAME = "download.db";
    private static final int VERSION = 1;

    public DBOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table, so saved progress is lost and downloads start again from
        // zero.
        db.execSQL("DROP TABLE IF EXISTS filedownlog");
        onCreate(db);
    }

    /** 某下载地址各线程已下载的长度 */
    public synchronized Map<Integer, Integer> getData(String path) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select threadid, downlength from filedownlog where downpath=?", new String[]{path});
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        while (cursor.moveToNext()) {
            // If a thread id appears twice for a URL, the later row overwrites the earlier one in
            // the map.
            data.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        return data;
    }

    /** 保存/更新各线程已下载的长度 */
    public synchronized void save(String path, Map<Integer, Integer> map) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Delete-then-insert inside one transaction means readers see either the old set or
            // the new set. An exception skips setTransactionSuccessful, so the old rows stay.
            db.execSQL("delete from filedownlog where downpath=?", new Object[]{path});
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                db.execSQL("insert into filedownlog(downpath, threadid, downlength) values(?,?,?)",
                        new Object[]{path, entry.getKey(), entry.getValue()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** 下载完成后清除记录 */
    public synchronized void clear_log() {
        getWritableDatabase().execSQL("delete from filedownlog");
    }
}
