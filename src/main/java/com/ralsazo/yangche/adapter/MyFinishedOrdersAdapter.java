/*
 * Pager of order tabs. Titles come from a static map keyed by position, the tab count is the map's
 * size, and each page is a new order fragment given a task_type argument derived from its
 * position.
 */
package com.ralsazo.yangche.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralsazo.yangche.ui.fragment.FinishedOrderFragment;

import java.util.HashMap;

/**
 * 全部订单界面的adapter
 *
 */
public class MyFinishedOrdersAdapter extends FragmentStatePagerAdapter {
	/**
	 * Static, so it is shared by every instance; adding a key adds a tab, and getPageTitle returns
	 * null for a position that has no key.
	 */
	public static HashMap<Integer, String> titles = new HashMap<>();

	static {
		titles.put(0, "全部");
		titles.put(1, "预约订单");
		titles.put(2, "进行中");
		titles.put(3, "已完成");
		titles.put(4, "安装轮毂");
		titles.put(5, "协助维修");
		titles.put(6, "道路救援");
		titles.put(7, "保养维护");
		titles.put(8, "代加油洗车");
		titles.put(9, "协助事故处理");
	}

	public MyFinishedOrdersAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Fragment getItem(int position) {
		FinishedOrderFragment fragment = new FinishedOrderFragment();
		Bundle args = new Bundle();
		// 0:全部 7:预约订单 1:安装轮毂 2:协助维修 3:道路救援 4:保养维护 5:代加油洗车 6:协助事故处理
		if (position == 0) {
			args.putInt("task_type", 0);
		} else if (position == 1) {
			args.putInt("task_type", 7);
		}else if (position == 2 || position == 3) {
			// Tabs 2 and 3 map to 8 and 9. Tabs from 4 on shift down by three, so tab 4 gives 1
			// and tab 9 gives 6.
			args.putInt("task_type", position + 6);
		}else {
			args.putInt("task_type", position - 3);
		}
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

}
