/*
 * Reads a call-platform reply on HTTP 200. It takes the top-level "describetion" plus the integer
 * "result" and "p_id" from the "call_plat_form_response" object, and wraps them in the inner
 * CallPlatFormResponse.
 */
package com.ralsazo.yangche.http.parser;

import com.ralsazo.dataprocess.parse.JsonObjectParser;

import org.json.JSONObject;

public class CallPlatformParser extends JsonObjectParser {

	
	@Override
	public void parserData() {
		if (getErrorCode() == 200) {
			JSONObject rootObject = getData();
			String describetion= rootObject.optString("describetion");
			JSONObject object = rootObject.optJSONObject("call_plat_form_response");
			// optInt gives 0 for a missing result or p_id.
			int result =  object.optInt("result");
			int p_id = object.optInt("p_id");
			super.setResult(new CallPlatFormResponse(result,p_id,describetion));
		}
	}
     /**
      * A non-static inner class, so each instance holds a reference to the parser that created it.
      * Its public fields are set once, in the constructor.
      */
     public class CallPlatFormResponse{
    	 public int result;
    	 public int p_id;
    	 public String describetion;
    	 public CallPlatFormResponse(int result, int p_id,String describetion){
    		 this.result = result;
    		 this.p_id = p_id;
    		 this.describetion = describetion;
    	 }
     }

}
