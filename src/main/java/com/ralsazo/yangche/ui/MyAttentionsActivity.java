/*
 * Shows the user's followed mechanics as a paged list loaded by HTTPS GET. The first page loads on
 * the first onResume, and later pages load when LoadListView calls onLoad. PAGE_NUM, hasMore,
 * isRequestData and requestType are shared between the request method, its callback and onLoad.
 * When the mechanic detail screen returns, an unfollow result removes the clicked row, and a
 * follow result reloads from page 1.
 */
package com.ralsazo.yangche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.adapter.MyAttentionsAdapter;
import com.ralsazo.yangche.callback.ILoadListener;
import com.ralsazo.yangche.http.model.AttentionsInfo;
import com.ralsazo.yangche.ui.view.LoadListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAttentionsActivity extends BaseActivity implements View.OnClickListener, ILoadListener{
	/**
	 * A normal load replaces the adapter's items, and a pull load appends to them.
	 */
	private static final int TYPE_NORMALLOAD = 0;
	private static final int TYPE_PULLLOAD = 1;

	private MyAttentionsAdapter adapter;
	private boolean isFirst;
	private LoadListView listView;
	private TextView tv_noData;	
	private int requestType;

	/**
	 * The next page to request; it starts at 1 and grows only after a page that returned items.
	 */
	private int PAGE_NUM = 1;
	private boolean hasMore = true;
	/**
	 * True while a request is in flight; onLoad does nothing until the callback clears it.
	 */
	private boolean isRequestData = false;
       
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_attentions);
		setTitle(this, "关注列表");
		isFirst = true;
		initView();
	}
	protected void onResume() {
		super.onResume();
		// isFirst is set only in onCreate, so coming back from the detail screen does not trigger
		// a reload here.
		if(isFirst){//仅解决ui界面的首次调用onResume
			getMyAttentions(PAGE_NUM, TYPE_NORMALLOAD);
			isFirst = false;
		}
	}

	public void initView() {
		super.initView();
		tv_noData = (TextView) findViewById(R.id.tv_noData);
		listView = (LoadListView) findViewById(R.id.listView);
		listView.setInterface(this);
		adapter = new MyAttentionsAdapter(activity, R.layout.attentions_mechniac_cell);
		listView.setAdapter(adapter);
	}
	/**
	 * The callback reads the requestType field, not the parameter, so the latest call decides
	 * whether items are replaced or appended.
	 */
	private void getMyAttentions(int pageNum,int type){
		isRequestData  = true;
		requestType = type;
		// user_id is an inherited field; page_num selects the page on the server.
		String url = "https://secure.example:8443/yangche3/service/customer/private/get_cust_attention.do"
				+ "?user_id=" + user_id 
				+ "&udid=" + AppAplication.getInstance().getUdid()
				+ "&page_num=" + pageNum;
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		httpVolleyUtils.sendGetSSLRequest(this, url, null, new ICallBack() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				isRequestData  = false;
				if (jsonObject == null || TextUtils.isEmpty(jsonObject.toString())) {
					ToastUtil.showShort(activity, "服务器异常请稍候再试");
					return;
				}
				
				JSONObject get_cust_attention_response = null;
				try {
					get_cust_attention_response = jsonObject.optJSONObject("get_cust_attention_response");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A missing response object counts as result 0 and takes the failure branch.
				int result = get_cust_attention_response == null ? 0 : get_cust_attention_response.optInt("result");
				if(result == 1){
					dialog.dismiss();
					JSONArray merchanicList = get_cust_attention_response.optJSONArray("merchanic");
					if (merchanicList != null && merchanicList.length() > 0) {
						listView.setVisibility(View.VISIBLE);
						tv_noData.setVisibility(View.GONE);
						// For example, once page 1 returns items PAGE_NUM becomes 2, which is what
						// the next onLoad requests.
						PAGE_NUM += 1;
						List<AttentionsInfo> list = com.alibaba.fastjson.JSONArray.parseArray(merchanicList.toString(), AttentionsInfo.class);
						
						if (requestType == TYPE_NORMALLOAD) {
							adapter.setItems(list);
						} else if(requestType == TYPE_PULLLOAD){
							adapter.addItems(list);
						}
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
								// A position equal to getCount() lies past the last adapter item,
								// so it is ignored.
								if (position != adapter.getCount()) {
									AttentionsInfo attentionsInfo = adapter.getItem(position);
									Intent intent = new Intent();
									intent.setClass(activity, MechanicDetailActivity.class);
									intent.putExtra("pic_url", attentionsInfo.getPic_url());
									intent.putExtra("mc_id", attentionsInfo.getMc_id());
									intent.putExtra("mc_name", attentionsInfo.getMc_name());
									intent.putExtra("fromMainActivity", true);
									// Remembered so onActivityResult can remove this row if the
									// mechanic was unfollowed.
									itemClickPosition = position;
									startActivityForResult(intent, 1000);
								}
							}
						});
						
					} else {
						// An empty page ends paging; the empty-state text replaces the list only
						// when no items were loaded at all.
						hasMore = false;
						if (adapter.getCount() == 0) {
							listView.setVisibility(View.GONE);
							tv_noData.setVisibility(View.VISIBLE);
						}
					}
					// hasMore tells the list whether more loads can follow.
					listView.loadComplete(hasMore);
				} else {
					dialog.dismiss();
					listView.loadComplete(hasMore);
				}
			}

			@Override
			public void onFailure() {
				isRequestData  = false;
				dialog.dismiss();
				listView.loadComplete(hasMore);
				ToastUtil.showShort(activity, "服务器异常请稍候再试");
			}
		});
	}
	
	protected int itemClickPosition;
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than 500 is logged as an unfollow.
		LogUtils.i(TAG, 
				resultCode == RESULT_CODE_ATTENTION_SUCCESS ? "关注技工" : "取消关注技工");
		
		// 501 removes the row that opened the detail screen; if none remain, the list is hidden
		// and the empty text is shown.
		if (resultCode == RESULT_CODE_CANCEL_ATTENTION_SUCCESS) {//请求成功且取消-- 更新list
			adapter.remove(itemClickPosition);
			if (adapter.isEmpty()) {
				listView.setVisibility(View.INVISIBLE);
				tv_noData.setVisibility(View.VISIBLE);
			}
		}
		if (resultCode == RESULT_CODE_ATTENTION_SUCCESS) {
			// 500 resets paging and reloads page 1, replacing the current items.
			PAGE_NUM = 1;
			hasMore = true;
			getMyAttentions(PAGE_NUM, TYPE_NORMALLOAD);
		}
		adapter.notifyDataSetChanged();
		
	}
	
	public static final int RESULT_CODE_ATTENTION_SUCCESS = 500;
	public static final int RESULT_CODE_CANCEL_ATTENTION_SUCCESS = RESULT_CODE_ATTENTION_SUCCESS + 1;
	@Override
	public void onLoad() {
		// Requests are skipped while one is in flight; without more pages the list is only told
		// that loading is complete.
		if (!isRequestData) {
			if (hasMore) {
				requestType = TYPE_PULLLOAD;
				showDialog("正在获取数据...");
				// PAGE_NUM already points at the next page after each successful load
				getMyAttentions(PAGE_NUM, TYPE_PULLLOAD);
			}else {
				listView.loadComplete(hasMore);
			}
		}
	}
		
}
