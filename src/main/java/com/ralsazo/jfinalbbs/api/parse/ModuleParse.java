/*
 * Builds a list of Module entries from the "detail" array of a successful reply. Entries whose
 * show_status is 0 are skipped. On a 200 code a list is always set as the result, even if parsing
 * stops partway.
 */
package com.ralsazo.jfinalbbs.api.parse;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.jfinalbbs.api.entity.Module;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 版块
 * @ClassName: ModuleParse 
 */
public class ModuleParse extends JsonObjectParser{

	@Override
	public void parserData() {
		List<Module> data = new ArrayList<Module>();
		
		if(getErrorCode() == 200 ){
			
			try {
				
				String  strDetail = getData().getString("detail");
				JSONArray jsonArray = new JSONArray(strDetail);
				JSONObject jsonObject = null;
					// Modules keep array order. If the fourth element lacks "name", the exception
					// ends the loop, and setResult still receives the visible modules taken from
					// the first three elements.
					for(int i = 0; i < jsonArray.length(); i++){
					jsonObject = jsonArray.getJSONObject(i);
					
					int  show_status = jsonObject.getInt("show_status");
					// 只保留显示状态不为0的版块
					if(show_status != 0){
					Module moudule = new Module();
						moudule.setId(jsonObject.getInt("id"));
						moudule.setDisplay_index(jsonObject.getInt("display_index"));
						moudule.setName(jsonObject.getString("name"));
						moudule.setTab(jsonObject.getString("tab"));
						moudule.setShow_status(jsonObject.getInt("show_status"));
						moudule.setCategory_id(jsonObject.getInt("category_id"));
					
					data.add(moudule);	
					}
					
				}
			} catch (Exception e) {
				LogUtils.i(ModuleParse.class.getSimpleName(), "测试ModuleParse异常", e);
			}
			
			
			// Sits outside the try, so a parse error yields a shorter or empty list rather than no
			// result; for any code other than 200 nothing is set.
			super.setResult(data);
		}
	}

}
