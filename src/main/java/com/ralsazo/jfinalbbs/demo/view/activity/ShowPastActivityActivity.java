/*
 * Shows a past activity as two swipeable tabs, one for all its topics and one for award topics,
 * both built for the activtyId from the intent. A red tab label and a half-width indicator bar
 * follow the pager through MyOnPageChangeListener, and onClick moves the pager when a tab is
 * tapped. The all-topics fragment sends banner data back through dataBack. That call shows the
 * banner image and stores the link that a banner click opens in a web view.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.adapter.TopicAdapter;
import com.ralsazo.jfinalbbs.demo.util.TopicSeenSqliteHelper;
import com.ralsazo.jfinalbbs.demo.view.fragment.PastActivityAllTopicFragment;
import com.ralsazo.jfinalbbs.demo.view.fragment.PastActivityAwardTopicFragment;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class ShowPastActivityActivity extends BaseActivity implements View.OnClickListener, PastActivityAllTopicFragment.DataCallBack {
  String activtyId;
  TopicAdapter adapter;
  int p=1;
  int size=20;

  TopicSeenSqliteHelper helper;

  TextView tvTitle;
  ImageView ivYinyan;

  private TextView tab0,tab1;
  private TextView barText;
  private ViewPager viewPager;
  /**
   * Selected tab, 0 or 1; onClick and onPageSelected keep it in step, and setCheked and the bar
   * position read it.
   */
  private int currIndex = 0;
  private ArrayList<Fragment> fragmentList=new ArrayList<Fragment>();



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_show_past_activity);

    activtyId = getIntent().getStringExtra("activtyId");

    setViews();
    setListeners();

    // Uses a default title when the intent has no title or an empty one.
    if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
      tvTitle.setText("往期活动");
    }else{
      tvTitle.setText(getIntent().getStringExtra("title"));
    }

    if (helper == null) {
      helper = new TopicSeenSqliteHelper(ShowPastActivityActivity.this);
    }
  }

  private void setViews() {
    tvTitle = (TextView) findViewById(R.id.tvTitle);
    ivYinyan = (ImageView) findViewById(R.id.iv_showHuodongYinyan);

    tab0 = (TextView) findViewById(R.id.tab0);
    tab1 = (TextView) findViewById(R.id.tab1);
    barText = (TextView) findViewById(R.id.barText);

    Display display = getWindow().getWindowManager().getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    display.getMetrics(displayMetrics);

    //指示条宽度为屏幕宽度的一半
    int tabLineLength = displayMetrics.widthPixels / 2;

    ViewGroup.LayoutParams lp = barText.getLayoutParams();
    lp.width = tabLineLength;
    barText.setLayoutParams(lp);

    viewPager = (ViewPager) findViewById(R.id.viewpager);
    PastActivityAllTopicFragment allAct=PastActivityAllTopicFragment.getInstance(activtyId);
    // Registers this activity to receive banner data through dataBack.
    allAct.setImgCallBack(this);
    PastActivityAwardTopicFragment awardAct=PastActivityAwardTopicFragment.getInstance(activtyId);
    fragmentList.add(allAct);
    fragmentList.add(awardAct);
    viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));

    viewPager.setCurrentItem(0);

    // Colours tab 0 as selected to match setCurrentItem(0).
    setCheked();
    viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
  }

  private void setListeners() {
    findViewById(R.id.ivReturn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    ivYinyan.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Nothing opens until dataBack has supplied a non-empty activity link.
        if (!TextUtils.isEmpty(activityUrl)) {
          Intent intent = new Intent(ShowPastActivityActivity.this, WebviewShowActivity.class);
          intent.putExtra("Title", "往期活动");
          intent.putExtra("ShowLink", activityUrl);
          intent.putExtra("shareUrl", shareUrl);
          startActivity(intent);
        }
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.tab0) {
      // Acts only when switching to the other tab; tapping the current tab does nothing.
      if (currIndex == 1) {
        currIndex = 0;
        viewPager.setCurrentItem(currIndex);
        setCheked();
      }
    } else if (v.getId() == R.id.tab1) {
      if (currIndex == 0) {
        currIndex = 1;
        viewPager.setCurrentItem(currIndex);
        setCheked();
      }
    }
  }

  /**
   * Set by dataBack; the banner click reads activityUrl and shareUrl.
   */
  String theme_img;
  String activityUrl;
  String shareUrl;
  String app_img;

  @Override
  public void dataBack(String theme_img,String activityUrl,String shareUrl,String app_img){
    this.theme_img=theme_img;
    this.activityUrl=activityUrl;
    this.shareUrl=shareUrl;
    this.app_img=app_img;
    // The banner is shown and loaded only when an image URL is present; otherwise it is hidden.
    if (!TextUtils.isEmpty(app_img)) {
      ivYinyan.setVisibility(View.VISIBLE);
      BitmapUtils bitmapUtils =new BitmapUtils(this);
      bitmapUtils.display(ivYinyan, app_img);
    }else{
      ivYinyan.setVisibility(View.GONE);
    }
  }

  private void setCheked() {
    // Both tabs are reset to grey first so that only the current one ends up red.
    tab0.setTextColor(Color.parseColor("#666666"));
    tab1.setTextColor(Color.parseColor("#666666"));
    switch (currIndex) {
      case 0:
        tab0.setTextColor(Color.parseColor("#F52121"));
        break;
      case 1:
        tab1.setTextColor(Color.parseColor("#F52121"));
        break;
    }
  }

  class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // Shifts the bar by its own width per page. With currIndex 0, position 0 and offset 0.5, a
      // 540-pixel bar gets margin 270. With currIndex 1 dragged back to position 0 at offset 0.25,
      // it gets 540 - 0.75*540 = 135.
      RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) barText.getLayoutParams();
      if (currIndex == position) {
        ll.leftMargin = (int) (currIndex * barText.getWidth() + barText.getWidth() * positionOffset);
      } else if (currIndex > position) {
        ll.leftMargin = (int) (currIndex * barText.getWidth() - (1.0F - positionOffset) * barText.getWidth());
      }
      barText.setLayoutParams(ll);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
      // Settles currIndex once a page is chosen by swipe or by code, and recolours the tabs.
      currIndex = position;
      setCheked();
    }
  }

  /**
   * Serves the fixed fragment list, one page per entry in list order.
   */
  class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> list;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
      super(fm);
      this.list = list;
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
}
