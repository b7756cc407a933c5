/*
 * Fills a car row with its picture, nickname, series name and licence plate, and shows the default
 * badge only for the default car.
 */
package com.ralsazo.yangche.adapter;

import android.content.Context;

import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.CarInfo;

/**
 * 我的车辆的adapter
 *
 */
public class MyCarsAdapter extends CommonAdapter<CarInfo> {
	
	private boolean isSelectDefaultCar;
	public MyCarsAdapter(Context context, int itemLayoutId, boolean isSelectDefaultCar) {
		super(context, itemLayoutId);
		this.isSelectDefaultCar = isSelectDefaultCar;
	}

	@Override
	public void convert(CommonViewHolder viewHolder,CarInfo item, int position) {
		viewHolder.setAvatar(R.id.car_picture, item.getPic_url());
		viewHolder.setText(R.id.nickname, item.getNick_name());
		viewHolder.setText(R.id.model, item.getSerialName()); 
		viewHolder.setText(R.id.license, item.getLicenseNum());
		// Only the exact string "1" shows the badge; any other value hides it. Both branches set
		// visibility, so a row never keeps the badge from an earlier car.
		if(item.getIsDefault().equals("1")){
			viewHolder.setVisible(R.id.iv_isDefault, true);
		}else{
			viewHolder.setVisible(R.id.iv_isDefault, false);
		}
		
	}

}
