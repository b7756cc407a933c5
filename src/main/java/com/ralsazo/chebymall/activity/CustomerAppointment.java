/*
 * Lists the customer's appointment notices fetched from the mall service and lets the user delete
 * one after confirming. The list is requested in onResume rather than onCreate, so it reloads each
 * time the screen comes back to the front. The list field holds the rows shared by the adapter and
 * the delete flow: getappointList refills it, and deleteMyApoint reads the notify type and id from
 * it by position and removes the row on success. The adapter receives this activity as its third
 * argument.
 */
package com.ralsazo.chebymall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.ApointAdapter;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomerAppointment extends BaseActivity {

	private TextView titleMuddleText;
	private Button backButton;
	private RelativeLayout tip , reload;
	private View loadingLayout;
	private ListView collectionList;
	private ApointAdapter apointAdapter;
	/**
	 * Rows shown in collectionList. The same instance backs apointAdapter, so removing an entry
	 * and setting the adapter again updates the screen.
	 */
	List<JSONObject> list = new ArrayList<JSONObject>();

	/**
	 * Always requests the first page, since the value is never changed here.
	 */
	private String pageNo = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_appointment);
        titleMuddleText = (TextView)findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("我的预约");
        backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		loadingLayout = findViewById(R.id.appointment_loading_layout);
		tip = (RelativeLayout)findViewById(R.id.appointment_tip);
		reload = (RelativeLayout)findViewById(R.id.appointment_reload);
		collectionList = (ListView)findViewById(R.id.appointment_list);
	}
    
    /**
     * Shows the loading layout, then asks for the NORMAL notifications of the stored customer and
     * area. Status 0 clears and refills list and an empty array shows the tip, while any other
     * status or a failure hides the loader and shows the tip.
     */
    public void  getappointList(){
    	loadingLayout.setVisibility(View.VISIBLE);
    	RequestParams params = new RequestParams();
		params.addParameter("pageno", pageNo);
		params.addParameter("custid", SystemUtil.getCustomerID(this));
		params.addParameter("areaid", String.valueOf(SystemUtil.getAreaID(this)));
		params.addParameter("type", "NORMAL");

		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils ();   
		httpUtils.sendGETRequest(this, "http://mall.api.example/appNotify/AppNotify!getAllNotifysByCustIdAndNotifyType", params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if(jsonObject != null && jsonObject.optInt("status")==0){   
					// Clearing before filling keeps repeated onResume loads from duplicating rows.
					list.clear();
    				loadingLayout.setVisibility(View.GONE);
        			reload.setVisibility(View.GONE);
        			tip.setVisibility(View.GONE);
        			 if(jsonObject.optJSONArray("response").length()>0){
        					for(int i = 0;i<jsonObject.optJSONArray("response").length();i++) {
        						JSONObject obj = jsonObject.optJSONArray("response").optJSONObject(i);
        						list.add(obj);
        					}
        					apointAdapter = new ApointAdapter(CustomerAppointment.this,list,CustomerAppointment.this);
        					collectionList.setAdapter(apointAdapter);
        				}else{
        					tip.setVisibility(View.VISIBLE);
        				}
				}else{
					loadingLayout.setVisibility(View.GONE);
					tip.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailure() {
				loadingLayout.setVisibility(View.GONE);
				tip.setVisibility(View.VISIBLE);
			}
		});
    }
    /**
     * Highlights the pressed row while a confirm dialog is open and restores white on any
     * dismissal. Only the confirm button sends the delete request.
     */
    public void deleteMyApoint(final View item,final String productidaddr, final String warehousecodeaddr, final int position){
    	item.setBackgroundColor(this.getResources().getColor(R.color.strokecolor));
		final AlertDialog  alertDialog=DialogUtil.showCustomMsgDialog(this, "确认", "取消", "是否删除预约？", new DialogListener(){
			@Override
			public void onClick() {
				RequestParams params = new RequestParams();
				params.addParameter("custid", SystemUtil.getCustomerID(CustomerAppointment.this));
				params.addParameter("productidaddr", productidaddr);     
				params.addParameter("warehousecodeaddr", warehousecodeaddr);
				// The type and notify id come from list at the given position and are read when
				// the user confirms.
				params.addParameter("type", list.get(position).optString("notifyType"));
				params.addParameter("notifyid", list.get(position).optString("notifyId"));
				HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
				httpUtils.sendGETRequest(CustomerAppointment.this, "http://mall.api.example/appNotify/AppNotify!delSelectedNotify", params, new ICallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						// Only a response of "1" removes the row. Any other answer, or a failure,
						// leaves the list as it is and shows nothing.
						if ("1".equals(jsonObject.optString("response"))) {
							list.remove(position);
							ToastCenterUtil.sucessShowShort(CustomerAppointment.this, jsonObject.optString("description"));
							// Setting the same adapter again redraws the list after the removal,
							// and the tip appears once the last row is gone.
							collectionList.setAdapter(apointAdapter);
							if(list == null|| list.size()<=0) tip.setVisibility(View.VISIBLE);
						}
					}
					@Override
					public void onFailure() {
					}
				});
			}
		}, new DialogListener(){
			@Override
			public void onClick() {
			}
		});
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				item.setBackgroundColor(CustomerAppointment.this.getResources().getColor(R.color.white));
			}
		});
	}
	
	/**
	 * Reloading here refreshes the list after returning from other screens and also does the first
	 * load, since onCreate does not fetch.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getappointList();
	}
}
