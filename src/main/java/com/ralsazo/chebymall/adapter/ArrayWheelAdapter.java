/*
 * Serves picker-wheel items by copying each JSONArray element's "name" string into a list when
 * constructed, so later changes to the array are not seen.
 */
package com.ralsazo.chebymall.adapter;

import com.bigkoo.pickerview.adapter.WheelAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

// 适用于pickerview中设置数据时取值
public class ArrayWheelAdapter<T> implements WheelAdapter {

    public static final int DEFAULT_LENGTH = 4;

    private ArrayList items = new ArrayList();
    private int length;

    public ArrayWheelAdapter(JSONArray items, int length) {
        this.length = length;
        for(int i=0; i<items.length(); i++) {
            this.items.add(items.optJSONObject(i).optString("name"));
        }
    }

    public ArrayWheelAdapter(JSONArray items) {
        this(items, DEFAULT_LENGTH);
    }

    @Override
    public Object getItem(int index) {
        // An out-of-range index returns an empty string instead of throwing; with three items,
        // index -1 or 3 both give "".
        return (index >= 0 && index < items.size()) ? items.get(index) : "";
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public int indexOf(Object o) {
        return items.indexOf(o);
    }

}
