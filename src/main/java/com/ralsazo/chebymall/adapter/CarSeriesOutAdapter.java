/*
 * Lists car series as collapsible rows, each showing a series name and, inside ll_in_cars, one
 * TextView per car name. Tapping the series header switches the car list, the divider line and the
 * arrow icon between expanded and collapsed. Every bind rebuilds the car TextViews and resets the
 * row to collapsed. Because of that reset, an expanded row does not stay open once it is rebound.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.CarSeries;

import java.util.ArrayList;

public class CarSeriesOutAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CarSeries> list;

    public CarSeriesOutAdapter(Context context, ArrayList<CarSeries> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.car_series_out_listview, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_series_name = (TextView) convertView.findViewById(R.id.tv_series_name);
            viewHolder.tv_line_out = (TextView) convertView.findViewById(R.id.tv_line_out);
            viewHolder.ll_in_cars = (LinearLayout) convertView.findViewById(R.id.ll_in_cars);
            viewHolder.rl_car_series = (RelativeLayout) convertView.findViewById(R.id.rl_car_series);
            viewHolder.iv_detail = (ImageView) convertView.findViewById(R.id.iv_detail);
            // Set once per inflated row. It finds views relative to the tapped header's parent, so
            // it acts on whatever series the recycled row now shows. This requires that parent to
            // be a LinearLayout containing ll_in_cars and tv_line_out.
            viewHolder.rl_car_series.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout parent = (LinearLayout) v.getParent();
                    LinearLayout ll = (LinearLayout) parent.findViewById(R.id.ll_in_cars);
                    ImageView iv_d = (ImageView) v.findViewById(R.id.iv_detail);
                    TextView tv_line_out =  (TextView)parent.findViewById(R.id.tv_line_out);
                    // Only GONE counts as collapsed. Any other visibility, including INVISIBLE, is
                    // treated as expanded and gets collapsed.
                    if (ll.getVisibility() == View.GONE) {
                        ll.setVisibility(View.VISIBLE);
                        tv_line_out.setVisibility(View.VISIBLE);
                        iv_d.setImageResource(R.mipmap.triangle_red_down);
                    }else {
                        ll.setVisibility(View.GONE);
                        tv_line_out.setVisibility(View.GONE);
                        iv_d.setImageResource(R.mipmap.triangle_red_right);
                    }
                }
            });
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CarSeries cs = list.get(position);
        String s_name = cs.getSeries_name();
        ArrayList<String> cars = cs.getCar_names();

        viewHolder.tv_series_name.setText(s_name);

        // 将所有车型加上
        viewHolder.ll_in_cars.removeAllViews();
        for (int i = 0; i < cars.size(); i++) {
            TextView tv = new TextView(context);
            tv.setTextColor(context.getResources().getColor(R.color.black));
            tv.setText(cars.get(i));
            viewHolder.ll_in_cars.addView(tv);
        }
        // Rows always start collapsed with the right-pointing arrow, whatever state the recycled
        // view was in.
        viewHolder.ll_in_cars.setVisibility(View.GONE);
        viewHolder.tv_line_out.setVisibility(View.GONE);
        viewHolder.iv_detail.setImageResource(R.mipmap.triangle_red_right);
        return convertView;
    }

    /**
     * Caches the row's child views in the view tag so findViewById runs only on inflation.
     */
    class ViewHolder {
        TextView tv_series_name;
        TextView tv_line_out;
        LinearLayout ll_in_cars;
        ImageView iv_detail;
        RelativeLayout rl_car_series;
    }
}
