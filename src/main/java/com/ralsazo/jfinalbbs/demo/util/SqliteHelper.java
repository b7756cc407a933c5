/*
 * Caches a list of Module records in a local SQLite table named MyModule and reads them back in id
 * order. Each public method opens its own database through the inner open helper and closes it
 * before it returns, so calls never share a connection. insertModules replaces the whole table's
 * contents.
 */
package com.ralsazo.jfinalbbs.demo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.jfinalbbs.api.entity.Module;

import java.util.ArrayList;
import java.util.List;

public class SqliteHelper {

	private DBHelper helper;

	public SqliteHelper(Context context) {
		// The helper opens the file on the first getReadableDatabase or getWritableDatabase call.
		// Version 1 means onCreate builds the table on first use, and onUpgrade runs only if this
		// number is raised.
		helper = new DBHelper(context, "fengyangdbsqlitemodule", null, 1);
	}

	/**
	 * 获取模块的list
	 */
	public List<Module> getModules() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<Module> modules = new ArrayList<Module>();
		// The column order here fixes the cursor indices 0 to 5 that are read below.
		String sql = "select id,display_index,category_id,name,tab,show_status from MyModule order by id";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Module module = new Module();
				module.setId(cursor.getInt(0));
				module.setDisplay_index(cursor.getInt(1));
				module.setCategory_id(cursor.getInt(2));
				module.setName(cursor.getString(3));
				module.setTab(cursor.getString(4));
				module.setShow_status(cursor.getInt(5));
				modules.add(module);
			}
		} catch (Exception e) {
			// A failure is logged and the rows read so far are returned, so the caller gets a
			// possibly empty list, never null.
			LogUtils.i("SqliteHelper", "getModules", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return modules;
	}

	/**
	 * 删除表里面所有的数据
	 */
	public void deleteModules() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "delete from MyModule";
		// This removes every row but keeps the table, so a later getModules returns an empty list.
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 插入modules的list
	 * 
	 * @param list
	 *            要插入到 列表中的数据
	 */
	public void insertModules(List<Module> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// clear the table on this connection; deleteModules() would close it
			db.execSQL("delete from MyModule");
			ContentValues values = null;
			// A null list throws inside the try and is only logged. An empty list leaves the table
			// empty.
			for (Module module : list) {
				values = new ContentValues();
				values.put("id", module.getId());
				values.put("display_index", module.getDisplay_index());
				values.put("category_id", module.getCategory_id());
				values.put("name", module.getName());
				values.put("tab", module.getTab());
				values.put("show_status", module.getShow_status());
				// insert reports a rejected row, such as a repeated id under the primary key, by
				// returning -1 rather than throwing, so the loop goes on. No transaction wraps the
				// loop, so rows already written stay if a later step throws.
				db.insert("MyModule", null, values);
			}
		} catch (Exception e) {
			LogUtils.i("SqliteHelper", "insertModules", e);
		} finally {
			db.close();
		}
	}

	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String strSql = "create table MyModule ("
					+ "id integer primary key,"
					+ "display_index integer not null,"
					+ "category_id integer," + "name varchar(50),"
					+ "tab varchar(50)," + "show_status integer)";
			db.execSQL(strSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping and recreating the table loses every cached row until the next
			// insertModules.
			String sql = "drop table if exists MyModule";
			db.execSQL(sql);
			onCreate(db);
		}

	}

}
