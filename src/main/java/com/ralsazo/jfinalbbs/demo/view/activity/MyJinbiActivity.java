/*
 * Shows the user's coin balance, today's sign-in state and a list of coin records, and lets the
 * user sign in for the day. onCreate binds the views first, then requestData sends two POST
 * requests: one loads page p of coin records into jinbis, which the adapter shares, and the other
 * loads sign-in state and the coin total behind a progress dialog. onClick routes taps to return,
 * open the help page, open the full record screen, sign in, or retry the record list. The response
 * callbacks write straight to the views bound in setViews.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.jfinalbbs.api.entity.MyJinbi;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.adapter.MyJinbiAdapter;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.view.custom.NumberAnimTextView;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJinbiActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_jinbi);
		// Views must be bound before requestData runs, because its callbacks write to them
		// directly.
		setViews();
		setListeners();
		requestData();
	}

	/**
	 * The adapter wraps the jinbis list itself, so rows added to jinbis show up after
	 * notifyDataSetChanged.
	 */
	MyJinbiAdapter adapter;
	ArrayList<MyJinbi> jinbis=new ArrayList<>();
	private void setViews() {
		adapter=new MyJinbiAdapter(this, jinbis);
		listView=(ListView) findViewById(R.id.listView);
		ivNoData=(ImageView) findViewById(R.id.ivNoData);
		ivIsQiandao=(ImageView) findViewById(R.id.ivIsQiandao);
		tvQiandao=(TextView) findViewById(R.id.tvQiandao);
		tvJinbi=(NumberAnimTextView) findViewById(R.id.tvJinbi);
		tvAnimator=(TextView) findViewById(R.id.tvAnimator);
		
		listView.setAdapter(adapter);
	}


	private void setListeners() {
		
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; taps on ids not listed here do nothing.
		if (v.getId()==R.id.ivReturn) {
			finish();
		}else if(v.getId()==R.id.tvJinbiRule){
			Intent intent=new Intent(this, WebviewShowActivity.class);
			intent.putExtra("Title", "帮助文档");
			String link="http://bbs.forum.example/api/";
			// Dropping the last four characters removes the trailing "api/", so the help page path
			// is added to the site root instead of the API path.
			link=link.substring(0, link.length()-4);
			link=link+"mobile/helpDetails?pageFileName=CBY_IntegralIntroduction&client=androidApp";
			intent.putExtra("ShowLink",link );
			startActivity(intent);
		}else if(v.getId()==R.id.rlQiandao){
			qianDao();
		}else if(v.getId()==R.id.rlJinbiGengduo){
			startActivity(new Intent(this, MyJinbiDetialActivity.class));
		}else if (v.getId()==R.id.ivNoData) {
			// Tapping the empty-state image sends the record request again with the same page
			// number.
			requestGoldInfo();
		}
	}
	
	/**
	 * Page number sent with each record request; nothing in this class changes it, so each request
	 * asks for page 1 with a size of 20.
	 */
	int p=1;
	private void requestGoldInfo() {
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addParameter("id", Tools.getId(this));
		requestParams.addParameter("p",p+"");
		requestParams.addParameter("size", "20");
		httpVolleyUtils.sendPostRequest(this, "http://bbs.forum.example/api/gold/goldPage", requestParams, new ICallBack() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// A non-200 code or a missing detail object leaves the list and views as they
				// were.
				if(jsonObject.optInt("code")==200){
					JSONObject detailJson=jsonObject.optJSONObject("detail");
					if (detailJson!=null) {
						JSONArray listArray = detailJson.optJSONArray("list");
						// A missing list array counts as zero rows; absent fields in a row get the
						// optString and optInt defaults of an empty string and 0.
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
							// Rows are appended to what jinbis already holds rather than replacing
							// it.
							jinbis.add(myJinbi);
						}
						// The empty-state image is shown only when jinbis is still empty after the
						// append.
						if (jinbis.size() <= 0) {
							ivNoData.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							ivNoData.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onFailure() {
				//加载失败
				ivNoData.setVisibility(View.VISIBLE);
				// A failed request hides the list even if it already holds rows.
				listView.setVisibility(View.GONE);
			}
		});
		
	}

	
	
	TextView tvQiandao,tvAnimator;
	NumberAnimTextView tvJinbi;
	ImageView ivIsQiandao,ivNoData;
	ListView listView;
	/**
	 * Sign-in state kept from the last myGold or mission/daily reply: whether today is signed, the
	 * number of days signed and the coin total.
	 */
	private boolean qiandaoMisson;
	private int qiandaoSignTotal;
	private int qiandaoGoldTotal;
	private void requestData() {
		//请求金币明细列表
		requestGoldInfo();
		//请求签到
		Tools.showProgressDialog(this, "获取数据中...", true);
		// The record request starts before the dialog appears, and its callbacks never close it;
		// only the callbacks below close the dialog.
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addParameter("id", Tools.getId(this));
		httpVolleyUtils.sendPostRequest(this, "http://bbs.forum.example/api/gold/myGold", requestParams, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The dialog is closed before the code check, so it does not stay up after a
				// non-200 reply.
				Tools.closeProgressDialog();
				if (jsonObject.optInt("code") == 200){
					if (jsonObject.optJSONObject("detail")!=null) {
						//今日签到=missoin;true代表已经签到
						qiandaoMisson = jsonObject.optJSONObject("detail").optBoolean("mission");
						//签到总数
						qiandaoSignTotal = jsonObject.optJSONObject("detail").optInt("sign_total");
						//金币总数
						qiandaoGoldTotal = jsonObject.optJSONObject("detail").optInt("gold_total");
						//设置签到标志
						if (qiandaoMisson) {
							ivIsQiandao.setImageResource(R.mipmap.yiqian_red);
							// With a sign_total of 0 the label shows "已签" with no day count.
							if(qiandaoSignTotal!=0){
								tvQiandao.setText("已签" + qiandaoSignTotal+"天");
							}else{
								tvQiandao.setText("已签");
							}
						}else{
							ivIsQiandao.setImageResource(R.mipmap.qiandao_red);
							tvQiandao.setText("签到");
						}
						// The total is passed as a string, so a total of 35 becomes "35".
						tvJinbi.setNumberString(qiandaoGoldTotal+"");
					}
				}
			}

			@Override
			public void onFailure() {
				Tools.closeProgressDialog();
				ToastCenterUtil.errorShowShort(MyJinbiActivity.this, "服务器异常，请稍后再试");
			}
		});

	}

	//签到
	private void qianDao() {
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addParameter("id", Tools.getId(this));
		// The request parameters are built before the dialog is shown, and both callbacks close
		// the dialog.
		Tools.showProgressDialog(this, "签到中...", true);
		httpVolleyUtils.sendPostRequest(this, "http://bbs.forum.example/api/mission/daily", requestParams, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				Tools.closeProgressDialog();
				if (jsonObject.optInt("code") == 200){
					if (jsonObject.optJSONObject("detail")!=null) {
						//优先采用DIalog提示
						if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description_gold"))) {
							// Message order: a non-empty description_gold opens
							// GoldCollectActivity with that text, otherwise a non-empty
							// description is shown as a toast, otherwise a default success toast
							// appears.
							Intent intent=new Intent(MyJinbiActivity.this, GoldCollectActivity.class);
							intent.putExtra("golddetail", jsonObject.optJSONObject("detail").optString("description_gold"));
							startActivity(intent);
						} else if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description"))) {
							ToastCenterUtil.sucessShowShort(MyJinbiActivity.this,jsonObject.optJSONObject("detail").optString("description"));
						} else {
							ToastCenterUtil.sucessShowShort(MyJinbiActivity.this, "签到成功");
						}

						// gold_total is checked as a non-empty string and then read as an int;
						// when it is absent, both the stored total and the displayed total stay
						// the same.
						if(!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("gold_total"))){
							qiandaoGoldTotal=jsonObject.optJSONObject("detail").optInt("gold_total");//获取金币
							tvJinbi.setNumberString(jsonObject.optJSONObject("detail").optString("gold_total"));
						}
						// sign_total is read whenever detail exists, so a missing field sets it to
						// 0, and the label below is then left unchanged.
						qiandaoSignTotal=jsonObject.optJSONObject("detail").optInt("sign_total");
					}
					// The signed icon is set on any 200 reply, even when detail is missing; the
					// label then uses the count kept from the earlier myGold reply.
					ivIsQiandao.setImageResource(R.mipmap.yiqian);
					if(qiandaoSignTotal!=0){
						tvQiandao.setText("已签"+qiandaoSignTotal+"天");
					}
				} else {
					// On a non-200 code, the reply's top-level description is shown if it is
					// present.
					if (!TextUtils.isEmpty(jsonObject.optString("description"))) {
						ToastCenterUtil.errorShowLong(MyJinbiActivity.this,jsonObject.optString("description"));
					} else {
						ToastCenterUtil.errorShowLong(MyJinbiActivity.this,"签到失败");
					}
				}
			}

			@Override
			public void onFailure() {
				Tools.closeProgressDialog();
				ToastCenterUtil.errorShowShort(MyJinbiActivity.this,"签到失败");
			}
		});
	}

}
