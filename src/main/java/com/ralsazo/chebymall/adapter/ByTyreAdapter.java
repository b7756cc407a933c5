/*
 * Binds tyre product JSON objects to the view_hub_tyre row layout that ByHubAdapter also uses, but
 * reads the keys title, fitCars, salesCount and image. Views are looked up on every call without a
 * holder. Text fields are either set or cleared so recycled rows stay consistent. Tapping the
 * message area opens DetailPageActivity with the productId.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * 轮胎商品列表的适配器
 */
public class ByTyreAdapter extends BaseAdapter{
	private Context context;
	private List<JSONObject> list;

	public ByTyreAdapter(Context context, List<JSONObject> list){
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
		final JSONObject tyre  = list.get(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.view_hub_tyre, parent, false);
		}

		//这里是图片（商家是否自营）
		ImageView chitemstoreicon = (ImageView) convertView.findViewById(R.id.item_sellericon);
		// Either condition alone is enough for the ziying icon: storeType "0" or this exact store
		// name.
		if ("0".equals(tyre.optString("storeType")) || "车必应商城".equals(tyre.optString("storeName"))) {
			chitemstoreicon.setImageResource(R.mipmap.ziying);
		} else {
			chitemstoreicon.setImageResource(R.mipmap.disanfang);
		}

		//这里是店铺名称
		TextView storename = (TextView) convertView.findViewById(R.id.item_storename);
		if (tyre.optString("storeName")!=null&&!"".equals(tyre.optString("storeName"))) {
			storename.setText(tyre.optString("storeName"));
		} else {
			storename.setText("");
		}

		TextView chitemTitle = (TextView) convertView.findViewById(R.id.chitem_title);
		chitemTitle.setText(tyre.optString("title"));

		TextView catType = (TextView) convertView.findViewById(R.id.chitem_cartype);
		if (tyre.optString("fitCars")!=null&&!"".equals(tyre.optString("fitCars"))) {
			catType.setText(tyre.optString("fitCars"));
		} else {
			catType.setText("");
		}

		TextView volume = (TextView) convertView.findViewById(R.id.chitem_sales_count);
		// The sales line is always shown; a missing salesCount leaves "销量:" with nothing after it.
		String salesNum="销量:"+tyre.optString("salesCount");
		volume.setText(salesNum);

		TextView chitemPrice = (TextView) convertView.findViewById(R.id.chitem_price);
		String price;
		// Only the literal no-quote text gets the placeholder. Unlike ByHubAdapter, an empty price
		// is not special-cased here and goes to StringUtil.formateDouble, and no size span is
		// applied.
		if ("暂无报价".equals(tyre.optString("price"))) {
			price = "¥暂无报价";
		}else{
			price = "¥" + StringUtil.formateDouble(tyre.optString("price"));
		}
		chitemPrice.setText(price);

		ImageView item_chitemicon = (ImageView) convertView.findViewById(R.id.item_chitemicon);
		ImageLoader.getInstance().displayImage(tyre.optString("image"), item_chitemicon, VolleyUtil.options);

		RelativeLayout item_msg_layout = (RelativeLayout) convertView.findViewById(R.id.item_msg_layout);
		// The click captures the tyre object bound at this call, so a recycled row opens the
		// product it currently shows.
		item_msg_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DetailPageActivity.class);
				intent.putExtra("childItemId", tyre.optString("productId"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
