/*
 * Shows three question lists (latest, resolved, unresolved) as fragment pages in a ViewPager under
 * three header tabs, with an image cursor that slides under the selected tab. onCreate registers a
 * "finishAll" broadcast receiver that closes the activity; onDestroy unregisters it. onCreate then
 * finds the views, builds the pager, and places the cursor. All three fragments receive the launch
 * extras as their arguments. Tapping a tab moves the pager, and each page selection animates the
 * cursor from the previous tab's slot to the new one, using the offset and width that
 * InitImageView computes.
 */
package com.ralsazo.consult.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.consult.R;
import com.ralsazo.consult.fragment.ProblemLastedFragment;
import com.ralsazo.consult.fragment.ProblemResolvedFragment;
import com.ralsazo.consult.fragment.ProblemUnresolvedFragment;

import java.util.ArrayList;
import java.util.List;

/**咨询师问题列表
 */
public class ConsultantProblemListFragmentActivity extends BaseActivity implements View.OnClickListener{
    /**
     * 已解决问题列表排序  ---的值
     */
    public static final int SOLVED_LIST_SORTTYPE = 2;

    /**
     * 最新问题列表排序   ---的值
     */
    public static final int LASTED_LIST_SORTTYPE = 1;


    /**
     * 未解决问题列表排序   ---的值
     */
    public static final int UNRESOLVED_LIST_SORTTYPE = 3;
    private Bundle bundle;
    private TextView wentiku,titl,tv_lasted,tv_resolved,tv_unresolved;
    private ImageView cursor;//游动光标
    private  int offset = 0;//图片偏移量
    private int bmpWidth;//图片宽度
    private int currentIndex = 0;//当前页编号
    private List<Fragment> lists;
    private ViewPager viewPager;
    /**
     * Any broadcast with the "finishAll" action closes this screen, whatever extras it carries.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_wentiliebiao);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("finishAll");
        // Registered for the activity's whole lifetime and paired with the unregisterReceiver call
        // in onDestroy.
        registerReceiver(broadcastReceiver,intentFilter);
        // Null when the launching intent has no extras; the same reference is then handed to each
        // of the three fragments.
        bundle = getIntent().getExtras();
        // initTextView must run before InitImageView, because it looks up the cursor ImageView
        // that InitImageView then positions.
        initTextView();//初始化控件
        initViewPager();
        InitImageView();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 回退按钮
            case R.id.tv_back:
                finish();
                break;
        }
    }
    /**
     * 初始化控件
     */
    private void initTextView(){
        findViewById(R.id.tv_back).setOnClickListener(this);//返回按钮
        titl=(TextView)findViewById(R.id.tv_titl);
        wentiku=(TextView)findViewById(R.id.wentiku);
        titl.setText("问题列表");
        wentiku.setText("");
        tv_lasted=(TextView)findViewById(R.id.wentiliebiao_last_problem_tv);
        tv_resolved=(TextView)findViewById(R.id.wentiliebiao_resolved_problem_tv);
        tv_unresolved=(TextView)findViewById(R.id.wentiliebiao_unresolved_problem_tv);

        cursor = (ImageView) findViewById(R.id.cursor);

        // Each tab's index is the page position given by the order in which initViewPager adds
        // fragments: 0 latest, 1 resolved, 2 unresolved.
        tv_lasted.setOnClickListener(new TextViewOnListener(0));
        tv_resolved.setOnClickListener(new TextViewOnListener(1));
        tv_unresolved.setOnClickListener(new TextViewOnListener(2));

    }

