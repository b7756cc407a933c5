/*
 * Draws a 3×3 grid of dots in a square area and records the order in which a drag passes over
 * them. Touch events hit-test the finger against each dot's circle, append newly reached dots to
 * the ordered pattern list and mark them in the drawn grid. onDraw renders that state as lines and
 * filled dots. Jumping over an unvisited middle dot adds that dot first. The listener hears when a
 * drag starts, when the pattern is cleared, each time a dot is added, and the final list on lift,
 * and every list handed out is a copy.
 */
package com.ralsazo.chebymall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码：3×3 的点阵，按住连线，松手时回调所连的点（按连线顺序）
 */
public class ShapeLocker extends View {

    /** 点阵中的一个点，行、列均为 0-2 */
    public static class Cell {
        private final int row;
        private final int column;

        /**
         * Package-private; the view builds one instance per grid position in its constructor and
         * reuses them in every pattern.
         */
        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * One shared Cell per position; pattern holds references to these same objects.
     */
    private final Cell[][] cells = new Cell[3][3];
    /**
     * drawn[row][col] becomes true once that dot joins the pattern. It stops a dot being added
     * twice and picks the dot's color in onDraw.
     */
    private final boolean[][] drawn = new boolean[3][3];
    /**
     * Capacity 9 is the most a pattern can hold, since each dot appears at most once.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * True from the first dot reached until lift or cancel. While it is true, onDraw also draws a
     * trailing line from the last dot to the finger.
     */
    private boolean inProgress = false;
    /**
     * Latest finger position, used as the end of the trailing line.
     */
    private float touchX = -1, touchY = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = Color.WHITE;
    private int correctColor = Color.parseColor("#2196F3");
    private int wrongColor = Color.RED;

    public ShapeLocker(Context context) {
        this(context, null);
    }

    public ShapeLocker(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                cells[i][j] = new Cell(i, j);
            }
        }
    }

    /** 浅色背景下的配色 */
    public void loadLightTheme() {
        normalColor = Color.parseColor("#BDBDBD");
        correctColor = Color.parseColor("#2196F3");
        wrongColor = Color.RED;
        invalidate();
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /**
     * Also resets the mode to Correct, so the wrong color does not carry into the next attempt.
     * This method does not notify the listener.
     */
    public void clearPattern() {
        pattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                drawn[i][j] = false;
            }
        }
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // With no height limit the view is as tall as it is wide; otherwise it takes the smaller
        // side, so it stays square.
        int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    private float cellSize() {
        // Each dot owns a square one third of the shorter side.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        // The grid is centered by adding half the leftover width before the column offset.
        // Example: with width 330 and height 300, cellSize is 100 and the leftover is 30, so
        // column 1's center is 15+100+50=165.
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * column + cellSize() / 2;
    }

    private float centerY(int row) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * row + cellSize() / 2;
    }

    /** 手指落在某点的感应范围内时返回该点 */
    private Cell hitCell(float x, float y) {
        // A touch counts only within 35% of a cell's size from a dot's center, so passing between
        // dots adds nothing.
        float hitRadius = cellSize() * 0.35f;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float dx = x - centerX(j), dy = y - centerY(i);
                if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                    return cells[i][j];
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            // 跨过中间未连的点时把它一并连上，如 0 → 2 经过 1
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row, dc = cell.column - last.column;
            // Each step must be 0 or ±2, which is a jump of two rows and/or two columns straight
            // through the middle dot. Example: from (0,0) to (2,2), dr=dc=2, so (1,1) is added
            // first.
            if ((Math.abs(dr) == 2 || dr == 0) && (Math.abs(dc) == 2 || dc == 0)) {
                int mr = last.row + dr / 2, mc = last.column + dc / 2;
                // A middle dot already in the pattern is passed over and not added again.
                if (!drawn[mr][mc]) {
                    appendCell(cells[mr][mc]);
                }
            }
        }
        appendCell(cell);
    }

    private void appendCell(Cell cell) {
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            // The listener gets a copy, so it can keep or change the list without touching the
            // view's pattern.
            listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts from an empty pattern. onPatternCleared fires before the
                // hit test, even when the touch misses every dot.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                Cell first = hitCell(x, y);
                // A touch that misses every dot still tracks the finger; the first dot a later
                // move reaches starts the pattern in handleMove.
                if (first != null) {
                    inProgress = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                    addCell(first);
                }
                touchX = x;
                touchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Historical points batched into one move event are checked as well, so a fast
                // swipe does not skip dots between samples.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The lift point can still add a final dot. onPatternDetected fires only if at
                // least one dot was reached. The drawn pattern stays visible until clearPattern or
                // the next touch.
                handleMove(x, y);
                inProgress = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the pattern without reporting a detected one.
                inProgress = false;
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
        }
        return false;
    }

    private void handleMove(float x, float y) {
        touchX = x;
        touchY = y;
        Cell cell = hitCell(x, y);
        // Dots already drawn are ignored, so a dot can be entered only once.
        if (cell != null && !drawn[cell.row][cell.column]) {
            if (!inProgress) {
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
            }
            addCell(cell);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = cellSize() * 0.3f;
        // The path and the visited dots share one color: wrongColor in Wrong mode, otherwise
        // correctColor.
        int pathColor = displayMode == DisplayMode.Wrong ? wrongColor : correctColor;
        // 连线
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(cellSize() * 0.06f);
        paint.setColor(pathColor);
        // Segments join consecutive pattern dots in the order they were added.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
        // 圆点
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // The style is reset on each pass because a visited dot switches the paint to FILL
                // for its inner dot.
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(drawn[i][j] ? pathColor : normalColor);
                canvas.drawCircle(centerX(j), centerY(i), radius, paint);
                if (drawn[i][j]) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX(j), centerY(i), radius * 0.35f, paint);
                }
            }
        }
    }
}
