/*
 * Lists flash-sale items. onCreate binds an adapter to al_gfs, then getAllSales asks the server
 * for the items in the stored default area. On status 0, each response object becomes a
 * GoodsForSales appended to al_gfs, and the handler starts a loop that refreshes the list every
 * second so the countdowns advance. onDestroy removes the queued message, which ends the loop.
 */
package com.ralsazo.chebymall.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.GoodsForSalesAdapter;
import com.ralsazo.chebymall.model.GoodsForSales;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 限时抢购首页
 * 
 */
public class SalesActivity extends BaseActivity {
	 TextView title_muddle_text;
	 ListView lv_sales;
	 RelativeLayout loading_layout;
	 GoodsForSalesAdapter gfsa;
	 
	 /**
	  * The adapter is built on this same list, and rows are appended to it in place, so
	  * notifyDataSetChanged is enough to show them.
	  */
	 ArrayList<GoodsForSales> al_gfs = new ArrayList<GoodsForSales>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_activity);
		
		title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		title_muddle_text.setText("限时抢购");
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		lv_sales = (ListView) findViewById(R.id.lv_sales);
		lv_sales.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		gfsa = new GoodsForSalesAdapter(SalesActivity.this, al_gfs);
		lv_sales.setAdapter(gfsa);
		
		getAllSales();
	}
	
	/**
	 * 获取当前所有限时抢购数据
	 */
	private void getAllSales(){
		RequestParams params = new RequestParams();
		SharedPreferences preferences = getSharedPreferences("defaultArea",MODE_PRIVATE);
		// Falls back to a fixed area id when no default area has been saved.
		String defaultAreaId = preferences.getString("defaultAreaId", "110101");
		Log.i("限时抢购主页",defaultAreaId );
		params.addParameter("areaid", defaultAreaId);
		
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(SalesActivity.this, "http://api.shop.example/appNewProduct/AppNewProduct!showAllTimeLimitProduct", params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				Log.i("限时抢购主页",jsonObject.toString());
				int status = jsonObject.optInt("status");
				if(status==0){
					// The overlay is hidden on status 0 even when the list is empty. A non-zero
					// status leaves it showing with no message.
					loading_layout.setVisibility(View.GONE);
					JSONArray response = jsonObject.optJSONArray("response");
					if(response!=null&&response.length()>0){
						for(int i=0;i<response.length();i++){
							JSONObject jo = response.optJSONObject(i);
							// optString gives "" for any missing field, so an incomplete item
							// still becomes a row.
							GoodsForSales gfs = new GoodsForSales(jo.optString("storeType"), jo.optString("storeName"), jo.optString("title"), jo.optString("newPrice"), jo.optString("oldPrice"), jo.optString("proImg"), jo.optString("startTime"), jo.optString("endTime") , jo.optString("proCode"));
							al_gfs.add(gfs);
						}
						gfsa.notifyDataSetChanged();
						// The refresh loop starts only when at least one item was added.
						handler_timeCurrent.sendEmptyMessage(0);
					}
				}
			}
			@Override
			public void onFailure() {
				loading_layout.setVisibility(View.GONE);
				Toast.makeText(SalesActivity.this, "获取限时抢购数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void onClick( View v ){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending what=0 message. Because the handler reschedules itself, the list
		// would otherwise keep refreshing after the screen is gone.
		handler_timeCurrent.removeMessages(0);
	}
	
	
	// 每秒刷新一次列表以更新倒计时
	private Handler handler_timeCurrent = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		
			Log.i("change","change");
			gfsa.notifyDataSetChanged();
			// Each message queues the next one 1000 ms later, so one sendEmptyMessage(0) starts an
			// endless one-second refresh.
			handler_timeCurrent.sendEmptyMessageDelayed(0, 1000);
		};
	};
}
