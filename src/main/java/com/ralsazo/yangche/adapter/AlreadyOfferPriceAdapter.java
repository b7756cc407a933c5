/*
 * Lists the mechanics who bid on a request and lets the user pick one. getView inflates or reuses
 * a row, fills it from the bid at that position, and works out the straight-line distance from the
 * user's last stored position. It also wires the select label to a confirmation dialog. Confirming
 * posts the bid, mechanic and user ids; a result of 1 updates app state and closes the hosting
 * activity, and anything else shows the server's message.
 */
package com.ralsazo.yangche.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.AlreadyOfferPriceMech;
import com.ralsazo.yangche.ui.view.AppDialog;
import com.ralsazo.yangche.ui.view.AppDialogWrap;
import com.ralsazo.yangche.util.Utils;

import java.util.List;

import org.json.JSONObject;

/**
 *竞价界面的adapter
 *
 */
public class AlreadyOfferPriceAdapter extends BaseAdapter {
	/**
	 * Kept as an Activity rather than a plain Context because a successful choice calls finish()
	 * on it; it is also used for inflation, preferences, dialogs and toasts.
	 */
	private Activity context;
	/**
	 * Held by reference, so getCount and getView see whatever the list holds at the moment they
	 * are called.
	 */
	private List<AlreadyOfferPriceMech> meches;

	public AlreadyOfferPriceAdapter(Activity context, List<AlreadyOfferPriceMech> meches) {
		super();
		this.context = context;
		this.meches = meches;
	}


	@Override
	public int getCount() {
		return meches.size();
	}

	@Override
	public Object getItem(int position) {
		return meches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a new row looks up its views; the holder is stored as the tag so reused rows skip
		// the findViewById calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.list_mechanics_cell, null);
			viewHolder.pic_url = (CircleImageView) convertView.findViewById(R.id.pic_url);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
			viewHolder.tv_select_mechinc = (TextView) convertView.findViewById(R.id.tv_select_mechinc);
			viewHolder.star = (RatingBar) convertView.findViewById(R.id.star);
			convertView.setTag(viewHolder);
		}
		
		viewHolder = (ViewHolder) convertView.getTag();
		final AlreadyOfferPriceMech mech = meches.get(position);
		
		//加载图片
		viewHolder.pic_url.setImageUrl(mech.getPic_url(), RequestManager.getImageLoader());
		viewHolder.name.setText("技工  " + mech.getMc_name());
		viewHolder.price.setText("价格  " + mech.getPrice() + "元");
		
		//获取技工和当前用户的距离
		double latitude = mech.getLatitude();
		double longitude = mech.getLongitude();
		// Coordinates are stored as strings and parsed here; when nothing is stored, the fixed
		// default pair is used, so a row still gets a distance.
		String last_know_lat = (String) SpUtils.get(context, "last_know_lat", "39.984092");
		String last_know_lng = (String) SpUtils.get(context, "last_know_lng", "116.314483");
		LatLng myLatLng = new LatLng(Double.parseDouble(last_know_lat), Double.parseDouble(last_know_lng));
		LatLng latLng = new LatLng(latitude, longitude);
		String distance = Utils.calculateLineDistance(myLatLng, latLng);
		viewHolder.distance.setText("距离  " + distance);
		
		// Disabled so the stars only display the mechanic's rating and cannot be changed by touch.
		viewHolder.star.setEnabled(false);
		viewHolder.star.setRating(mech.getStar());
		
		// Set again on every bind so a reused row's listener acts on the current bid; mech is
		// final so the anonymous classes can capture it.
		viewHolder.tv_select_mechinc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppDialog.alert(context, new AppDialogWrap("是否选择该技工?") {
					@Override
					public void confirm() {
						HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
						RequestParams requestParams = new RequestParams();
						requestParams.addParameter("bid_id", "" + mech.getBid_id());
						requestParams.addParameter("mc_id", "" + mech.getMc_id());
						requestParams.addParameter("user_id", AppAplication.getInstance().getUserId_2());
						httpVolleyUtils.sendPostRequest(context,
								"http://api.example:8080/yangche3/service/customer/private/choose_bid.do", requestParams, new ICallBack() {
									@Override
									public void onSuccess(JSONObject jsonObject) {
										// Success needs both a choose_bid_response object and a
										// result of 1 inside it; a missing object or any other
										// result goes to the message toast.
										if (jsonObject.optJSONObject("choose_bid_response") != null
												&& jsonObject.optJSONObject("choose_bid_response").optInt("result") == 1) {

											int focuseId = AppAplication.getInstance().getFocuseId();
											// Focus values 3, 4 and 5 show a success toast and
											// clear the is_polling flag; any other value sets the
											// user status to 3 instead. The activity finishes in
											// both cases.
											if(focuseId == 3 || focuseId == 4 || focuseId == 5){
												ToastUtil.showShort(context, "预约成功!");
												SpUtils.put(context, "is_polling", false);
											}else{
												AppAplication.getInstance().setUserStatus(3);
											}
											context.finish();

										} else {
											ToastUtil.showLong(context, jsonObject.optString("describetion"));
										}
									}

									@Override
									public void onFailure() {
									}
								});

					}
				});

			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		/**
		 * 图片路径
		 */
		CircleImageView pic_url;
		/**
		 * 名称
		 */
		TextView name;
		/**
		 * 价格
		 */
		TextView price;
		/**
		 * 距离
		 */
		TextView distance;
		/**
		 * 星级
		 */
		RatingBar star;
		/**
		 * 选择技工
		 */
		TextView tv_select_mechinc;
	}

}
