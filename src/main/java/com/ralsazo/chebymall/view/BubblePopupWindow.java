/*
 * Pops a wrap-sized, focusable popup beside an anchor view and closes it when the user touches
 * outside it. setBubbleView must be called before show, because show measures that content view to
 * learn its size. It then places the popup in screen coordinates worked out from the anchor's
 * on-screen position.
 */
package com.ralsazo.chebymall.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 气泡菜单：点外部关闭，依 gravity 显示在锚点的上/下/左/右
 */
public class BubblePopupWindow extends PopupWindow {
    private Context context;

    public BubblePopupWindow(Context context) {
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The platform PopupWindow needs a background drawable set for outside touches to dismiss
        // it; a transparent one adds no visible frame.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setBubbleView(View view) {
        setContentView(view);
    }

    /** 在 parent 的 gravity 一侧显示，如 Gravity.BOTTOM 为其下方右对齐 */
    public void show(View parent, int gravity) {
        View content = getContentView();
        // UNSPECIFIED lets the content report its natural size, which gives the w and h used for
        // the offsets below.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        switch (gravity) {
            case Gravity.TOP:
                // Right edges are aligned and the popup's bottom sits on the anchor's top.
                // Example: an anchor at (100, 500) with width 200 and a 120×80 popup puts the
                // popup at (180, 420).
                showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() - w, location[1] - h);
                break;
            case Gravity.LEFT:
                showAtLocation(parent, Gravity.NO_GRAVITY, location[0] - w, location[1]);
                break;
            case Gravity.RIGHT:
                showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth(), location[1]);
                break;
            default:
                // Any gravity other than TOP, LEFT or RIGHT lands here, including BOTTOM: the
                // popup is right-aligned just below the anchor.
                showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() - w,
                        location[1] + parent.getHeight());
                break;
        }
    }
}
