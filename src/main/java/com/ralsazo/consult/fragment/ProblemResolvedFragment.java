/*
 * Shows one classification's questions in pages of 20, requested with SOLVED_LIST_SORTTYPE, and
 * opens a question's detail screen on tap. onCreateView clears storelist, binds the adapter to it,
 * installs click and scroll listeners, then requests page 1. Each non-empty reply is appended to
 * storelist and the adapter is notified. Each time scrolling stops with the last item visible,
 * page is incremented and that page requested. An empty reply shows the footer text, and a failure
 * moves page back by one.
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

public class ProblemResolvedFragment extends Fragment{
	private ListView listview;
	private ProblemListViewFragmentAdapter adapter;
	private ArrayList<UserAskQuestionList>lists;
	/**
	 * Number of the latest page requested by scrolling; it starts at 1 because onCreateView asks
	 * for page 1.
	 */
	private int page = 1;
	private ConsultantProblemListFragmentActivity prActivity;
	
	private Bundle bundle;
	private TextView load;
	private int classification_id;
	private ArrayList<UserAskQuestionList> getlist = new ArrayList<UserAskQuestionList>();
	/**
	 * Backing list of the adapter, which is only cleared or appended to, so notifyDataSetChanged
	 * is enough to show new rows.
	 */
	private ArrayList<UserAskQuestionList> storelist = new ArrayList<UserAskQuestionList>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fields outlive the view, so without this a recreated view would show old rows
		// followed by page 1 again.
		storelist.clear();
		View view = inflater.inflate(R.layout.consult_wentiliebiao_lasted_fragment, null);
		prActivity = (ConsultantProblemListFragmentActivity) getActivity();
		listview = (ListView) view.findViewById(R.id.wentiliebiao_last_listview);
		View footer = inflater.inflate(R.layout.consult_footer, null);
		// Adding the footer before setAdapter matters on older platform versions, where
		// addFooterView called afterwards throws.
		listview.addFooterView(footer);
		//加载listview数据
		adapter = new ProblemListViewFragmentAdapter(getActivity(), storelist);
		listview.setAdapter(adapter);
		//查询详细 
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
		                if(view.getLastVisiblePosition() == (view.getCount() - 1) && scrollState==SCROLL_STATE_IDLE ) {  
		                	page++;
		                	loadLastedProblem(bundle.getInt("classification_id"),ConsultantProblemListFragmentActivity.SOLVED_LIST_SORTTYPE,page);
		                	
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
		//隐藏加载中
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
		// The initial request always uses SOLVED_LIST_SORTTYPE and page 1, with classification_id 0 when there
		// are no arguments.
		loadLastedProblem(classification_id,ConsultantProblemListFragmentActivity.SOLVED_LIST_SORTTYPE,1);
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
	
	// 查询列表请求
	private void loadLastedProblem(int classification_id,int sort ,final int page) {
		// Without a network nothing is sent and no callback runs.
		if (prActivity.isNetworkAvailable(prActivity)) {
			RequestParams params = new RequestParams();
			params.addParameter("classification_id",classification_id+"");
			// count asks the server for 20 rows per page.
			params.addParameter("count", "20");
			params.addParameter("sort_type",sort+"");
			params.addParameter("current_page",page+"");
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			String url = ConsultantNewApi.QUESTION_LIST;
			httpUtils.sendPostRequest(getActivity(), url, params,
					new ICallBack() {

						@Override
						public void onSuccess(JSONObject jo) {
							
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
								// An empty page only reveals the footer text, and rows already
								// shown stay.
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
							if (page > 1) {
								// The parameter page hides the field, so the field is written
								// through ProblemResolvedFragment.this. A failed page 3 sets it to
								// 2, while a failed page 1 leaves it unchanged.
								ProblemResolvedFragment.this.page = page - 1;
							}
						}
					});
		}
	}

}
