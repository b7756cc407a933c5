/*
 * Backs a ListView with an internal list and leaves row binding to subclasses. getView gets a
 * recycled or newly inflated CommonViewHolder for the item layout, then calls convert with the
 * item and its position. Each change made through setItems, addItems or remove calls
 * notifyDataSetChanged.
 */
package com.ralsazo.yangche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用adapter: 子类只需在convert中绑定一行的数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context context;
	/**
	 * setItems and addItems copy the given elements into this list, so later changes to the
	 * caller's list do not reach the view.
	 */
	protected List<T> items = new ArrayList<T>();
	private int itemLayoutId;

	public CommonAdapter(Context context, int itemLayoutId) {
		this.context = context;
		this.itemLayoutId = itemLayoutId;
	}

	/**
	 * 替换全部数据
	 */
	public void setItems(List<T> items) {
		// Clearing and then delegating gives a single notifyDataSetChanged. A null list leaves the
		// adapter empty.
		this.items.clear();
		addItems(items);
	}

	/**
	 * 追加数据(加载更多)
	 */
	public void addItems(List<T> items) {
		if (items != null) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void remove(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
		items.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after remove, and BaseAdapter reports them
		// as not stable.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonViewHolder viewHolder = CommonViewHolder.get(context, convertView, parent, itemLayoutId);
		convert(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();
	}

	public abstract void convert(CommonViewHolder viewHolder, T item, int position);
}
