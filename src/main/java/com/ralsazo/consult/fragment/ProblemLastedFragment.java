/*
 * Shows one classification's questions in pages of 20, requested with LASTED_LIST_SORTTYPE, and
 * opens a question's detail screen on tap. onCreateView clears storelist, binds the adapter to it,
 * installs click and scroll listeners, then requests page 1. Each non-empty reply is appended to
 * storelist and the adapter is notified. When scrolling stops at the bottom, the next page is
 * requested, unless loading shows a request is outstanding or noMore shows an empty page has
 * already arrived. A failed request moves page back so the same page is asked for again.
 */
package com.ralsazo.consult.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.consult.R;
import com.ralsazo.consult.activity.ConsultantProblemDetailCopyActivity;
import com.ralsazo.consult.activity.ConsultantProblemListFragmentActivity;
import com.ralsazo.consult.data.ConsultantData;
import com.ralsazo.consult.data.ConsultantNewApi;
import com.ralsazo.consult.javabean.UserAskQuestionList;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProblemLastedFragment extends Fragment{
	private ListView listview;
	private ProblemListViewFragmentAdapter adapter;
	private ArrayList<UserAskQuestionList>lists;
	private int page = 1;
	/**
	 * True from sending a request until either callback runs, and it blocks a second next-page
	 * request meanwhile.
	 */
	private boolean loading;
	/**
	 * Set once a page comes back empty and cleared only in onCreateView, so paging stops for the
	 * life of the view.
	 */
	private boolean noMore;
	private ConsultantProblemListFragmentActivity prActivity;
	
	private Bundle bundle;
	private TextView load;
	private int classification_id;
	private ArrayList<UserAskQuestionList> listsAdapter = new ArrayList<UserAskQuestionList>();
	private ArrayList<UserAskQuestionList> getlist = new ArrayList<UserAskQuestionList>();
	/**
	 * Backing list of the adapter, which is only cleared or appended to as one object, so
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private ArrayList<UserAskQuestionList> storelist = new ArrayList<UserAskQuestionList>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment's fields outlive its view, so without this a recreated view would show old
		// rows followed by page 1 again.
		storelist.clear();
		noMore = false;
		View view = inflater.inflate(R.layout.consult_wentiliebiao_lasted_fragment, null);
		prActivity = (ConsultantProblemListFragmentActivity) getActivity();
		listview = (ListView) view.findViewById(R.id.wentiliebiao_last_listview);
		View footer = inflater.inflate(R.layout.consult_footer, null);
		// Adding the footer before setAdapter matters on older platform versions, where
		// addFooterView called afterwards throws.
		listview.addFooterView(footer);
		
		adapter = new ProblemListViewFragmentAdapter(getActivity(), storelist);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 尾部不对应任何问题
				if (arg2 >= storelist.size()) {
					return;
				}
				Intent intent = new Intent(prActivity,ConsultantProblemDetailCopyActivity.class);
				// List positions equal storelist indices because there is no header view, so
				// position 3 opens the question with id storelist.get(3).getId().
				intent.putExtra("question_id", storelist.get(arg2).getId());
				intent.putExtra("detail_classify", ConsultantData.WENTILIEBIAO);
				prActivity.startActivity(intent);
			}
			
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// The footer counts as an item. With 20 rows loaded the count is 21, so a request
				// fires when position 20, the footer, is the last one visible.
				switch (scrollState){
					//当不滚动时  
		            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://是当屏幕停止滚动时
		                //判断滚动到底部  
		                if(view.getLastVisiblePosition() == (view.getCount() - 1) && scrollState==SCROLL_STATE_IDLE && !loading && !noMore) {  
		                	// The page is incremented before the request. An empty reply leaves it
		                	// advanced and stops further requests.
		                	page++;
		                	loadLastedProblem(bundle.getInt("classification_id"),ConsultantProblemListFragmentActivity.LASTED_LIST_SORTTYPE,page);
		                	
		                }  
		                break;  
		            default:
		             	break;
				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
					listview.getLastVisiblePosition();
			}
		});
		//隐藏尾部
        load = (TextView) footer.findViewById(R.id.tv_footer);
        // INVISIBLE keeps the footer's height while its text stays hidden until an empty page
        // arrives.
        load.setVisibility(View.INVISIBLE);
        load.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

            }
        });
        
		if (getArguments() != null) {
			bundle = getArguments();
			classification_id = bundle.getInt("classification_id");
			Log.i("classification_id", classification_id+"");
		}
		// With no arguments, classification_id keeps its default of 0.
		loadLastedProblem(classification_id,ConsultantProblemListFragmentActivity.LASTED_LIST_SORTTYPE,1);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		 // Page is reset only while no rows are loaded, since storelist keeps its rows.
		 if (storelist.isEmpty()) {
			 page  = 1;
		 }
	}
	
	// 最新问题列表请求
	private void loadLastedProblem(int classification_id, int sort, final int current_page) {
		// Without a network nothing is sent, loading stays false and no callback runs.
		if (prActivity.isNetworkAvailable(prActivity)) {
			loading = true;
			RequestParams params = new RequestParams();
			params.addParameter("classification_id", classification_id + "");
			params.addParameter("count", "20");
			// current_page is final so the failure callback can use the page this request asked
			// for.
			params.addParameter("current_page", current_page + "");
			params.addParameter("sort_type", sort + "");
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			String url = ConsultantNewApi.QUESTION_LIST;
			httpUtils.sendPostRequest(getActivity(), url, params,
					new ICallBack() {

						@Override
						public void onSuccess(JSONObject jo) {
							loading = false;
							List <UserAskQuestionList>problems
											= new ArrayList<UserAskQuestionList>();
							JSONObject job1 = jo.optJSONObject("response");
							Log.i("getdata",  "getdata="+jo);
							// Each element of response.lists becomes one UserAskQuestionList, and
							// the opt getters give default values for missing keys.
							JSONArray array = job1.optJSONArray("lists");
							for (int i = 0; i < array.length(); i++) {
								int id;
								int classification_id;
								String car_series;
								String car_brand;
								String text;
								JSONObject object = array.optJSONObject(i);
								id = object.optInt("id");
								classification_id = object.optInt("classification_id");
								text = object.optString("text");
								car_brand = object.optString("car_brand");
								car_series = object.optString("car_series");
								problems.add(new UserAskQuestionList(id,
										classification_id, text, car_brand, car_series));

							}
							// The cast holds because problems was created as an ArrayList.
							lists = (ArrayList<UserAskQuestionList>) problems;
							if(lists.isEmpty()){
								Log.i("getlist.equals(lists)", getlist.equals(lists)+"");
								noMore = true;
								// The footer text becomes visible once there is nothing more to
								// load.
								load.setVisibility(View.VISIBLE);
							}else {
								getlist = lists;
								// Rows are appended rather than replaced, so earlier pages stay on
								// screen.
								storelist.addAll(getlist);
								adapter.notifyDataSetChanged();
							}
			
						}

						@Override
						public void onFailure() {
							loading = false;
							if (current_page > 1) {
								// A failed page 3 sets page to 2, so the next bottom scroll asks
								// for page 3 again; a failed page 1 leaves page at 1.
								page = current_page - 1;
							}
						}
					});
		}
	}

}
