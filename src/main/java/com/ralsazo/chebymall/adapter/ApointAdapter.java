/*
 * Binds a list of appointment JSON objects to list rows, showing each entry's product name, price,
 * notify status and picture. A tap on a row opens DetailPageActivity with the entry's productId. A
 * long press passes productId, warehouseCode and position to the owning CustomerAppointment's
 * deleteMyApoint. Row views are recycled through a Zujian holder kept in the view tag.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.CustomerAppointment;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * 预约出参的适配器
 */
public class ApointAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The caller's list is kept as given, not copied, so getCount and getView always read its
     * current contents.
     */
    private List<JSONObject> list;
    private CustomerAppointment activity;

    public ApointAdapter(Context context, List<JSONObject> list, CustomerAppointment activity) {
        this.context = context;
        this.list = list;
        this.activity = activity;
        layoutInflater = LayoutInflater.from(context);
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
        // The id is simply the position, so ids are not stable when entries are removed or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Both listeners below capture this item and this position each time the row is bound.
        final JSONObject childItems  = list.get(position);
        Zujian zujian = null;
        // Child views are looked up only when a new row view is inflated; text, image and both
        // listeners are set on every call.
        if (convertView == null) {
            zujian = new Zujian();
            convertView = layoutInflater.inflate(R.layout.appointment_cell, null);
            zujian.titlename = (TextView) convertView.findViewById(R.id.appointment_title);
            zujian.price = (TextView) convertView.findViewById(R.id.appointment_price);
            zujian.status = (TextView) convertView.findViewById(R.id.appointment_status);
            // Captured once per inflated row, before any green is applied, so a recycled row can
            // later be put back to the layout's own status colours.
            zujian.defaultStatusColors = zujian.status.getTextColors();
            zujian.appoint_show_pic = (ImageView) convertView.findViewById(R.id.appointment_icon);
            convertView.setTag(zujian);
        } else {
            zujian = (Zujian) convertView.getTag();
        }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailPageActivity.class);
                    intent.putExtra("childItemId", childItems.optString("productId"));
                    context.startActivity(intent);
                }
            });
            zujian.titlename.setText(childItems.optString("productName"));

            // The price is shown as stored after the ¥ sign; a missing key gives just "¥", since
            // optString falls back to an empty string.
            zujian.price.setText("¥" + childItems.optString("price"));

            zujian.status.setText(childItems.optString("notifyStatus"));
            // Only the exact status "已通知" turns green. Every other status, empty included, gets
            // the saved default colours back, because a recycled row may still be green from an
            // earlier entry.
            if ("已通知".equals(childItems.optString("notifyStatus"))) {
                zujian.status.setTextColor(Color.parseColor("#34c242"));
            } else {
                zujian.status.setTextColor(zujian.defaultStatusColors);
            }

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is the one bound at this call. Returning true consumes the long
                    // press, so the row's click listener does not also fire.
                    activity.deleteMyApoint(v, childItems.optString("productId"), childItems.optString("warehouseCode"), position);
                    return true;
                }
            });
            ImageLoader.getInstance().displayImage(childItems.optString("imgPath"), zujian.appoint_show_pic, VolleyUtil.options);
        return convertView;
    }

    /**
     * Holds the looked-up child views of one row, plus the status view's original colours.
     */
    public final class Zujian {
        public TextView titlename;
        public TextView price;
        public TextView status;
        public ImageView appoint_show_pic;
        public ColorStateList defaultStatusColors;
    }
}
