/*
 * Shows the user's full coin record history in a pull-to-refresh list that loads 20 records per
 * page. getData posts page p; on success page 1 replaces jinbis while later pages append to it,
 * and p advances so the next load-more asks for the following page. A refresh resets p to 1 before
 * calling getData, and stopListview ends the list's refresh and load-more states after each reply.
 * The progress bar stays visible until the first reply, whether it succeeds or fails.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.jfinalbbs.api.entity.MyJinbi;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.adapter.MyJinbiAdapter;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomListView;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJinbiDetialActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_activity_my_jinbi_detial);
		setViews();
		setListeners();
		getData();
	}
	
	ProgressBar bar;
	CustomListView listView;
	ImageView ivNoData;
	MyJinbiAdapter adapter;
	private void setViews() {
		adapter=new MyJinbiAdapter(MyJinbiDetialActivity.this, jinbis);
		bar=(ProgressBar) findViewById(R.id.progressBar);
		bar.setVisibility(View.VISIBLE);
		
		ivNoData=(ImageView) findViewById(R.id.ivNoData);
		listView=(CustomListView) findViewById(R.id.listView);
		listView.setDivider(new ColorDrawable(Color.GRAY));
		listView.setDividerHeight(1);
		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);
		
		// The list and the empty image both stay hidden until the first reply decides which one to
		// show.
		listView.setVisibility(View.GONE);
		ivNoData.setVisibility(View.GONE);
	}

	private void setListeners() {
		listView.setonListViewListener(new CustomListView.CustomListViewListener() {
			
			@Override
			public void onRefresh() {
				// Resetting p makes the next successful reply clear jinbis before adding rows,
				// instead of appending to them.
				p=1;
				getData();
			}
			
			@Override
			public void onLoadMore() {
				// Uses the current p, which a successful non-empty load has already moved past the
				// last page it loaded.
				getData();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.ivReturn) {
			finish();
		}
	}
	int p=1;
	ArrayList<MyJinbi> jinbis=new ArrayList<>();
	private void getData() {
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addParameter("id", Tools.getId(this));
		requestParams.addParameter("p",p+"");
		requestParams.addParameter("size", "20");
		httpVolleyUtils.sendPostRequest(this, "http://bbs.forum.example/api/gold/goldPage", requestParams, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				bar.setVisibility(View.GONE);
				if(jsonObject.optInt("code")==200){
					JSONObject detailJson=jsonObject.optJSONObject("detail");
					if (detailJson!=null) {
						JSONArray listArray = detailJson.optJSONArray("list");
						// The list is cleared inside the callback rather than in onRefresh, so the
						// old rows stay on screen until the new page arrives.
						if (p==1) {
							jinbis.clear();
						}
						for (int i = 0; listArray != null && i < listArray.length(); i++) {
							JSONObject jinbiJson = listArray.optJSONObject(i);
							MyJinbi myJinbi=new MyJinbi();
							myJinbi.setDate(jinbiJson.optString("date"));
							myJinbi.setUid(jinbiJson.optString("uid"));
							myJinbi.setOperate(jinbiJson.optString("operate"));
							myJinbi.setNum(jinbiJson.optInt("num"));
							myJinbi.setId(jinbiJson.optString("id"));
							myJinbi.setOp_type(jinbiJson.optString("op_type"));
							myJinbi.setRid(jinbiJson.optString("rid"));
							myJinbi.setTid(jinbiJson.optString("tid"));
							jinbis.add(myJinbi);
						}
						
						// An empty or missing page marks load-more as out of data; for example, a
						// page with 0 rows calls stopListview(true, false).
						if(listArray!=null && listArray.length()>0){
							 stopListview(true, true);
						}else{
							stopListview(true, false);
						}
						
						if (jinbis.size() <= 0) {
							ivNoData.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							// p advances whenever jinbis holds rows; for example, after page 1
							// returns 20 rows, p becomes 2 for the next load.
							p++;
							ivNoData.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
						}
					}
				}else{
					// A non-200 code stops the list as a success with more data still available,
					// and p stays the same, so the same page is requested on the next load.
					stopListview(true, true);
				}
			}

			@Override
			public void onFailure() {
				bar.setVisibility(View.GONE);
				//加载失败
				stopListview(false, true);
				// A failure reports the refresh as unsuccessful and swaps the list for the empty
				// image.
				ivNoData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			
		});
	}
	
	//停止listView的刷新
		private void stopListview(boolean isSucess,boolean isHaveData){
			// Both the refresh header and the load-more footer are stopped on every call;
			// isHaveData chooses between the normal footer state and the no-data footer state.
			listView.stopRefresh(isSucess);
			listView.setRefreshTime(Tools.getCurrentTime());
			if (isHaveData) {
				listView.stopLoadMore();
			}else{
				listView.stopLoadMoreNoData();
			}
		}

}
