/*
 * Stores chat history in a SQLite database through SQLiteOpenHelper, with one database file per
 * stored user id and server name. Three tables are kept. t_chat holds one-to-one messages and
 * t_groupChat holds group messages. t_chatID holds one summary row per conversation, whose type is
 * 1 for a one-to-one chat and 2 for a group, and that type picks the table in setIsRead and
 * getNotReadCount. Every method is synchronized on the instance, opens the database, works on it,
 * and closes it before returning. showChatID calls getNotReadCount from inside its loop, which
 * Java's reentrant monitors allow.
 */
package com.ralsazo.chat.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralsazo.chat.model.ChatMessage;
import com.ralsazo.chat.model.GroupMessage;
import com.ralsazo.chat.model.Message;

import java.util.ArrayList;
import java.util.List;

public class DBUtils extends SQLiteOpenHelper {

	private static String TAG = "DBUtils";
	
	public DBUtils(Context context) {
		// The file name joins the user id stored by ContansUtils with serverName, so a different
		// logged-in user or server opens a separate database. If no id is saved yet, the name is
		// built with an empty id.
		super(context, "chat"+ContansUtils.getId(context)+"_ip"+ContansUtils.serverName+".db",null,2);
		Chat_LogUtils.i(TAG, "保存用户-->"+"chat"+ContansUtils.getId(context)+"_ip"+ContansUtils.serverName+".db\n"+ContansUtils.getUser(context).toString());
	}

	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		// Flags such as isSend and isRead are stored as varchar; the queries compare them against
		// 0, 1 and -1.
		db.execSQL("create table t_chat(_id integer primary key,fromJid varchar(20),toJid varchar(20),icon varchar(100),time varchar(100),message varchar(100),bodyType varchar(20),isSend varchar(4),isRead varchar(4))");
		db.execSQL("create table t_groupChat(_id integer primary key,groupJID varchar(20),fromJid varchar(20),nickName varchar(20),icon varchar(100),time varchar(100),message varchar(100),isRead varchar(4))");
		db.execSQL("create table t_chatID(_id integer primary key,fromJid varchar(20),fromNick varchar(20),fromIcon varchar(100),time varchar(100),message varchar(100),type integer(4))");
	}

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase drops all three tables and recreates them empty, so stored history
		// is lost on upgrade.
		if(newVersion > oldVersion){
			db.execSQL("drop table if exists t_chat");
			db.execSQL("drop table if exists t_groupChat");
			db.execSQL("drop table if exists t_chatID");
			onCreate(db);
		}
	}
	
	/**
	 * 插入点对点聊天记录（相同时间和内容的记录不重复插入）
	 * @param from
	 * @param to
	 * @param icon
	 * @param time
	 * @param message
	 * @param bodyType
	 * @param isSend
	 * @param isRead
	 */
	public synchronized void t_chat_collect(String from,String to,String icon,String time,String message, String bodyType,String isSend,String isRead) {
		SQLiteDatabase db = getWritableDatabase();
		// A row with the same time and message text counts as a duplicate and is not inserted
		// again, whoever the sender is.
		Cursor c = db.rawQuery("select * from t_chat where time = ? and message = ? ", new String[]{time,message});
		if (!c.moveToNext()) {
			db.execSQL("insert into t_chat(fromJid,toJid,icon,time,message,bodyType,isSend,isRead) values(?,?,?,?,?,?,?,?)",
					new Object[]{from,to,icon,time,message,bodyType,isSend,isRead});
		}
		c.close();
		// The database is closed after every call; the next call reopens it through
		// getWritableDatabase.
		db.close(); 
	}
	
	/**
	 * 插入群组消息记录
	 * @param groupJID
	 * @param from
	 * @param nickName
	 * @param icon
	 * @param time
	 * @param message
	 * @param isRead
	 */
	public synchronized void t_groupChat_collect(String groupJID,String from,String nickName,String icon,String time,String message,String isRead) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("select * from t_groupChat where time = ? and message = ? ", new String[]{time,message});
		if (!c.moveToNext()) {
			db.execSQL("insert into t_groupChat(groupJID,fromJid,nickName,icon,time,message,isRead) values(?,?,?,?,?,?,?)",
					new Object[]{groupJID,from,nickName,icon,time,message,isRead});
		}
		c.close();
		db.close();
	}
	
	
	
	public synchronized void t_chatID(String fromJid,String fromNick,String fromIcon,String time,String message,int type) {
		SQLiteDatabase db = getWritableDatabase();
		// Keeps at most one row per fromJid: any existing row is deleted, then the new one is
		// inserted, so the summary always holds the latest message.
		Cursor cursor = db.rawQuery("select * from t_chatID where fromJid = ?", new String[]{fromJid});
		if (cursor != null) {
			if (cursor.moveToNext()) {
				db.execSQL("delete from t_chatID where fromJid = ?", new Object[]{fromJid});
			}
			cursor.close();
		}
		db.execSQL("insert into t_chatID(fromJid,fromNick,fromIcon,time,message,type) values(?,?,?,?,?,?)",
				new Object[]{fromJid,fromNick,fromIcon,time,message,type});
		db.close();
	}
	
	/**
	 * 删除一条ID
	 * @param from
	 */
	public synchronized void del_t_chatID(String from) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes only the conversation summary; the messages in t_chat and t_groupChat stay.
		db.execSQL("delete from t_chatID where fromJid = ?",new Object[]{from});
		db.close();
	}
	
	
	public synchronized void clear_t_chatID() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from t_chatID");
		db.close();
	}
	
	/**
	 * 修改消息已读标识
	 */
	public synchronized void setIsRead(String from,int type) {
		Chat_LogUtils.i("设为已读", from+"--"+type);
		SQLiteDatabase db = getWritableDatabase();
		// type 1 marks a contact's t_chat rows by fromJid; type 2 marks a group's t_groupChat rows
		// by groupJID. Any other value changes nothing.
		switch (type) {
		case 1:
			db.execSQL("update t_chat set isRead = 1 where fromJid = ?", new String[]{from});
			break;
		case 2:
			db.execSQL("update t_groupChat set isRead = 1 where groupJID = ? ", new String[]{from});
		default:
			break;
		}
		db.close();
	}
	
	/**
	 * 所有消息设为已读
	 */
	public synchronized void setAllIsRead() {
		Chat_LogUtils.i("DBUtils", "所有消息设为已读");
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from t_chat", null);
		// Issues one update per t_chat row with a non-empty fromJid, so every such row ends up
		// read; t_groupChat is not touched.
		while (cursor.moveToNext()) {
			String from = cursor.getString(cursor.getColumnIndex("fromJid"));
			if (!TextUtils.isEmpty(from)) {
				db.execSQL("update t_chat set isRead = 1 where fromJid = ?", new String[]{from});
			}
		}
		cursor.close();
		db.close();
		
	}
	
	public synchronized int getNotReadMsgCount() {
		int count = 0;
		SQLiteDatabase db = getReadableDatabase();
		// Adds the unread rows of both tables by walking each cursor; e.g. 3 unread private rows
		// plus 2 unread group rows returns 5.
		Cursor cursor = db.rawQuery("select * from t_chat where isRead = 0", null);
		while (cursor.moveToNext()) {
			count++;
		}
		cursor.close();
		cursor = db.rawQuery("select * from t_groupChat where isRead = 0", null);
		while (cursor.moveToNext()) {
			count++;
		}
		cursor.close();
		db.close();
		return count;
	}
	
	
	/**
	 * Counts unread rows for one conversation, using the same type rule as setIsRead: 1 matches
	 * t_chat.fromJid and 2 matches t_groupChat.groupJid.
	 */
	public synchronized int getNotReadCount(String from,int type) {
		int count = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		switch (type) {
		case 1:
			cursor = db.rawQuery("select * from t_chat where isRead = 0 and fromJid = ?", new String[]{from});
			while (cursor.moveToNext()) {
				count++;
			}
			break;
		case 2:
			cursor = db.rawQuery("select * from t_groupChat where isRead = 0 and groupJid = ?", new String[]{from});
			while (cursor.moveToNext()) {
				count++;
			}
			break;
		default:
			break;
		}
		cursor.close();
		db.close();
		return count;
	}
	
	
	
	
	
	/**
	 * 设置消息已发送，并把本地文件路径替换为上传后的地址
	 * @param filePath
	 * @param time
	 * @param imgUrl
	 */
	public synchronized void setIsSend(String filePath,String time,String imgUrl) {
		Chat_LogUtils.i("uploadImages-设为已发送", filePath+";"+time+";"+imgUrl);
		SQLiteDatabase db = getWritableDatabase();
		// The row is found by its time and its current message text, the local file path. Once
		// updated, the message holds imgUrl, so later lookups by that path no longer match.
		db.execSQL("update t_chat set isSend = 1, message = ? where time = ? and message = ?", new String[]{imgUrl,time,filePath});
		db.close();
	}
	
	
	/**
	 * 设置发送失败
	 * @param filePath
	 * @param time
	 */
	public synchronized void setSendError(String filePath,String time) {
		Chat_LogUtils.i("uploadImages-设为发送失败", filePath+";"+time);
		SQLiteDatabase db = getWritableDatabase();
		// Marks the matching row with isSend -1, keyed on time and local file path like setIsSend;
		// it must run before setIsSend replaces the path.
		db.execSQL("update t_chat set isSend = -1 where time = ? and message = ?", new String[]{time,filePath});
		db.close();
	}
	
	
	public synchronized List<ChatMessage> showCollector(String toChatName) {
		List<ChatMessage> msgList = new ArrayList<ChatMessage>();
		SQLiteDatabase db = getReadableDatabase();
		// Matches the contact as sender or recipient, so both directions of the conversation are
		// returned; isRead is not copied into ChatMessage.
		Cursor c = db.rawQuery("select * from t_chat where fromJid = ? or toJid = ?", new String[]{toChatName,toChatName});
		while (c.moveToNext()) {
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.setFrom(c.getString(c.getColumnIndex("fromJid")));
			chatMessage.setTo(c.getString(c.getColumnIndex("toJid")));
			chatMessage.setIcon(c.getString(c.getColumnIndex("icon")));
			chatMessage.setTime(c.getString(c.getColumnIndex("time")));
			chatMessage.setMessage(c.getString(c.getColumnIndex("message")));
			chatMessage.setBodyType(c.getString(c.getColumnIndex("bodyType")));
			chatMessage.setIsSend(c.getString(c.getColumnIndex("isSend")));
			msgList.add(chatMessage);
		}
		c.close();
		db.close();
		return msgList;
	}
	
	
	public synchronized List<Message> showChatID() {
		List<Message> msgList = new ArrayList<Message>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from t_chatID", null);
		while (cursor.moveToNext()) {
			Message message = new Message();
			message.setFromJid(cursor.getString(cursor.getColumnIndex("fromJid")));
			message.setFromNick(cursor.getString(cursor.getColumnIndex("fromNick")));
			message.setFromIcon(cursor.getString(cursor.getColumnIndex("fromIcon")));
			message.setTime(cursor.getString(cursor.getColumnIndex("time")));
			message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
			message.setType(cursor.getInt(cursor.getColumnIndex("type")));
			// Each summary row's unread count comes from getNotReadCount, using that row's own
			// fromJid and type.
			int count = getNotReadCount(cursor.getString(cursor.getColumnIndex("fromJid")), cursor.getInt(cursor.getColumnIndex("type")));
			message.setNotRead(count);
			msgList.add(message);
		}
		cursor.close();
		db.close();
		return msgList;
	}
	
	/**
	 * 查询群组信息
	 * @param toChatName
	 * @return
	 */
	public synchronized List<GroupMessage> showGroupCollector(String toChatName) {
		List<GroupMessage> msgList = new ArrayList<GroupMessage>();
		SQLiteDatabase db = getReadableDatabase();
		// A row matches when toChatName equals either its groupJID or its fromJid.
		Cursor c = db.rawQuery("select * from t_groupChat where groupJID = ? or fromJid = ?", new String[]{toChatName,toChatName});
		while (c.moveToNext()) {
			GroupMessage groupMessage = new GroupMessage();
			groupMessage.setGroupJID(c.getString(c.getColumnIndex("groupJID")));
			groupMessage.setFrom(c.getString(c.getColumnIndex("fromJid")));
			groupMessage.setNickName(c.getString(c.getColumnIndex("nickName")));
			groupMessage.setIcon(c.getString(c.getColumnIndex("icon")));
			groupMessage.setTime(c.getString(c.getColumnIndex("time")));
			groupMessage.setMessage(c.getString(c.getColumnIndex("message")));
			msgList.add(groupMessage);
		}
		c.close();
		db.close();
		return msgList;
	}
	
	
	public synchronized void clearHistory(String user) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from t_chat where fromJid = ? or toJid = ?";
		// Deletes messages in both directions with this user; the t_chatID summary row is left in
		// place.
		db.execSQL(sql, new Object[]{user,user});
		db.close();
	}
	
	public synchronized void clearGroupHistory(String groupJID) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from t_groupChat where groupJID = ?";
		// Deletes only the group's t_groupChat rows, matched by groupJID.
		db.execSQL(sql, new Object[]{groupJID});
		db.close();
	}
}
