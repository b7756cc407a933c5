/*
 * Shows finished orders as pages of a ViewPager whose fragments come from MyFinishedOrdersAdapter,
 * and opens on the page index given by the "item" extra.
 */
package com.ralsazo.yangche.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ralsazo.yangche.R;
import com.ralsazo.yangche.adapter.MyFinishedOrdersAdapter;

// 已完成订单
public class FinishedOrdersActivity extends BaseActivity{
    private MyFinishedOrdersAdapter myFinishedOrdersAdapter;// 适配器--内部包含Fragment
	private ViewPager mViewPager;// ViewPager--承载Fragment

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_orders);
		initTvReabck(activity);
		setTitle(activity, "我的订单");
		
		
		// 实例化控件
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		myFinishedOrdersAdapter = new MyFinishedOrdersAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(myFinishedOrdersAdapter);
		
		//获取要加载的页码，默认是第一页
		int item = getIntent().getIntExtra("item", 0);
		// Without an "item" extra the pager opens on page 0; the offscreen limit then keeps up to
		// 10 pages on each side alive.
		mViewPager.setCurrentItem(item);
		//设置ViewPager最大加载的页面数量
		mViewPager.setOffscreenPageLimit(10);
	}

	
}
