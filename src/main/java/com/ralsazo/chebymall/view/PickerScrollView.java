/*
 * A WheelView whose entries are express records. setData shows their names, and onSelected maps
 * the chosen wheel position back to the matching record for the listener.
 */
package com.ralsazo.chebymall.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ralsazo.chebymall.model.Express;

import java.util.ArrayList;
import java.util.List;

/**
 * 快递公司选择滚轮
 */
public class PickerScrollView extends WheelView {
    private List<Express> mDataList = new ArrayList<Express>();
    /**
     * Holds the position last reported through onSelected. It starts at 0 and setData does not
     * change it.
     */
    public int mCurrentSelected;// 当前选中项
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(Express express);
    }

    public PickerScrollView(Context context) {
        super(context);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<Express> datas) {
        // Null becomes an empty list. The given list is stored by reference, so later changes to
        // it affect the lookups in onSelected.
        mDataList = datas == null ? new ArrayList<Express>() : datas;
        List<String> names = new ArrayList<String>();
        for (Express express : mDataList) {
            names.add(express.getExpressName());
        }
        setItems(names, 0);
    }

    @Override
    protected void onSelected(int position) {
        mCurrentSelected = position;
        // Positions outside the list, including any position while the data is empty, are dropped
        // rather than passed to the listener.
        if (mSelectListener != null && position >= 0 && position < mDataList.size()) {
            mSelectListener.onSelect(mDataList.get(position));
        }
    }
}
