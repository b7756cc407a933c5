/*
 * Shows a bottom PopupWindow with one WheelView per level, filled from JSON arrays of objects and
 * displaying each object's name. With linkage on, each level lists only the entries whose parentId
 * equals the code of the item selected one level up. Changing a wheel refills the level below
 * through onSelected, and that refill cascades down; without linkage each level shows its whole
 * array. shownOptions mirrors the rows of each wheel, so confirm can map wheel positions back to
 * JSON objects for the listener.
 */
package com.ralsazo.chebymall.optionpicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.view.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的多级联动选择（省、市、区、街道）：每级一个滚轮，联动时下一级只列 parentId 等于上一级 code 的项，
 * 显示 name；点“确定”回调各级所选项
 */
public class OptionsPickerView<T> {
    private Context context;
    private int levels;
    private PopupWindow popupWindow;
    private TextView tvTitle;
    private WheelView[] wheels;
    /**
     * Always four slots indexed by level; the fourth is null when the three-array setPicker is
     * used.
     */
    private JSONArray[] allOptions;// 每级的全部数据
    /**
     * One list per level, created in the constructor; entry i corresponds to wheel row i.
     */
    private List<List<JSONObject>> shownOptions = new ArrayList<List<JSONObject>>();// 每级当前显示的数据
    private boolean linkage;
    private OnOptionsSelectListener optionsSelectListener;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(JSONObject option1, JSONObject option2, JSONObject option3, JSONObject option4);
    }

    /** @param levels 级数，3 或 4 */
    public OptionsPickerView(Context context, int levels) {
        this.context = context;
        this.levels = levels;
        View contentView = LayoutInflater.from(context).inflate(R.layout.pickerview_options, null);
        tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        LinearLayout optionsPicker = (LinearLayout) contentView.findViewById(R.id.optionspicker);
        wheels = new WheelView[levels];
        for (int i = 0; i < levels; i++) {
            final int level = i;
            shownOptions.add(new ArrayList<JSONObject>());
            // The anonymous subclass hooks selection, so each wheel refreshes only the level just
            // below it, which then cascades further down.
            wheels[i] = new WheelView(context) {
                @Override
                protected void onSelected(int position) {
                    if (linkage && level + 1 < OptionsPickerView.this.levels) {
                        refreshLevel(level + 1, 0);
                    }
                }
            };
            optionsPicker.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        contentView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (optionsSelectListener != null) {
                    // Always four slots to match the listener signature; levels beyond the
                    // configured count stay null.
                    JSONObject[] selected = new JSONObject[4];
                    for (int i = 0; i < OptionsPickerView.this.levels; i++) {
                        List<JSONObject> items = shownOptions.get(i);
                        int position = wheels[i].getSelectedPosition();
                        // A level with no rows yields an empty JSONObject rather than null.
                        selected[i] = position < items.size() ? items.get(position) : new JSONObject();
                    }
                    optionsSelectListener.onOptionsSelect(selected[0], selected[1], selected[2], selected[3]);
                }
            }
        });
        // A focusable popup with a background drawable, so touches outside it close it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
    }

    public void setPicker(JSONArray options1, JSONArray options2, JSONArray options3, boolean linkage) {
        setPicker(options1, options2, options3, null, linkage);
    }

    /** linkage 为 true 时按 parentId 联动 */
    public void setPicker(JSONArray options1, JSONArray options2, JSONArray options3, JSONArray options4, boolean linkage) {
        this.linkage = linkage;
        allOptions = new JSONArray[]{options1, options2, options3, options4};
        refreshLevel(0, 0);
    }

    /** 填充第 level 级并选中 position；联动时依次刷新其下各级 */
    private void refreshLevel(int level, int position) {
        List<JSONObject> items = shownOptions.get(level);
        items.clear();
        JSONArray all = allOptions[level];
        String parentCode = null;
        // The parent is the row currently selected on the wheel above; if that level has no rows,
        // parentCode is non-null, so filtering still runs.
        if (linkage && level > 0) {
            List<JSONObject> parents = shownOptions.get(level - 1);
            int p = wheels[level - 1].getSelectedPosition();
            parentCode = p < parents.size() ? parents.get(p).optString("code") : "";
        }
        List<String> names = new ArrayList<String>();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject item = all.optJSONObject(i);
            // parentCode stays null at level 0 and when linkage is off, so those levels take every
            // item; for example, a parent code of A01 keeps only the items whose parentId is A01.
            if (parentCode == null || parentCode.equals(item.optString("parentId"))) {
                items.add(item);
                names.add(item.optString("name"));
            }
        }
        wheels[level].setItems(names, position);// 联动时经 onSelected 刷新下一级
        // Without linkage, recursion does the cascade directly, and each lower level starts at row
        // 0.
        if (!linkage && level + 1 < levels) {
            refreshLevel(level + 1, 0);
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /** 各级是否循环滚动（滚轮不循环） */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3, boolean cyclic4) {
    }

    /** 第一级初始选中项 */
    public void setSelectOptions(int option1) {
        // Refills level 0 at the given row and every lower level from row 0; setPicker must have
        // run first, because this reads allOptions.
        refreshLevel(0, option1);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.optionsSelectListener = listener;
    }

    public void show() {
        // context must be an Activity; the popup is anchored at the bottom of its decor view.
        View parent = ((Activity) context).getWindow().getDecorView();
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
