/*
 * Hosts three MyMsgFragment pages, created with indexes 0, 1 and 2, in a ViewPager under a row of
 * three tabs with a sliding underline bar. Tapping a tab or finishing a swipe sets currIndex, and
 * setCheked recolors the tabs from it. The bar is sized to a third of the screen width, and its
 * left margin is moved during swipes using currIndex and the scroll offset.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.view.fragment.MyMsgFragment;

import java.util.ArrayList;

public class MyMessagesActivity extends BaseActivity {

	private TextView tab0, tab1, tab2;
	private TextView barText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.f_activity_my_msg);
		initView();
	}
	
	private void initView() {
		findViewById(R.id.ivReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		tab0 = (TextView)findViewById(R.id.tab0);
		tab0.setOnClickListener(new TabListener(0));
		tab1 = (TextView)findViewById(R.id.tab1);
		tab1.setOnClickListener(new TabListener(1));
		tab2 = (TextView)findViewById(R.id.tab2);
		tab2.setOnClickListener(new TabListener(2));
		
		barText = (TextView) this.findViewById(R.id.barText);
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Each tab gets a third of the screen, so a 1080 px wide screen gives a 360 px bar.
		int tabLineLength = dm.widthPixels / 3;
		ViewGroup.LayoutParams lp = barText.getLayoutParams();
		lp.width = tabLineLength;
		barText.setLayoutParams(lp);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();
		Fragment replyFrag = MyMsgFragment.newInstance(0);
		Fragment letterFrag = MyMsgFragment.newInstance(1);
		Fragment noticeFrag = MyMsgFragment.newInstance(2);
		fragmentList.add(replyFrag);
		fragmentList.add(letterFrag);
		fragmentList.add(noticeFrag);
		// The adapter keeps this same list and returns the prebuilt fragments by position.
		viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		viewPager.setCurrentItem(0);
		// currIndex is still 0 at this point, so tab0 starts out highlighted.
		setCheked();
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
	}
	private ViewPager viewPager;
	private int currIndex = 0;
	/**
	 * This list is replaced with a new one in initView.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> list;
		public MyFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> list) {
			super(fm);
			this.list=list;
		}
	
		@Override
		public int getCount() {
			return list.size();
		}
	
		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
	}

	//ViewPager页面变化监听器
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The cast requires barText to sit inside a RelativeLayout.
			RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) barText
					.getLayoutParams();
			// The margin depends on position relative to currIndex; when position is greater than
			// currIndex, the margin is left unchanged.
			if (currIndex == position) {
				// Swiping forward: with a width of 360, currIndex 0 and an offset of 0.5, the
				// margin is 180, halfway to tab1.
				ll.leftMargin = (int) (currIndex * barText.getWidth() + barText.getWidth() * positionOffset);
			} else if (currIndex > position) {
				// Swiping back: with currIndex 1, position 0 and an offset of 0.25, the margin is
				// 360 - 0.75 * 360 = 90.
				ll.leftMargin = (int) (currIndex * barText.getWidth() - (1 - positionOffset) * barText.getWidth());
			}
			barText.setLayoutParams(ll);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			// Updating currIndex here keeps the bar position math and the tab colors in step once
			// a swipe settles.
			currIndex = position;
			setCheked();
		}

	}
	class TabListener implements View.OnClickListener {

		private int index = 0;

		public TabListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
			// currIndex is also set here, so the tab colors change as soon as a tab is tapped.
			currIndex = index;
			setCheked();
			
		}
	}
	
	private void setCheked() {
		// All tabs are reset to grey before the selected one turns red; an index outside 0 to 2
		// leaves all three grey.
		tab0.setTextColor(Color.parseColor("#666666"));
		tab1.setTextColor(Color.parseColor("#666666"));
		tab2.setTextColor(Color.parseColor("#666666"));
		switch (currIndex) {
		case 0:
			tab0.setTextColor(Color.parseColor("#F52121"));
			break;
		case 1:
			tab1.setTextColor(Color.parseColor("#F52121"));
			break;
		case 2:
			tab2.setTextColor(Color.parseColor("#F52121"));
			break;
		default:
			break;
		}
	}


}