    /**
     * 初始化viewPager
     */
    private void initViewPager() {

        viewPager = (ViewPager) findViewById(R.id.vPager);

        lists = new ArrayList<>();

        // The order of the adds fixes the page positions, which must match the tab indexes and the
        // cursor slots used in onPageSelected.
        ProblemLastedFragment lasted_Fragment = new ProblemLastedFragment();
        lasted_Fragment.setArguments(bundle);
        lists.add(lasted_Fragment);

        ProblemResolvedFragment solved_Fragment = new ProblemResolvedFragment();
        solved_Fragment.setArguments(bundle);
        lists.add(solved_Fragment);

        ProblemUnresolvedFragment unresolved_Fragment = new ProblemUnresolvedFragment();
        unresolved_Fragment.setArguments(bundle);
        lists.add(unresolved_Fragment);

        FragmentManager fm = this.getSupportFragmentManager();

        //给viewPager设置适配器
        viewPager.setAdapter(new MyViewPagerAdapter(fm,lists));

        //设置当前条目
        viewPager.setCurrentItem(0);

        // The listener is attached after setCurrentItem(0), so that initial call never reaches
        // onPageSelected and the cursor stays where InitImageView put it.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

    }

    /**
     * 初始化动画
     */
    private void InitImageView() {
        bmpWidth = BitmapFactory.decodeResource(getResources(),
                R.drawable.a).getWidth();// 获取图片宽度

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the cursor image in the first third of the screen; for example, a 1080 px screen
        // and a 60 px image give (360 - 60) / 2 = 150.
        offset = (screenW / 3 - bmpWidth) / 2;

        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置

    }

    /**
     * 解绑广播接收器
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
    /**
     * 表头按钮监听器
     */
    private class TextViewOnListener implements View.OnClickListener{

        /**
         * The pager position this tab selects.
         */
        private int index = 0;

        public TextViewOnListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);

        }
    }
    /**
     * 适配器    ---用来管理Fragment
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Holds the prebuilt fragments; getItem returns them by position instead of creating new
         * ones.
         */
        private List<Fragment> list;

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyViewPagerAdapter(FragmentManager fm , List<Fragment> lists) {
            super(fm);
            list = lists;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();  //返回Fragment个数
        }

        @Override
        public int getItemPosition(Object object) {
            // The default PagerAdapter result is POSITION_UNCHANGED, so existing pages are kept
            // when the data set is reported as changed.
            return super.getItemPosition(object);
        }


    }

    /**viewpager 切换页面监听   ---用来管理：
     * 游动光标的位置
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        /**
         * Both distances are recomputed on every selection from offset and bmpWidth.
         */
        int firstPosition;// 页卡1 -> 页卡2 偏移量
        int secondPosition;// 页卡1 -> 页卡3 偏移量

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Two offsets plus one image width equal one third of the screen (up to integer
            // rounding); with offset 150 and width 60 this is 360, and secondPosition is 720.
            firstPosition = offset * 2 + bmpWidth;
            secondPosition = firstPosition * 2;

            Animation animation = null;
            // currentIndex still holds the previous page here, so each case picks the translation
            // from the old slot's x to the new slot's x.
            switch (position) {
                case 0:
                    if (currentIndex == 1) {
                        animation = new TranslateAnimation(firstPosition, 0, 0, 0);
                    } else if (currentIndex == 2) {
                        animation = new TranslateAnimation(secondPosition, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (currentIndex == 0) {
                        animation = new TranslateAnimation(0, firstPosition, 0, 0);
                    } else if (currentIndex == 2) {
                        animation = new TranslateAnimation(secondPosition, firstPosition, 0, 0);
                    }
                    break;
                case 2:
                    if (currentIndex == 0) {
                        animation = new TranslateAnimation(0,secondPosition, 0, 0);
                    } else if (currentIndex == 1) {
                        animation = new TranslateAnimation(firstPosition, secondPosition, 0, 0);
                    }
                    break;
            }
            // Must be updated so the next selection starts its animation from this slot.
            currentIndex = position;//更新当前页编号

            // TranslateAnimation does not move the view itself, so without fillAfter the cursor
            // would jump back to its starting slot.
            animation.setFillAfter(true);// 动画终止时停留在最后一帧~~不然会回到没有执行前的状态
            animation.setDuration(300);// 动画持续时间0.3秒
            cursor.startAnimation(animation);// 是用ImageView来显示动画的
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
