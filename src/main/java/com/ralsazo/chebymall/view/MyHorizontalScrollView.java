/*
 * A horizontal scroll view that fills a single horizontal LinearLayout with every view its adapter
 * produces. On first use initDatas finds or creates that row container. Every call then rebuilds
 * the row's contents.
 */
package com.ralsazo.chebymall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ralsazo.chebymall.adapter.HorizontalScrollViewAdapter;

/**
 * 横向图片列表，条目由 HorizontalScrollViewAdapter 提供
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
    private LinearLayout mContainer;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 用适配器的全部条目替换当前内容 */
    public void initDatas(HorizontalScrollViewAdapter adapter) {
        if (mContainer == null) {
            // A LinearLayout declared as the first child is reused; otherwise the view adds its
            // own, since a HorizontalScrollView hosts only one direct child.
            if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
                mContainer = (LinearLayout) getChildAt(0);
            } else {
                mContainer = new LinearLayout(getContext());
                mContainer.setOrientation(LinearLayout.HORIZONTAL);
                addView(mContainer);
            }
        }
        mContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Views are not recycled: convertView is null, so the adapter builds each item fresh
            // on every call.
            mContainer.addView(adapter.getView(i, null, mContainer));
        }
        // Scrolling back to the start keeps new content from being shown at the old scroll offset.
        scrollTo(0, 0);
    }
}
