/*
 * A Switch that remembers its listener, so setCheckedNoEvent can detach it, change the state and
 * attach it again. This lets code set the state without the change callback firing.
 */
package com.ralsazo.chebymall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关；setCheckedNoEvent 改变状态而不通知监听
 */
public class SwitchButton extends Switch {
    /**
     * Kept here so setCheckedNoEvent has a listener to restore.
     */
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedNoEvent(boolean checked) {
        // Calls super rather than the override, so mListener is not overwritten with null.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(mListener);
    }
}
