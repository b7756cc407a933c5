/*
 * Parses a successful messages reply into one OldMessagesAndNotifications object. The
 * "notifications" array becomes the unread list. The paged "oldMessages" object supplies the read
 * list and its paging fields. Both lists go through parseMyNotifications, so every entry in either
 * list must carry the same thirteen keys. Work happens only for error code 200, and any exception
 * is logged with no result set.
 */
package com.ralsazo.jfinalbbs.api.parse;

import android.annotation.SuppressLint;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.jfinalbbs.api.entity.MyNotification;
import com.ralsazo.jfinalbbs.api.entity.OldMessagesAndNotifications;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 消息结果解析
 * @ClassName: OldMessagesAndNotificationsParse 
 */
public class OldMessagesAndNotificationsParse extends JsonObjectParser{

	@SuppressLint("NewApi")
	@Override
	public void parserData() {
		
		if(getErrorCode() == 200) {
			
			OldMessagesAndNotifications oldMessagesAndNotifications = new OldMessagesAndNotifications();
			
			try {
				
				String  strDetail = getData().getString("detail");
				JSONObject jsonDetail = new JSONObject(strDetail);
				
				//未读消息
				JSONArray jsonArrayNotification = new JSONArray(jsonDetail.getString("notifications"));
				// An empty notifications array gives an empty list, not null, because
				// parseMyNotifications always returns a new ArrayList.
				oldMessagesAndNotifications.setUnReadnotifications(parseMyNotifications(jsonArrayNotification));
				
				JSONObject jsonOldMessage = new JSONObject(jsonDetail.getString("oldMessages"));
				oldMessagesAndNotifications.setOldMesLastPage(jsonOldMessage.getBoolean("lastPage"));
				oldMessagesAndNotifications.setOldMesPageSize(jsonOldMessage.getInt("pageSize"));
				oldMessagesAndNotifications.setOldMesPageNumber(jsonOldMessage.getInt("pageNumber"));
				
				// The read list is the "list" array nested inside oldMessages, mapped with the
				// same per-entry code as the unread notifications.
				JSONArray jsonArrayList = new JSONArray(jsonOldMessage.getString("list"));
				oldMessagesAndNotifications.setReadnotifications(parseMyNotifications(jsonArrayList));
				
				oldMessagesAndNotifications.setOldMesFirstPage(jsonOldMessage.getBoolean("firstPage"));
				oldMessagesAndNotifications.setOldMesTotalRow(jsonOldMessage.getInt("totalRow"));
				oldMessagesAndNotifications.setOldMesTotalPage(jsonOldMessage.getInt("totalPage"));
				
				// The setters above fill the object in place, but it is published only here; a
				// failure on, say, totalPage discards everything already copied.
				super.setResult(oldMessagesAndNotifications);
				
			} catch (Exception e) {
				LogUtils.i(OldMessagesAndNotificationsParse.class.getSimpleName(), "测试OldMessagesAndNotificationsParse异常", e);
			}
  			
		}
	}
	
	/**
	 * Maps each array element to a MyNotification in index order, reading "read" as an int and the
	 * other twelve fields as strings. The first element missing any key, or with a non-numeric
	 * read, aborts the whole call with a JSONException that parserData catches and logs.
	 */
	private List<MyNotification> parseMyNotifications(JSONArray jsonArrayNotification) throws JSONException{
		
		List<MyNotification> notifications = new ArrayList<MyNotification>();
		// 解析
		for (int i = 0; i < jsonArrayNotification.length(); i++) {
			JSONObject jsonObjNotification = jsonArrayNotification.getJSONObject(i);
			MyNotification notification = new MyNotification();
			notification.setRead(jsonObjNotification.getInt("read"));
			notification.setIn_time(jsonObjNotification.getString("in_time"));
			notification.setContent(jsonObjNotification.getString("content"));
			notification.setQuote_content(jsonObjNotification.getString("quote_content"));
			notification.setAvatar(jsonObjNotification.getString("avatar"));
			notification.setFrom_author_id(jsonObjNotification.getString("from_author_id"));
			notification.setNickname(jsonObjNotification.getString("nickname"));
			notification.setId(jsonObjNotification.getString("id"));
			notification.setMessage(jsonObjNotification.getString("message"));
			notification.setAuthor_id(jsonObjNotification.getString("author_id"));
			notification.setRid(jsonObjNotification.getString("rid"));
			notification.setTitle(jsonObjNotification.getString("title"));
			notification.setTid(jsonObjNotification.getString("tid"));
			
			notifications.add(notification);
		}
		
		return notifications;
	}

}
