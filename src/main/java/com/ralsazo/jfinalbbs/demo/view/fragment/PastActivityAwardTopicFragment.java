/*
 * Shows the award list of one past event in a pull-to-refresh list, with a progress bar during the
 * first load and an image in place of the list when nothing is returned. The event id travels in
 * the fragment arguments, and both the first load and each pull-to-refresh send the same single
 * request.
 */
package com.ralsazo.jfinalbbs.demo.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.adapter.HonorWall2Adapter;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomListView;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.process.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 某个过往活动的获奖帖子
 */
public class PastActivityAwardTopicFragment extends Fragment {
	private View content;
	CustomListView listView;
	ImageView ivNoData;
	ProgressBar bar;
	String activtyId;

	/**
	 * @param activtyId 活动的id
	 */
	public static PastActivityAwardTopicFragment getInstance(String activtyId) {
		PastActivityAwardTopicFragment fragment = new PastActivityAwardTopicFragment();
		Bundle bundle = new Bundle();
		// Arguments are restored with the fragment, so the id survives recreation.
		bundle.putString("activtyId", activtyId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		content = inflater.inflate(R.layout.f_fragment_pastactivitytab, container, false);
		ivNoData = (ImageView) content.findViewById(R.id.ivNoData);
		bar = (ProgressBar) content.findViewById(R.id.bar);
		listView = (CustomListView) content.findViewById(R.id.listView);
		listView.setonListViewListener(new CustomListView.CustomListViewListener() {
			@Override
			public void onRefresh() {
				getAwardTopics();
			}

			// Loading more does nothing, because one request returns the whole list.
			@Override
			public void onLoadMore() {
			}
		});
		// Read before the first request, which sends it as activityId.
		activtyId = getArguments().getString("activtyId");
		getAwardTopics();
		return content;
	}

	/**
	 * 获奖名单即该活动的获奖帖子
	 */
	private void getAwardTopics() {
		RequestParams requestParams = new RequestParams();
		requestParams.addParameter("activityId", activtyId);
		new HttpVolleyUtils().sendGETRequest(getActivity(), "http://bbs.sample.example/api/activity/getAllWinnerAndEventawardByActivityId",
				requestParams, new ICallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						// The bar is hidden after either outcome; on a pull-to-refresh it is
						// already gone.
						bar.setVisibility(View.GONE);
						listView.stopRefresh(true);
						listView.setRefreshTime(Tools.getCurrentTime());
						JSONObject detail = jsonObject.optJSONObject("detail");
						// Awards come from detail.eventAwardlist; a missing detail or array counts
						// as empty.
						JSONArray awards = detail == null ? null : detail.optJSONArray("eventAwardlist");
						if (awards != null && awards.length() > 0) {
							// A new adapter replaces the old one on every successful load.
							listView.setAdapter(new HonorWall2Adapter(getActivity(), awards, true));
							listView.setVisibility(View.VISIBLE);
							ivNoData.setVisibility(View.GONE);
						} else {
							// INVISIBLE keeps the list's space while the no-data image shows.
							listView.setVisibility(View.INVISIBLE);
							ivNoData.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure() {
						bar.setVisibility(View.GONE);
						// On failure the list keeps whatever it showed before.
						listView.stopRefresh(false);
					}
				});
	}
}
