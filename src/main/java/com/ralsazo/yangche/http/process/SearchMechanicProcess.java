/*
 * Looks up mechanics by name with a GET request and turns the reply into a list of MechanicInfo
 * objects. createFetcherAndParser builds the query URL and pairs a JSON Volley fetcher with the
 * inner SearchMechanicParser. The parser reads get_mech_by_phone_response and converts each
 * element of its mechanic array with fastjson. The inner class reads the outer context to show
 * error toasts.
 */
package com.ralsazo.yangche.http.process;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;
import com.ralsazo.yangche.http.model.MechanicInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchMechanicProcess extends DataProcess{
	private Context context;
	private static final String url="http://api.carservice.example:8080/yangche3/service/customer/get_mech_by_phone.do";
	private static final HttpRequestType type=HttpRequestType.GET;
	private String mechname;
	private String requestUrl;
	
	public SearchMechanicProcess(Context context,String mechname) {
		this.context = context;
		this.mechname=mechname;
	}

	@Override
	public void createFetcherAndParser() {
		if(isNetworkAvailable(context)){
			// The name is percent-encoded before it goes into the query string. For example, the
			// name Li Wei is sent as ?mechName=Li%20Wei.
			requestUrl=url+"?mechName="+Uri.encode(mechname);
	        fetcher=new JsonObjectVolleyNetworkDataFetcher(context,requestUrl,type,nameValuePairs);
		    parser=new SearchMechanicParser();
		}
	}

	private class SearchMechanicParser extends JsonObjectParser{

		@Override
		public void parserData() {
			// The list starts empty, so a non-200 code, missing data or a result other than 1 all
			// yield an empty list rather than null.
			List<MechanicInfo> infos=new ArrayList<MechanicInfo>();
			if(getErrorCode()==200){   //解析成功
			    JSONObject jsonObject=getData();
			    if(jsonObject!=null){
			    	JSONObject get_mech_by_phone_response=jsonObject.optJSONObject("get_mech_by_phone_response");
			    	// This is the one path that returns without calling setResult. The user sees a
			    	// toast instead.
			    	if(get_mech_by_phone_response==null){
			    		ToastUtil.showShort(context, "服务器异常,请稍后再试");
			    		return;
			    	}
			    	int result=get_mech_by_phone_response.optInt("result");
			    	if(result==1){
			    		JSONArray mechanic=get_mech_by_phone_response.optJSONArray("mechanic");
			    		if(mechanic!=null){
			    			for(int i=0;i<mechanic.length();i++){
			    				// Each array entry is read back as its JSON text and mapped to
			    				// MechanicInfo by fastjson field names.
			    				MechanicInfo mechanicInfo=JSON.parseObject(mechanic.optString(i), MechanicInfo.class);
			    				infos.add(mechanicInfo);
			    			}
			    		}
			    	}
			    }
			}
			setResult(infos);
		}
	}

}
