/*
 * Adds a helper to the pull-to-refresh list that scrolls a given ListView to its last row, and
 * only when the ListView has at least one row.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载的列表; 数据已全部加载时 isallData 让列表停在最后一行。
 */
public class PullToRefreshListView2 extends PullToRefreshListView {

	public PullToRefreshListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 已加载全部数据: 收起上拉区域后显示列表的最后一行 */
	public void isallData(ListView listView) {
		if (listView.getCount() > 0) {
			listView.setSelection(listView.getCount() - 1);
		}
	}
}
