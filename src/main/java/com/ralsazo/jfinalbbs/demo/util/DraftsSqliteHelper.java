/*
 * Stores a single post draft in a local SQLite table holding module id, module name, title and
 * content. Every method opens the database through the inner SQLiteOpenHelper and closes it before
 * returning. insertData wipes the table first, so the newest draft replaces any earlier one, and
 * getMyDrafts reads it back into a MyDrafts object.
 */
package com.ralsazo.jfinalbbs.demo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.jfinalbbs.api.entity.MyDrafts;

public class DraftsSqliteHelper {
	private DBHelper helper;

	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String strSql = "create table MyDrafts (moduleId varchar(50),moduleName varchar(50),title varchar(200),content varchar)";
			db.execSQL(strSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change discards saved drafts and recreates the empty table.
			String sql = "drop table if exists MyDrafts";
			db.execSQL(sql);
			onCreate(db);
		}

	}

	public DraftsSqliteHelper(Context context) {
		// Database file name and schema version 1. Raising the version runs onUpgrade, which drops
		// all stored drafts.
		helper = new DBHelper(context, "fengyangdbsqlite", null, 1);
	}
	
	/***
	 * 获取草稿
	 */
	public MyDrafts getMyDrafts() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select moduleId,moduleName,title,content from MyDrafts";
		Cursor cursor = null;
		// The result is never null: an empty MyDrafts comes back when the table has no rows or the
		// query fails. With several rows, the loop leaves the last row's values.
		MyDrafts myDrafts = new MyDrafts();

		try {
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				myDrafts.setModuleId(cursor.getString(0));
				myDrafts.setModuleName(cursor.getString(1));
				myDrafts.setTitle(cursor.getString(2));
				myDrafts.setContent(cursor.getString(3));
			}

		} catch (Exception e) {
			LogUtils.i("SqliteHelper", "getModules", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The handle is closed on every path, so callers cannot reuse it, and each method
			// opens its own.
			db.close();
		}

		return myDrafts;
	}
	
	/***
	 * 删除数据
	 */
	public void deleteData() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "delete from MyDrafts";
		db.execSQL(sql);
		db.close();
	}
	
	/***
	 * 插入数据
	 */
	public void insertData(String moduleId, String moduleName, String title,
			String content) {
		// deleteData opens and closes its own connection, so a fresh writable handle must be
		// fetched after it.
		deleteData();
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("moduleId", moduleId);
			values.put("moduleName", moduleName);
			values.put("title", title);
			values.put("content", content);
			db.insert("MyDrafts", null, values);
			LogUtils.i("woca", "insertData");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

}
