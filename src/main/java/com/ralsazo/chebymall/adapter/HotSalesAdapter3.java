/*
 * Binds a list of product JSON objects to rows of the view_hot_sales2 layout. getView inflates a
 * row once and caches its child views in a ViewHolder stored as the row's tag. On every call, for
 * new and recycled rows alike, it rewrites each field from the object at that position, so no
 * value from an earlier row is left behind. The picture is loaded through the Universal Image
 * Loader singleton with the shared VolleyUtil options, and the price is split across two text
 * views for its whole and fractional parts.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class HotSalesAdapter3 extends BaseAdapter {
    /**
     * Held by reference, not copied; getCount and getView read it on every call.
     */
    private List<JSONObject> list;
    private Context context;

    public HotSalesAdapter3(Context context, List<JSONObject> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_hot_sales2, null);
            viewHolder = new ViewHolder();
            viewHolder.sale_storeName = (TextView) convertView.findViewById(R.id.sale_storeName);
            viewHolder.sale_desc = (TextView) convertView.findViewById(R.id.sale_desc);
            viewHolder.sale_adapter = (TextView) convertView.findViewById(R.id.sale_adapter);
            viewHolder.sale_price_big = (TextView) convertView.findViewById(R.id.sale_price_big);
            viewHolder.sale_price_small = (TextView) convertView.findViewById(R.id.sale_price_small);
            viewHolder.sale_volume = (TextView) convertView.findViewById(R.id.sale_volume);
            viewHolder.store_logo = (ImageView) convertView.findViewById(R.id.store_logo);
            viewHolder.sale_img = (ImageView) convertView.findViewById(R.id.sale_img);
            viewHolder.sale_inventoryAmount = (TextView) convertView.findViewById(R.id.sale_inventoryAmount);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject itemData = list.get(position);

        ImageLoader.getInstance().displayImage(itemData.optString("colorImage"), viewHolder.sale_img, VolleyUtil.options);
        viewHolder.sale_storeName.setText(itemData.optString("storeName"));
        // A storeType of "0" selects the ziying logo. Any other value selects disanfang, including
        // a missing key, for which optString gives "".
        if (itemData.optString("storeType").equals("0")) {
            viewHolder.store_logo.setImageResource(R.drawable.ziying);
        } else {
            viewHolder.store_logo.setImageResource(R.drawable.disanfang);
        }
        viewHolder.sale_desc.setText(itemData.optString("title"));
        // The adapter-car label is filled only when adapterCar is non-empty, and cleared otherwise.
        if (!TextUtils.isEmpty(itemData.optString("adapterCar"))) {
            viewHolder.sale_adapter.setText("适配车型:" + itemData.optString("adapterCar"));
        } else {
            viewHolder.sale_adapter.setText("");
        }
        // Only the first two dot-separated pieces are used. For a formatted "128.50", the big view
        // shows "128." and the small one shows "50". The string must contain a dot for index 1 to
        // exist.
        String price = StringUtil.formateDouble(itemData.optString("price"));
        viewHolder.sale_price_big.setText(price.split("\\.")[0] + ".");
        viewHolder.sale_price_small.setText(price.split("\\.")[1]);
        // A missing or empty salesVolume shows a count of 0 instead of a bare label.
        viewHolder.sale_volume.setText(TextUtils.isEmpty(itemData.optString("salesVolume")) ? "销量:0" : "销量:"
                + itemData.optString("salesVolume"));
        // inventoryAmount is shown as is; when the key is missing, optString yields "" and only
        // the label appears.
        viewHolder.sale_inventoryAmount.setText("库存:" + itemData.optString("inventoryAmount"));
        return convertView;
    }

    /**
     * Caches one row's child views; it is created once per inflated row and reached through the
     * row's tag.
     */
    class ViewHolder {
        TextView sale_storeName;
        TextView sale_desc;
        TextView sale_adapter;
        TextView sale_price_big;
        TextView sale_price_small;
        TextView sale_volume;
        ImageView store_logo;
        ImageView sale_img;
        ImageView rent_tag;
        TextView sale_inventoryAmount;

    }
}
