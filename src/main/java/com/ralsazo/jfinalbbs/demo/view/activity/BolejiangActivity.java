/*
 * Shows a paged list of award entries fetched from the forum API, with a header that links to a
 * search screen. onCreate builds the list, hooks up pull-to-refresh and load-more, then loads the
 * first page. Every request goes through requestBolejiangData, which reads the shared page
 * counter. Its callback replaces or appends rows in boleEntities, which the adapter displays, and
 * then ends the list's refresh or load-more state through stopListview. The rule page link saved
 * from each response is opened from onClick.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.jfinalbbs.api.entity.BoleEntity;
import com.ralsazo.jfinalbbs.api.util.Const;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.adapter.BolejiangAdapter;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomListView;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 博乐奖界面
 */
public class BolejiangActivity extends BaseActivity implements View.OnClickListener {

	// 控件
	CustomListView lvBole;
	View headView;
	/**
	 * Built on the same boleEntities list, so changes to that list show after
	 * notifyDataSetChanged.
	 */
	BolejiangAdapter adapter;
	BitmapUtils bitmapUtils;
	ProgressBar bar;
	TextView tvSearch;

	// 数据
	String ruleHtml;
	String boleGold;
	String theme;
	String text;
	/**
	 * Next page to request: it starts at 1, pull-to-refresh resets it, and it grows only after a
	 * page arrives with rows.
	 */
	int page = 1;
	ArrayList<BoleEntity> boleEntities = new ArrayList<BoleEntity>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralsazo.jfinalbbs.demo.view.activity.BaseActivity#onCreate(android
	 * .os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bolejiang);
		setViews();
		setListeners();
		// 请求博乐奖数据
		requestBolejiangData();
	}

	/**
	 * 设置界面
	 */
	private void setViews() {
		bitmapUtils = new BitmapUtils(this);
		bar = (ProgressBar) findViewById(R.id.progressBar);
		lvBole = (CustomListView) findViewById(R.id.listView);
		lvBole.setDivider(new ColorDrawable(Color.WHITE));
		// Turns on the footer that triggers onLoadMore.
		lvBole.setPullLoadEnable(true);
		lvBole.setDividerHeight(0);
		headView = View.inflate(this, R.layout.f_view_bolejiang_head, null);
		tvSearch = (TextView) headView.findViewById(R.id.tvSearch);
		lvBole.addHeaderView(headView);
		adapter = new BolejiangAdapter(this, boleEntities);
		lvBole.setAdapter(adapter);
	}

	/**
	 * 设置监听
	 */
	private void setListeners() {
		lvBole.setonListViewListener(new CustomListView.CustomListViewListener() {

			@Override
			public void onRefresh() {
				// Resetting to 1 makes the next response clear the list and reread the summary
				// fields.
				page = 1;
				requestBolejiangData();
			}

			@Override
			public void onLoadMore() {
				// Load-more reuses the current page value, which already points past the last page
				// loaded.
				requestBolejiangData();
			}
		});
		tvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BolejiangActivity.this, SearchBoleHoseActivity.class));
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivReturn) {
			finish();
		} else if (v.getId() == R.id.tvShuoming) {
			// ruleHtml stays null until a response with a detail object arrives, so a tap before
			// then does nothing.
			if (!TextUtils.isEmpty(ruleHtml)) {
				Intent intent = new Intent(this, WebviewShowActivity.class);
				intent.putExtra("ShowLink", ruleHtml);
				intent.putExtra("Title", "说明");
				startActivity(intent);
			}
		}
	}

	/**
	 * 请求博乐奖信息
	 */
	private void requestBolejiangData() {
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addParameter("aid", Const.activityid);
		requestParams.addParameter("p", page + "");// 当前页码
		requestParams.addParameter("uid", Tools.getId(this));// 当前登录用户ID
		requestParams.addParameter("size", "20");// 每页条数
		httpVolleyUtils.sendGETRequest(this, "http://bbs.sample.example/api/bole", requestParams, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The progress bar is hidden on any response, whatever its code.
				bar.setVisibility(View.GONE);
				// code is read with optInt, so a missing code gives 0 and takes the error branch.
				if (jsonObject.optInt("code") == 200) {
					// 请求数据完整
					JSONObject jsonDetial = jsonObject.optJSONObject("detail");
					if (jsonDetial != null) {
						// The summary fields boleGold, theme and text are taken only from a
						// first-page response.
						if (page == 1) {
							boleGold = jsonDetial.optString("boleGold");
							theme = jsonDetial.optString("theme");
							text = jsonDetial.optString("text");
						}
						JSONObject jsonPage = jsonDetial.optJSONObject("page");
						// Overwritten by every page, so the latest response's rule link wins.
						ruleHtml = jsonDetial.optString("ruleHtml");
						if (jsonPage != null) {
							// 有分页信息
							JSONArray listArray = jsonPage.optJSONArray("list");
							if (listArray != null && listArray.length() > 0) {
								lvBole.setVisibility(View.VISIBLE);
								// The list is cleared only here, after a non-empty first page
								// arrives, so an empty refresh keeps the old rows on screen.
								if (page == 1) {
									// 第一页
									boleEntities.clear();
								}
								// 有分页数据
								for (int i = 0; i < listArray.length(); i++) {
									JSONObject jsonBole = listArray.optJSONObject(i);
									BoleEntity boleEntity = new BoleEntity();
									boleEntity.setActivit_id(jsonBole.optString("activit_id"));
									boleEntity.setTitle(jsonBole.optString("title"));
									boleEntity.setS_id(jsonBole.optString("s_id"));
									boleEntity.setNickname(jsonBole.optString("nickname"));
									boleEntity.setId(jsonBole.optString("id"));
									boleEntity.setImage(jsonBole.optString("image"));
									boleEntity.setAvatar(jsonBole.optString("avatar"));
									boleEntity.setBole_count(jsonBole.optString("bole_count"));
									boleEntity.setOne_img(jsonBole.optString("one_img"));
									boleEntity.setAuthor_id(jsonBole.optString("author_id"));
									boleEntity.setBole_flag(jsonBole.optString("bole_flag"));
									boleEntities.add(boleEntity);
									stopListview(true, true);
								}
								adapter.notifyDataSetChanged();
								// Advancing only after rows were added means a failed or empty
								// load asks for the same page again.
								page++;
							} else {
								// 数据为空
								stopListview(true, false);
							}
						} else {
							stopListview(false, true);
						}
					} else {
						stopListview(false, true);
					}
				} else {
					stopListview(false, true);
					// The server's description is shown when present, otherwise a generic failure
					// message.
					if (TextUtils.isEmpty(jsonObject.optString("description"))) {
						ToastCenterUtil.errorShowLong(BolejiangActivity.this, "请求数据失败");
					} else {
						ToastCenterUtil.errorShowLong(BolejiangActivity.this, jsonObject.optString("description"));
					}
				}
			}

			@Override
			public void onFailure() {
				bar.setVisibility(View.GONE);
				// 请求失败
				stopListview(false, true);
			}
		});
	}

	/**
	 * 停止刷新
	 * 
	 * @param isSucess
	 * @param isHaveData
	 */
	private void stopListview(boolean isSucess, boolean isHaveData) {
		// isSucess goes to the refresh header, and isHaveData chooses between the normal load-more
		// end and the no-more-data footer; for example, (true, false) follows an empty page.
		lvBole.stopRefresh(isSucess);
		// The header shows the time of the last finished request, whether it succeeded or failed.
		lvBole.setRefreshTime(Tools.getCurrentTime());
		if (isHaveData) {
			lvBole.stopLoadMore();
		} else {
			lvBole.stopLoadMoreNoData();
		}
	}
}
