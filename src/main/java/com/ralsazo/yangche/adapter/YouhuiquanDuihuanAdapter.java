/*
 * Binds a list of Coupon objects to rows inflated from list_youhuiquan. Inflated rows are reused
 * through a ViewHolder stored as the row's tag. The coupon's series type picks how each row is
 * drawn: a currency flag with the raw value, a discount flag with the value divided by ten, or a
 * deduction flag with a minimum-spend line built from the use limit.
 */
package com.ralsazo.yangche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.coupon.coupon.Coupon;
import com.ralsazo.yangche.R;

import java.util.List;

/**
 * 优惠券列表
 *
 */

public class YouhuiquanDuihuanAdapter extends BaseAdapter {

    /**
     * Backing data held by reference. getCount, getItem and getView index into it directly, so a
     * null list fails on the first call.
     */
    private List<Coupon> list;
    private Context context;

    public YouhuiquanDuihuanAdapter(List<Coupon> list, Context context) {
        this.list = list;
        this.context = context;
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
        // The row position doubles as the id, so an id follows the position, not the coupon, when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Coupon c = list.get(position);

        String type = c.getType();
        final int series_type = c.getSeries_type();
        // Only a freshly inflated row gets a new holder. A recycled convertView already carries
        // one as its tag from an earlier call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_youhuiquan, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tv_jiazhi = (TextView) convertView.findViewById(R.id.tv_jiazhi);
            viewHolder.tv_youhuileiixng = (TextView) convertView.findViewById(R.id.tv_youhuileiixng);
            viewHolder.tv_miaoshu = (TextView) convertView.findViewById(R.id.tv_miaoshu);
            viewHolder.tv_duihuan = (TextView) convertView.findViewById(R.id.tv_duihuan);
            viewHolder.tv_flag = (TextView) convertView.findViewById(R.id.tv_flag);
            convertView.setTag(viewHolder);
        }
        // Every branch below overwrites tv_flag, tv_jiazhi and tv_miaoshu. This matters because a
        // recycled row still shows the previous coupon's text.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // 0: 金额券, 1: 折扣券, 其他: 满减券
        if (series_type == 0) {
            viewHolder.tv_flag.setText("¥");
            viewHolder.tv_jiazhi.setText(c.getValue()+"");
            viewHolder.tv_miaoshu.setText("· "+c.getType());
        } else if (series_type == 1) {
            viewHolder.tv_flag.setText("折");
            // The value is read as tenths, so a value of 85 is shown as 8.5.
            viewHolder.tv_jiazhi.setText((c.getValue() / 10.0) + "");
            viewHolder.tv_miaoshu.setText("· "+c.getType());
        } else {
            viewHolder.tv_flag.setText("减");
            viewHolder.tv_jiazhi.setText(c.getValue()+"");
            // A use limit of "0" means there is no minimum spend. getUseLimit must not return null
            // here, since equals is called on it.
            if(c.getUseLimit().equals("0")){
                viewHolder.tv_miaoshu.setText("· "+c.getType()+"\n\n· 当前优惠券无最低消费");
            }else{
                viewHolder.tv_miaoshu.setText("· "+c.getType()+"\n\n· 满" + c.getUseLimit() + "可用");
            }
        }
        // The type label is set after the branch, so it is written for every series type.
        viewHolder.tv_youhuileiixng.setText(c.getType() + "券");
        return convertView;
    }

    public class ViewHolder {
        TextView tv_jiazhi;
        TextView tv_youhuileiixng;
        TextView tv_miaoshu;
        TextView tv_duihuan;
        TextView tv_flag;

    }
}
