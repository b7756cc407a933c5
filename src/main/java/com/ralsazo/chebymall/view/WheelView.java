/*
 * Draws a vertical list of strings, with the selected item centred between two divider lines, and
 * lets the user drag to change it. Touch moves build a pixel offset. Each half row of drag moves
 * selected by one and takes a full row off the offset, so the offset stays within about half a row
 * except at the list ends. On release the offset returns to 0 and onSelected reports the position,
 * which setItems also does; subclasses override onSelected to react.
 */
package com.ralsazo.chebymall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：中间一行为选中项，上下拖动切换，松手对齐到最近一项
 */
public class WheelView extends View {
    private List<String> items = new ArrayList<String>();
    private int selected = 0;
    /**
     * Positive when dragged down; reset to 0 on release and in setItems.
     */
    private float offset = 0;// 拖动中的偏移
    private float lastY;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height, 40dp converted to pixels in the constructor; it is also the drag step per item.
     */
    private float itemHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItems(List<String> items, int selected) {
        // The given list is stored, not copied, so later changes to it appear at the next draw.
        this.items = items == null ? new ArrayList<String>() : items;
        // Clamps selected into range. For an empty list, size()-1 is -1, so min gives -1 and max
        // raises it to 0, and onSelected still reports 0.
        this.selected = Math.max(0, Math.min(selected, this.items.size() - 1));
        offset = 0;
        onSelected(this.selected);
        invalidate();
    }

    public int getSelectedPosition() {
        return selected;
    }

    /** 选中项改变时调用 */
    protected void onSelected(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of height, but resolveSize gives way to an exact parent size or to a
        // smaller at-most limit.
        int h = resolveSize((int) (itemHeight * 5), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        for (int i = 0; i < items.size(); i++) {
            // Row i sits (i - selected) rows from the centre, shifted by the drag offset; with
            // itemHeight 120, selected 3 and offset 30, row 4 is drawn at centerY + 150.
            float y = centerY + (i - selected) * itemHeight + offset;
            // Rows lying more than one row beyond the top or bottom edge are not drawn.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            paint.setColor(i == selected ? Color.BLACK : Color.GRAY);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting the mean of ascent (negative) and descent centres the glyphs vertically
            // on y.
            canvas.drawText(items.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops parents such as scroll views from taking over the drag in the middle of
                // the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // 拖过半行即换到相邻项
                while (offset > itemHeight / 2 && selected > 0) {
                    // With itemHeight 100, an offset of 130 is above 50, so selected drops by one
                    // and the offset becomes 30; at index 0 the loop stops and the offset keeps
                    // growing until release.
                    offset -= itemHeight;
                    selected--;
                }
                // Mirror of the loop above for upward drags, stopping at the last item.
                while (offset < -itemHeight / 2 && selected < items.size() - 1) {
                    offset += itemHeight;
                    selected++;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // There is no snap animation: the offset is dropped, so the selected row jumps
                // straight to the centre.
                offset = 0;
                onSelected(selected);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
