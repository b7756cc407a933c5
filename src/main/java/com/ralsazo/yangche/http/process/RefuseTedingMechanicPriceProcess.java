/*
 * Cancels a task attention through the customer API. When the network check passes,
 * createFetcherAndParser pairs a UDIDJsonObjectVolleyNetworkDataFetcher for the fixed cancel
 * endpoint with an UpdateParser keyed on the cancel_task_attention_user_response object.
 */
package com.ralsazo.yangche.http.process;

import android.app.Activity;

import com.ralsazo.dataprocess.fether.UDIDJsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.yangche.http.parser.UpdateParser;

import java.util.List;

import org.apache.http.NameValuePair;

public class RefuseTedingMechanicPriceProcess extends DataProcess{
	private Activity activity;
	private List<NameValuePair> nameValuePairs;

	public RefuseTedingMechanicPriceProcess(Activity activity,List<NameValuePair> nameValuePairs) {
		super();
		this.activity = activity;
		this.nameValuePairs=nameValuePairs;
	}

	@Override
	public void createFetcherAndParser() {
		// When the network is unavailable, neither fetcher nor parser is assigned by this call.
		// The caller's parameter list goes to the fetcher as given.
		if(isNetworkAvailable(activity)){
		    fetcher=new UDIDJsonObjectVolleyNetworkDataFetcher(activity,"http://api.carservice.example:8080/yangche3/service/customer/private/cancel_task_attention_user",nameValuePairs);
		    parser=new UpdateParser("cancel_task_attention_user_response");
	    }

	}

}
