/*
 * Shows the customer's point balance and a paged history of point entries with pull-to-refresh.
 * Pulling down resets pageNo to 1 and clears the accumulated integralDetailList. Pulling up asks
 * for the next page unless allFlag says the last page was reached. Each successful response
 * updates the balance, appends the new page to integralDetailList and rebuilds every row from the
 * combined array. When offline or on an error, pageNo is stepped back so that the same page is
 * requested again.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.reques.CustomJsonObjectRequest;
import com.ralsazo.chebymall.volley.OauthTokenParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分
 */

public class CustomerIntegralActivity extends BaseActivity {
    private TextView titleMuddleText;
    private Button backButton;
    private LinearLayout integralList;
    private TextView integralCount;
    private RelativeLayout tip;
    private RelativeLayout reload;
    private PullToRefreshScrollView refreshScrollView;
    /**
     * Set when the server reports the current page as the last page; while it is true, pulling up
     * does not request anything.
     */
    private boolean allFlag = false;
    private int pageNo = 1;   //当前页码
    private int pageSize = 13;   //每页显示的最多记录数
    /**
     * Entries from every page loaded so far; null means the first page has not been shown yet.
     */
    private JSONArray integralDetailList = null;   //积分明细
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_customer_integral);
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("我的积分");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();  
            }
        });
        integralList = (LinearLayout) findViewById(R.id.integral_list);
        integralCount = (TextView) findViewById(R.id.integral);
        tip = (RelativeLayout) findViewById(R.id.integral_tip);
        reload = (RelativeLayout) findViewById(R.id.integral_reload);
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_integral);
        SystemUtil.initIndicator(refreshScrollView, allFlag);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                allFlag = false;
                SystemUtil.initIndicator(refreshScrollView, allFlag);
                pageNo = 1;
                integralDetailList = null;
                refreshData(pageNo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Everything is already loaded, so only the refresh animation is ended.
                if (allFlag) {
                    SystemUtil.initIndicator(refreshScrollView, allFlag);
                    refreshScrollView.onRefreshComplete();
                    return;
                }
                // The page number is advanced before the request; refreshData steps it back if the
                // request cannot be made or fails.
                pageNo = pageNo + 1;
                refreshData(pageNo);
            }
        });
        refreshData(pageNo);
    }

    /**
     * 刷新数据
     *
     * @param pageNo 当前页码
     */
    private void refreshData(int pageNo) {
    	
    	// The parameter shadows the field, so this.pageNo below is the field. When offline, the
    	// reload view is shown and the field is stepped back (never below 1), so the next pull up
    	// asks for the same page again. The reload view requests page 1.
    	if(!SystemUtil.isNetworkConnected(this)){
    		reload.setVisibility(View.VISIBLE);
    		if (this.pageNo > 1) {
    			this.pageNo--;
    		}
    		refreshScrollView.onRefreshComplete();
    		reload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					refreshData(1);
				}
			});
    	}else{
    		String custId = SystemUtil.getCustomerID(this);
            // The customer id, page size (13) and page number are sent as strings.
            OauthTokenParams params = new OauthTokenParams(this).with("id", custId).with("pageSize", "" + pageSize).with("pageNo", "" + pageNo);
            executeRequest(new CustomJsonObjectRequest(Request.Method.POST, "https://mall.example/point-pointList", getResponse(), new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					errorListener().onErrorResponse(volleyError);
					tip.setVisibility(View.VISIBLE);
					// The same rollback as the offline case, so a failed page is requested again
					// on the next pull up.
					if (CustomerIntegralActivity.this.pageNo > 1) {
						CustomerIntegralActivity.this.pageNo--;
					}
					refreshScrollView.onRefreshComplete();
				}
			}, params));
    	}
    }
    
    Response.Listener<JSONObject> getResponse() {
    	return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
        		// Any response hides both the reload view and the tip before the result is
        		// checked.
        		reload.setVisibility(View.GONE);
        		tip.setVisibility(View.GONE);
                if (jsonObject.optInt("status") == 0) {
                	JSONArray integralDetail = jsonObject.optJSONObject("response").optJSONObject("pageBean").optJSONArray("list");
                    integralCount.setText(jsonObject.optJSONObject("response").optString("points"));
                    JSONObject pageBean = jsonObject.optJSONObject("response").optJSONObject("pageBean");
                    // The last page is detected by string equality, for example currentPage "3"
                    // and totalPage "3".
                    allFlag = pageBean.optString("currentPage").equals(pageBean.optString("totalPage"));
                    // The list is cleared and then the whole accumulated array is drawn again, so
                    // rows are not duplicated. An empty page therefore leaves the list blank and
                    // shows the tip.
                    integralList.removeAllViews();
                    if (integralDetail == null || integralDetail.length() <= 0){
                    	tip.setVisibility(View.VISIBLE);
                    }else {
                        if (integralDetailList == null) { 
                            showIntegralDetail(integralDetail);
                        	integralDetailList = integralDetail;
                        }else { 
                        	// The new page is shown appended to the earlier ones; for example 13
                        	// held entries plus 5 new ones give 18 rows.
                        	showIntegralDetail(addList(integralDetailList, integralDetail));
                        	integralDetailList = addList(integralDetailList, integralDetail);
                        }
                    }
                } else {
                	tip.setVisibility(View.VISIBLE);
                }
                refreshScrollView.onRefreshComplete();
            }
        };
    }
    

    /**
     * Returns a new array holding list1's items followed by list2's, and leaves both inputs
     * unchanged. A JSONException is printed and the array built so far is returned.
     */
    private JSONArray addList(JSONArray list1, JSONArray list2) {
        JSONArray concatedList = new JSONArray();
        try {
            for (int i = 0; i < list2.length() + list1.length(); i++) {
                if (i < list1.length()) {
                	concatedList.put(i, list1.opt(i));
                } else {
                	concatedList.put(i, list2.opt(i - list1.length()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return concatedList;
    }
    /**
     * 加载积分明细
     *
     * @param integralDetail 积分列表
     */
    private void showIntegralDetail(JSONArray integralDetail) {
    	 LayoutInflater inflater = getLayoutInflater();
	        for (int i = 0; i < integralDetail.length(); i++) {
	            View convertView = inflater.inflate(R.layout.integral_cell, integralList, false);
	            JSONObject detail = integralDetail.optJSONObject(i);
	            TextView date = (TextView) convertView.findViewById(R.id.date);
	            date.setText(detail.optString("creatTime"));
	            TextView optIntegral = (TextView) convertView.findViewById(R.id.opt_integral);
	            // An entry with flag 1 is shown with a "- " prefix before its points; any other
	            // flag shows the points as given.
	            if (1==(detail.optInt("flag"))) {
	                optIntegral.setText("- " + detail.optString("point"));
	            } else {
	                optIntegral.setText(detail.optString("point"));
	            }
	            TextView integralDesc = (TextView) convertView.findViewById(R.id.integral_desc);
	            integralDesc.setText(detail.optString("source"));
	            integralList.addView(convertView);
	        }
    }

    /**
     * Opens IntegralRoleActivity.
     */
    public void gotoIntegralRole(View view) {
        startActivity(new Intent(this, IntegralRoleActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
