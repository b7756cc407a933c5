/*
 * ListView with pull-to-refresh and load-more, driven by touch and scroll events. onTouchEvent
 * tracks the drag from the last down, grows the header while the list is at its top, and on
 * release past REFRESH_DISTANCE marks refreshing and calls onRefresh. Coming to rest on the last
 * row or tapping the footer calls onLoadMore. The refreshing, loading and noMoreData flags stop
 * requests overlapping, so the caller must end each one with stopRefresh, stopLoadMore or
 * stopLoadMoreNoData before another can start.
 */
package com.ralsazo.jfinalbbs.demo.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 构造时加入一个刷新头部行，所以列表项的 position 从 1 开始；加载更多的尾部行在 setAdapter 时加入。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
	/** 下拉超过这个距离（px）松手即刷新 */
	private static final int REFRESH_DISTANCE = 120;

	private LinearLayout headerView;
	private TextView headerText;
	private TextView headerTime;
	private TextView footerView;
	private CustomListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean noMoreData = false;
	private boolean footerAdded = false;
	/**
	 * -1 means no drag in progress; reset on every release.
	 */
	private float lastY = -1;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		headerText.setText("下拉刷新");
		headerTime = new TextView(context);
		headerView.addView(headerText);
		headerView.addView(headerTime);
		// The header starts hidden; its height is shown through padding, not layout height.
		setHeaderHeight(0);
		// Added as not selectable, so taps on it are not item clicks.
		addHeaderView(headerView, null, false);

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, 30, 0, 30);
		footerView.setText("查看更多");
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Goes to super because this view listens to its own scroll; a caller's
		// setOnScrollListener would replace this listener.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, on the first setAdapter, and hidden until load-more is
		// enabled.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
			footerView.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setonListViewListener(CustomListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh(boolean isSucess) {
		if (refreshing) {
			refreshing = false;
			headerText.setText(isSucess ? "刷新完成" : "刷新失败");
		}
		// Collapses the header even when no refresh was running.
		setHeaderHeight(0);
	}

	/**
	 * 加载结束，还可以继续加载
	 */
	public void stopLoadMore() {
		loading = false;
		// Clearing noMoreData lets a later scroll load again.
		noMoreData = false;
		footerView.setText("查看更多");
	}

	/**
	 * 加载结束，没有更多数据了
	 */
	public void stopLoadMoreNoData() {
		loading = false;
		noMoreData = true;
		footerView.setText("没有更多数据了");
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最后更新：" + time);
	}

	private void setHeaderHeight(int height) {
		// Half the drag goes above the text and half below, e.g. a 200 px drag gives 100 px
		// padding on each side.
		headerView.setPadding(0, height > 0 ? height / 2 : 0, 0, height > 0 ? height / 2 : 0);
		headerView.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	private void startLoadMore() {
		// Load-more needs it enabled, no load or refresh running, more data left and a listener
		// set.
		if (pullLoadEnable && !loading && !noMoreData && !refreshing && listener != null) {
			loading = true;
			footerView.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no down seen starts the drag from here.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			// The header follows the finger only when the list is at its top and the drag goes
			// down.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && deltaY > 0) {
				setHeaderHeight((int) deltaY);
				headerText.setText(deltaY > REFRESH_DISTANCE ? "松开刷新" : "下拉刷新");
			}
			break;
		default:
			// Every other action, such as up or cancel, ends the drag; e.g. release after 150 px
			// starts a refresh, after 100 px the header collapses.
			float distance = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = -1;
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && distance > REFRESH_DISTANCE) {
				refreshing = true;
				// A refresh clears noMoreData so load-more works again for the new data.
				noMoreData = false;
				headerText.setText("正在刷新...");
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停在最后一行时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and the footer row, so this fires when the footer
			// itself is the last row in view.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 刷新和加载更多的监听
	 */
	public interface CustomListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
