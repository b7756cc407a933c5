/*
 * Shows four order lists as swipeable ViewPager pages, tied both ways to four radio buttons.
 * Swiping checks the matching button in onPageSelected, and tapping a button moves the pager in
 * onClick. Both directions use the same index order, set by the order in which fragments are added
 * to lists. The intent extra "item" chooses the opening page.
 */
package com.ralsazo.yangche.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.ralsazo.yangche.R;
import com.ralsazo.yangche.ui.fragment.NewOrdersFragment;

import java.util.ArrayList;
import java.util.List;

public class NewOrdersActivity extends BaseActivity {
	private ViewPager vp;
	/**
	 * Index in this list is the page index: 0 all, 1 yuyue, 2 doing, 3 done. onPageSelected and
	 * onClick both assume this order.
	 */
	private List<Fragment> lists = new ArrayList<Fragment>();
	private RadioButton rb_all;
	private RadioButton rb_yuyue;
	private RadioButton rb_doing;
	private RadioButton rb_done;
	FragmentPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_orders);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initView() {
		super.initView();
		setTitle(this,"我的订单");
		vp = (ViewPager) findViewById(R.id.vp_list);
		rb_all = (RadioButton) findViewById(R.id.rb_all);
		// Checked before any page event, so the buttons match page 0 from the start.
		rb_all.setChecked(true);
		rb_yuyue = (RadioButton) findViewById(R.id.rb_yuyue);
		rb_doing = (RadioButton) findViewById(R.id.rb_doing);
		rb_done = (RadioButton) findViewById(R.id.rb_done);
		// The constructor values 0, 7, 8 and 9 go to the fragments as given. Page switching uses
		// list positions, not these values.
		NewOrdersFragment fragmentAll = new NewOrdersFragment(0);
		lists.add(fragmentAll);
		NewOrdersFragment fragmentYueyue = new NewOrdersFragment(7);
		lists.add(fragmentYueyue);
		NewOrdersFragment fragmentDoing = new NewOrdersFragment(8);
		lists.add(fragmentDoing);
		NewOrdersFragment fragmentDone = new NewOrdersFragment(9);
		lists.add(fragmentDone);
		// The adapter reads lists directly, so all four fragments must be added before this call.
		// getCount then returns 4.
		vp.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return lists.get(position);
			}

			@Override
			public int getCount() {
				return lists.size();
			}
		});
		// A position outside 0–3 leaves the buttons unchanged.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					rb_all.setChecked(true);
				} else if (position == 1) {
					rb_yuyue.setChecked(true);
				} else if (position == 2) {
					rb_doing.setChecked(true);
				} else if (position == 3) {
					rb_done.setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// A missing extra defaults to page 0. With item=2, setCurrentItem changes the page, the
		// listener registered above fires, and rb_doing becomes checked.
		int item = getIntent().getIntExtra("item", 0);
		vp.setCurrentItem(item);
	}

	@Override
	public void onClick(View v) {
		// Shared handling in BaseActivity runs first, then the tab switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rb_all:
			vp.setCurrentItem(0);
			break;
		case R.id.rb_yuyue:
			vp.setCurrentItem(1);
			break;
		case R.id.rb_doing:
			vp.setCurrentItem(2);
			break;
		case R.id.rb_done:
			vp.setCurrentItem(3);
			break;
		}

	}
}
