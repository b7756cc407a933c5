/*
 * Keeps a short browsing history of products in a SQLite table named History, reached through
 * HistoryDatabaseHelper. An item built from a product JSON object is written by addHistory, which
 * also trims the table to six rows. getAll turns rows back into JSON objects with the same keys
 * the second constructor reads, so an item round-trips unchanged. Each method opens the database,
 * does its work and closes it again.
 */
package com.ralsazo.chebymall.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsazo.chebymall.util.HistoryDatabaseHelper;
import com.ralsazo.dataprocess.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDao {
    private HistoryDatabaseHelper historyDatabaseHelper;
    Context context;
    private String itemId;
    private String name;
    private String price;
    private String photo;
    private String carType;
    private String sellNum;

    public HistoryDao(Context context) {
        this.context = context;
        // Only the context is set here and the item fields stay null, so this instance suits
        // deleteItem, deleteAll and getAll.
        historyDatabaseHelper = new HistoryDatabaseHelper(context, "browsingHistory.db", 1);

    }

    public HistoryDao(Context context, JSONObject itemData) {
        this.context = context;
        historyDatabaseHelper = new HistoryDatabaseHelper(context, "browsingHistory.db", 1);
        // optString gives an empty string for a missing key, so absent product data is stored as
        // empty text rather than null.
        itemId = itemData.optString("productId");
        name = itemData.optString("title");
        price = itemData.optString("price");
        photo = itemData.optString("imageUrl");
        carType = itemData.optString("subtitle");
        sellNum = itemData.optString("sales");
    }

    public void addHistory() {
        SQLiteDatabase db = historyDatabaseHelper.getWritableDatabase();

        // Removing any row with the same itemId first means a product viewed again is inserted as
        // a new row instead of being duplicated.
        db.execSQL("delete from History where itemId=?", new Object[]{itemId});
        String sql = "insert into History(itemId,name,photo,carType,sellNum,price) values(?,?,?,?,?,?)";
        db.execSQL(sql, new Object[]{itemId, name, photo, carType, sellNum, price});

        Cursor cursor = db.rawQuery("select * from History", null);

        LogUtils.i("cursor.getCount()", cursor.getCount() + "");
        // Only one row is removed per call, which is enough because each call adds at most one
        // row: 6 rows plus a new product makes 7, and deleting the first row returned leaves 6.
        if (cursor.getCount() > 6) {

            // keep at most six entries: drop the oldest one
            while (cursor.moveToNext()) {
                db.execSQL("delete from History where itemId=?", new Object[]{cursor.getString(cursor.getColumnIndex("itemId"))});
                break;
            }
        }
        cursor.close();
        db.close();
    }

    public void deleteItem(String id) {
        SQLiteDatabase db = historyDatabaseHelper.getWritableDatabase();
        String sql = "delete from History where itemId=?";
        db.execSQL(sql, new Object[]{id});
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = historyDatabaseHelper.getWritableDatabase();
        String sql = "delete from History";
        db.execSQL(sql);
        db.close();
    }

    public List<JSONObject> getAll() {
        List<JSONObject> historyList = new ArrayList<>();
        SQLiteDatabase db = historyDatabaseHelper.getWritableDatabase();
        String sql = "select * from History";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Column names map back to the JSON keys read in the second constructor, e.g.
                // itemId becomes productId and carType becomes subtitle.
                jsonObject.put("productId", cursor.getString(cursor.getColumnIndex("itemId")));
                jsonObject.put("title", cursor.getString(cursor.getColumnIndex("name")));
                jsonObject.put("price", cursor.getString(cursor.getColumnIndex("price")));
                jsonObject.put("imageUrl", cursor.getString(cursor.getColumnIndex("photo")));
                jsonObject.put("subtitle", cursor.getString(cursor.getColumnIndex("carType")));
                jsonObject.put("sales", cursor.getString(cursor.getColumnIndex("sellNum")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The object is added even if a put failed, so the list always has one entry per row.
            historyList.add(jsonObject);
        }
        cursor.close();
        db.close();
        return historyList;
    }
}
