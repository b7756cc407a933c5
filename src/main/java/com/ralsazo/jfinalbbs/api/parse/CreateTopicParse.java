/*
 * Maps a successful topic-creation reply onto a CreateTopicReturn. When getErrorCode() is 200, the
 * "detail" value is reparsed as a JSON object and its twelve fields are copied across. The filled
 * object then becomes the parser's result. A failure on any field is logged and leaves the result
 * unset.
 */
package com.ralsazo.jfinalbbs.api.parse;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.jfinalbbs.api.entity.CreateTopicReturn;

import org.json.JSONObject;

/** 发帖返回
 * @ClassName: CreateTopicParse 
 */
public class CreateTopicParse extends JsonObjectParser{

	@Override
	public void parserData() {
		
		if(getErrorCode() == 200) {
			
			CreateTopicReturn createTopicReturn = new CreateTopicReturn();
			
			try {
				
				String  strDetail = getData().getString("detail");
				JSONObject jsonDetail = new JSONObject(strDetail);
				
				createTopicReturn.setContent(jsonDetail.getString("content"));
				createTopicReturn.setId(jsonDetail.getString("id"));
				createTopicReturn.setTitle(jsonDetail.getString("title"));
				createTopicReturn.setOriginal_url(jsonDetail.getString("original_url"));
				createTopicReturn.setIn_time(jsonDetail.getString("in_time"));
				createTopicReturn.setReposted(jsonDetail.getInt("reposted"));
				createTopicReturn.setGood(jsonDetail.getInt("good"));
				createTopicReturn.setAuthor_id(jsonDetail.getString("author_id"));
				// s_id is read as a string here, while CreateCommentReturnParse reads the topic
				// field of the same name with getInt.
				createTopicReturn.setS_id(jsonDetail.getString("s_id"));
				createTopicReturn.setView(jsonDetail.getInt("view"));
				createTopicReturn.setShow_status(jsonDetail.getInt("show_status"));
				createTopicReturn.setTop(jsonDetail.getInt("top"));
				
				// Reached only when every field above was read, so the result is either complete
				// or absent.
				super.setResult(createTopicReturn);
				
			} catch (Exception e) {
				LogUtils.i(CreateTopicParse.class.getSimpleName(), "测试CreateTopicParse异常", e);
			}
		}
	}
	
}
