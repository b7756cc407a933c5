/*
 * Extends ListView with a footer and asks a listener for more rows when the list is scrolled to
 * its end and comes to rest. onScroll records the position, and onScrollStateChanged starts a load
 * and sets isLoading. The owner must then call one of the loadComplete methods to clear the flag
 * and update the footer's loading and no-more-data views.
 */
package com.ralsazo.yangche.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.callback.ILoadListener;

public class LoadListView extends ListView implements AbsListView.OnScrollListener {
	View footer;
	int totalItemCount;
	int lastVisibleItem;
	private int visibleItemCount;
	boolean isLoading;
	ILoadListener iLoadListener;
	private LinearLayout loading_layout;//加载中布局
	private TextView tv_noData;//没有数据显示
	
	public LoadListView(Context context) {
		super(context);
		initView(context);
	}

	public LoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		footer = inflater.inflate(R.layout.footer_layout, null);
		loading_layout = (LinearLayout) footer.findViewById(R.id.loading_layout);
		tv_noData = (TextView) footer.findViewById(R.id.tv_noData);
		addFooterView(footer);
		
        this.setOnScrollListener(this);
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index one past the last visible row. For example, a first row of 15 with 5 visible gives
		// 20, which equals a total of 20 once the footer row is on screen, since the footer counts
		// toward the total.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(totalItemCount == lastVisibleItem && 
                scrollState == SCROLL_STATE_IDLE){
            // isLoading blocks further onLoad calls until loadComplete runs. setInterface must be
            // called before the end is reached, or onLoad has no listener to call.
            if(!isLoading){
                isLoading = true;
                loading_layout.setVisibility(View.VISIBLE);
                tv_noData.setVisibility(View.GONE);
                iLoadListener.onLoad();
            }
        }
    }

	// 加载数据完成
	public void loadComplete(boolean overData) {
		isLoading = false;
		loading_layout.setVisibility(View.GONE);
		if (totalItemCount == lastVisibleItem && !overData) {
			LogUtils.i("loadComplete", totalItemCount + "--" + lastVisibleItem);
			tv_noData.setText("暂无更多数据");
			tv_noData.setVisibility(View.VISIBLE);
		}
		if (totalItemCount == visibleItemCount && overData) {
			tv_noData.setText("暂无更多数据");
			tv_noData.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows tv_noData with whatever text it already holds when the list is at its end; unlike the
	 * other overload, it doesn't set the text.
	 */
	public void loadComplete() {
		isLoading = false;
		loading_layout.setVisibility(View.GONE);
		if (totalItemCount == lastVisibleItem) {
			LogUtils.i("loadComplete", totalItemCount + "--" + lastVisibleItem);
			tv_noData.setVisibility(View.VISIBLE);
		}
	}

	public void setInterface(ILoadListener iLoadListener) {
		this.iLoadListener = iLoadListener;
	}

}
