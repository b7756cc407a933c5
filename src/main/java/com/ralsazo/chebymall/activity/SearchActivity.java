/*
 * Search entry screen with a keyword box, hot-search buttons built from a string array, and a list
 * of recent searches. The editor action, a hot-search tap and a history tap all lead to
 * toSearchResult, which picks the result screen from the type label the popup sets. History is
 * loaded in onCreate from the "listKeyword" preferences as one comma-joined string, and kept in
 * historyRecords with the newest first. onPause writes it back. The adapter shares that same list,
 * so every change to it is followed by notifyDataSetChanged.
 */
package com.ralsazo.chebymall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.ClickUtils;
import com.ralsazo.chebymall.view.FlowRadioGroup;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements TextWatcher {
    private EditText txtSearch;
    private ListView historyRecordsContainer;
    private List<String> historyRecords = new ArrayList<String>();
    private SearchArrayAdapter arrayAdapter;
    private TextView select_type;
    private RelativeLayout search_loading;

    private Drawable clearContentIcon;
    private PopupWindow popupWindow;
    private Intent intent;
    private int currentAreaCode = 110101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search);
        popWindow();
        search_loading = (RelativeLayout) findViewById(R.id.search_loading);
        // An empty click listener still makes the overlay clickable, so while it is visible it
        // takes taps meant for views underneath.
        search_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        clearContentIcon = getResources().getDrawable(R.mipmap.common_clear);
        // setCompoundDrawables uses the drawable's own bounds, so without these the clear icon
        // would have zero size.
        clearContentIcon.setBounds(0, 0, clearContentIcon.getIntrinsicWidth(), clearContentIcon.getIntrinsicHeight());

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(this);
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search runs only when ClickUtils.isFastClick returns false. Returning true
                // consumes the editor action either way.
                if (!ClickUtils.isFastClick()) {
                    String keyWords = txtSearch.getText().toString();
                    saveSearchRecord(keyWords);
                    toSearchResult(keyWords);
                }
                return true;
            }
        });
        txtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // The clear icon sits between width minus totalPaddingRight and width minus
                    // paddingRight, so only a release inside that strip empties the box. Returning
                    // false lets the EditText still handle the touch as usual.
                    boolean isClean = (txtSearch.getCompoundDrawables()[2] != null) &&
                            (motionEvent.getX() > (txtSearch.getWidth() - txtSearch.getTotalPaddingRight())) &&
                            (motionEvent.getX() < (txtSearch.getWidth() - txtSearch.getPaddingRight()));
                    if (isClean) {
                        txtSearch.setText("");
                    }
                }
                return false;
            }
        });

        FlowRadioGroup hotSearchContainer = (FlowRadioGroup) findViewById(R.id.hotSearch);
        String[] hotSearchData = getResources().getStringArray(R.array.hotSearch);
        for (int i = 0; i < hotSearchData.length; i++) {
            RadioButton hotSearchItem =
                    (RadioButton) getLayoutInflater().inflate(R.layout.view_radiobutton, hotSearchContainer, false);
            hotSearchItem.setTextColor(Color.BLACK);
            hotSearchItem.setText(hotSearchData[i]);
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            // 75dp is turned into pixels for the current screen density, so the buttons keep the
            // same physical minimum width on every device.
            final int width = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, dm));
            hotSearchItem.setMinimumWidth(width);
            hotSearchItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickUtils.isFastClick()) {
                        RadioButton hotSearch = (RadioButton) view;
                        hotSearch.setMinimumWidth(width);
                        String keyWords = hotSearch.getText().toString();
                        saveSearchRecord(keyWords);
                        toSearchResult(keyWords);
                    }
                }
            });
            hotSearchContainer.addView(hotSearchItem);
        }

        //历史搜索
        historyRecordsContainer = (ListView) findViewById(R.id.searchHistory);
        SharedPreferences preferences = getSharedPreferences("listKeyword", MODE_PRIVATE);
        String historykeyword = preferences.getString("searchHistoryRecords", "");
        if (!"".equals(historykeyword)) {
            // Entries are split on commas, the same separator onPause joins with, so a saved
            // keyword containing a comma comes back as several entries.
            String[] history = historykeyword.split(",");
            for (String h : history) {
                historyRecords.add(h);
            }
        } else {
            ((TextView) findViewById(R.id.emptyHistory)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.clearSearchHistory)).setVisibility(View.GONE);
        }

        // The adapter wraps historyRecords itself, not a copy, which is why saveSearchRecord only
        // has to notify after changing the list.
        arrayAdapter = new SearchArrayAdapter(this, R.layout.historyadapter, R.id.history_name, historyRecords);
        historyRecordsContainer.setAdapter(arrayAdapter);
        historyRecordsContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (!ClickUtils.isFastClick()) {
                    // Tapping a history entry searches without calling saveSearchRecord, so the
                    // entry keeps its place in the list.
                    String keyWords = parent.getItemAtPosition(position).toString();
                    toSearchResult(keyWords);
                }
            }
        });
    }

    /**
     * Builds the 110×112dp type picker that is anchored under the type label. The background
     * drawable, together with outside-touchable and focusable, lets an outside tap or Back dismiss
     * it.
     */
    public void popWindow() {
        select_type = (TextView) findViewById(R.id.select_type);
        View selectItem = getLayoutInflater().inflate(R.layout.pop_view, null);
        popupWindow = new PopupWindow(selectItem);

        final int height = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 112, this.getResources().getDisplayMetrics()));
        final int width = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, this.getResources().getDisplayMetrics()));
        popupWindow = new PopupWindow(selectItem, width, height);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // The same label toggles the popup: one tap shows it below the label and the next tap
        // closes it.
        select_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(v);
                }
            }
        });
    }

    /**
     * Chooses the result screen from the label text; intent is assigned only in the three cases,
     * so the label is expected to hold one of the texts set by searchProduct, searchStore or
     * searchCar.
     */
    private void toSearchResult(String keyWords) {
        search_loading.setVisibility(View.VISIBLE);
        switch (select_type.getText().toString()) {
            case "宝贝":
                // Pasted product links are cut down to the id. For example, "x?id=C123&a=1"
                // becomes "C123&a=1" (indexOf + 3 keeps the "C") and then "C123" at the "&".
                if (keyWords.indexOf("id=") != -1 && keyWords.indexOf("id=C") != -1) {
                    keyWords = keyWords.substring(keyWords.indexOf("id=C") + 3);
                    if (keyWords.indexOf("&") != -1) {
                        keyWords = keyWords.substring(0, keyWords.indexOf("&"));
                    }
                }
                intent = new Intent(this, SearchShowActivity.class);

                // A first category from the launching intent is passed on unless it is "0".
                if (getIntent().hasExtra("firstcategory") &&
                        !"0".equals(getIntent().getStringExtra("firstcategory"))) {
                    intent.putExtra("firstcategory", getIntent().getStringExtra("firstcategory"));
                }
                break;
            case "汽车":
                intent = new Intent(this, SearchCarShowActivity.class);
                break;
            case "店铺":
                intent = new Intent(this, SearchShopShowActivity.class);
                break;
        }

        intent.putExtra("searchKeyword", keyWords);
        // Clearing the box fires onTextChanged, which also removes the clear icon.
        txtSearch.setText("");
        this.search_loading.setVisibility(View.GONE);
        startActivity(intent);
    }

    /**
     * Empty keywords are ignored. A keyword already in the list is moved to the front instead of
     * being added twice. A new one goes to the front, and at 10 entries index 9 (the oldest) is
     * dropped first, so the list stays at 10.
     */
    private void saveSearchRecord(String keyWords) {
        if (!"".equals(keyWords)) {
            if (historyRecords.size() != 0) {
                if (historyRecords.indexOf(keyWords) == -1) {
                    if (historyRecords.size() >= 10) {
                        historyRecords.remove(9);
                    }
                    historyRecords.add(0, keyWords);
                    arrayAdapter.notifyDataSetChanged();
                } else {
                    historyRecords.remove(historyRecords.indexOf(keyWords));
                    historyRecords.add(0, keyWords);
                    arrayAdapter.notifyDataSetChanged();
                }
            } else {
                // First entry in an empty list: the empty-history label is hidden and the clear
                // button is shown.
                historyRecords.add(0, keyWords);
                ((TextView) findViewById(R.id.emptyHistory)).setVisibility(View.GONE);
                TextView clearSearchHistory = (TextView) findViewById(R.id.clearSearchHistory);
                clearSearchHistory.setVisibility(View.VISIBLE);
                arrayAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Clears both the in-memory list and the whole "listKeyword" preferences file. This matters
     * because onPause writes nothing when the list is empty and would leave the old string in
     * place.
     */
    public void onClickClearHistory(View view) {
        historyRecords.clear();
        arrayAdapter.notifyDataSetChanged();
        //清除偏好设置
        SharedPreferences preferences = getSharedPreferences("listKeyword", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
        TextView emptyHistory = (TextView) findViewById(R.id.emptyHistory);
        emptyHistory.setVisibility(View.VISIBLE);
        TextView clearSearchHistory = (TextView) findViewById(R.id.clearSearchHistory);
        clearSearchHistory.setVisibility(View.GONE);
    }

    public class SearchArrayAdapter extends ArrayAdapter<String> {
        private int resource;

        public SearchArrayAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
            super(context, resource, textViewResourceId, objects);
            this.resource = resource;
        }

        /**
         * Each row is inflated fresh from resource, and its history_name view is filled with the
         * keyword at that position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String history = getItem(position);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(resource, null);
            TextView historyname = (TextView) view.findViewById(R.id.history_name);
            historyname.setText(history);
            return view;
        }
    }

    /**
     * Joins the entries with commas and drops the trailing one; ["a","b"] builds "a,b," and stores
     * "a,b". An empty list leaves the stored value untouched.
     */
    @Override
    protected void onPause() {
        String searchHistory = "";
        for (int i = 0; i < historyRecords.size(); i++) {
            searchHistory += historyRecords.get(i) + ",";
        }
        if (!"".equals(searchHistory)) {
            SharedPreferences preferences = getSharedPreferences("listKeyword", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("searchHistoryRecords", searchHistory.substring(0, searchHistory.length() - 1));
            editor.apply();
        }

        super.onPause();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The clear icon is shown only while the box has text, which is also what the touch check
        // at the right edge looks for.
        if (charSequence.length() > 0) {
            txtSearch.setCompoundDrawables(null, null, clearContentIcon, null);
        } else {
            txtSearch.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {


    }

    public void onClickCancle(View view) {
        finish();
    }


    /**
     * These three handlers set the label text that the switch in toSearchResult matches, then
     * close the picker.
     */
    public void searchProduct(View v) {
        select_type.setText("宝贝");
        popupWindow.dismiss();
    }

    public void searchStore(View v) {
        select_type.setText("店铺");
        popupWindow.dismiss();
}
    public void searchCar(View v) {
        select_type.setText("汽车");
        popupWindow.dismiss();
    }
}
