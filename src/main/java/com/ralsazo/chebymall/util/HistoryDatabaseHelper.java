/*
 * Opens a SQLite database whose name and version the caller supplies. It creates the History table
 * on first creation, with every column except the id declared as varchar text. onUpgrade is empty,
 * so raising the version leaves the existing table unchanged.
 */
package com.ralsazo.chebymall.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDatabaseHelper extends SQLiteOpenHelper {

    public static final String CREATE_HISTORY = "create table History("

    + "id integer primary key autoincrement," + "itemId varchar(50)," + "photo varchar(100)," + "name varchar(100),"

    + "carType varchar(100)," + "sellNum varchar(10)," + "price varchar(10))";

    private Context mCotext;

    public HistoryDatabaseHelper(Context context, String name, int version) {
        // A null cursor factory selects SQLite's default cursor.
        super(context, name, null, version);
        mCotext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_HISTORY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
