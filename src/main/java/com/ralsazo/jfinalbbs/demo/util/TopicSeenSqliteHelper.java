/*
 * Keeps a local SQLite record of which forum topics have been viewed. Each view adds a row holding
 * the topic id and the day it happened. Reads return the distinct ids, and a cleanup removes rows
 * seven or more days old. Every public method opens a database through the inner open helper and
 * closes it before returning. Days are stored as fixed-width yyyyMMdd text, so date order and
 * string order agree for the age comparison.
 */
package com.ralsazo.jfinalbbs.demo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsazo.dataprocess.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TopicSeenSqliteHelper {
	/**
	 * Creates the MySeenTopics table on first open, and drops and recreates it on a version
	 * change.
	 */
	private DBHelper helper;
	public TopicSeenSqliteHelper(Context context){
		helper=new DBHelper(context, "fengyangdbsqlitetopic", null, 1);
	}
	
	/**
	 * 获得已查看的帖子
	 */
	public ArrayList<String> getSeenTopics()
	{
		SQLiteDatabase db=helper.getReadableDatabase();
		// 去重复
		String sql="select DISTINCT topicId from MySeenTopics";
		Cursor cursor = null;
		//接受记录的数组
		ArrayList<String> seenTopic=new ArrayList<String>();
		try {
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				seenTopic.add(cursor.getString(0));
			}
			LogUtils.i("seenTopic", "获得数据");
		} catch (Exception e) {
			LogUtils.i("seenTopic", "getSeenTopics",e);
		}
		finally{
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return seenTopic;
	}
	
	/**
	 * 删除7天前的数据
	 */
	public void deleteData(){
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// 删除7天前的
			String sql = "delete from MySeenTopics where seenTime <= "
					+ getBeforeSevenDate() + ";";
			db.execSQL(sql);
			db.close();
			LogUtils.i("seenTopic", "删除数据");
		} catch (Exception e) {
			LogUtils.i("删除7天前帖子记录异常",e.toString());
			SQLiteDatabase db = helper.getWritableDatabase();
			String sql="drop table if exists MySeenTopics";
			// 删除数据表然后重新创建
			db.execSQL(sql);
			LogUtils.i("TopicSeenSqliteHelper", "删除数据表然后重新创建");
			String strSql = "create table MySeenTopics (topicId varchar(50),seenTime varchar(50))";
			db.execSQL(strSql);
			db.close();
		}
	}
	
	/**
	 * 添加已看过的帖子
	 * @param topicId
	 */
	public void insertSeenTopic(String topicId){
		SQLiteDatabase db=helper.getWritableDatabase();
		try {
			ContentValues values=new ContentValues();
			values.put("topicId", topicId);
			// Only the day is stored, not the time, so several views on one day give rows with the
			// same seenTime.
			values.put("seenTime", getNowDate());
			db.insert("MySeenTopics", null, values);
			LogUtils.i("seenTopic", "插入数据成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			db.close();
		}
	}
	
	/**
	 * 返回当前日期
	 */
	private String getNowDate()
	{
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd");
		Date date=new Date(System.currentTimeMillis());
		String now=dateFormat.format(date);
		LogUtils.i("seenTopic",now);
		return now;
	}
	
	/**
	 * 当前日期7天前的日期
	 */
	private String getBeforeSevenDate(){
		Calendar calendar = Calendar.getInstance();
		// Calendar.add with a negative day count rolls back across month and year boundaries.
		calendar.add(Calendar.DATE, -7);
		Date date=calendar.getTime();
		SimpleDateFormat sf=new SimpleDateFormat("yyyyMMdd");
		LogUtils.i("seenTopic",sf.format(date));
		return sf.format(date);
	}
    
	private class DBHelper extends SQLiteOpenHelper{

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		// 创建数据表
			String strSql = "create table MySeenTopics (topicId varchar(50),seenTime varchar(50))";
			db.execSQL(strSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String sql="drop table if exists MySeenTopics";
			db.execSQL(sql);
			onCreate(db);
		}
		
	}
}
