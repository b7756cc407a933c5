/*
 * Swaps indicator dots for a ViewPager: on each page selection the previous page's dot is set to
 * graypoint and the new page's dot to redpoint. setLinearLayout must be called before any page
 * change, and the container needs one ImageView child per page.
 */
package com.ralsazo.chebymall.listener;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsazo.chebymall.R;

public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    private LinearLayout linearLayout;//图片盒子
    /**
     * Starts at 0, so page 0's dot is the first one turned gray.
     */
    private int prePosition = 0;

    public void setLinearLayout(LinearLayout linearLayout ) {
        this.linearLayout = linearLayout;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

	@Override
    public void onPageSelected(int currentPosition) {
        ((ImageView) linearLayout.getChildAt(prePosition)).setImageResource(R.drawable.graypoint);
        ((ImageView) linearLayout.getChildAt(currentPosition)).setImageResource(R.drawable.redpoint);
        prePosition = currentPosition;
    }

}
