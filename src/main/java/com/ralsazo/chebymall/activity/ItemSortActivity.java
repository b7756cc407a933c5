/*
 * Two-pane picker with brands in the left list and series in the right list. onCreate binds both
 * adapters to lists held in fields, then getCars fills the brand list and selects its first row.
 * Each left click calls setSubList, which highlights that row and reloads the series list.
 * Clicking a series returns its name and id with RESULT_OK and closes the activity.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.LeftAdapter;
import com.ralsazo.chebymall.adapter.RightAdapter;
import com.ralsazo.chebymall.model.CarModel;
import com.ralsazo.chebymall.model.SeriesModel;

import java.util.ArrayList;
import java.util.List;

public class ItemSortActivity extends BaseActivity {
	private ListView leftListView,rightListView;
	private LeftAdapter leftAdapter;
	private RightAdapter rightAdapter;
	private List<CarModel> carSeries;
	private List<SeriesModel> carModels;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_itemsort);
		initView();
		carSeries = new ArrayList<CarModel>();
		carModels = new ArrayList<SeriesModel>();
		leftAdapter = new LeftAdapter(getApplicationContext(), carSeries);
		// Both adapters wrap the same list objects that getCars and getSubCars fill later.
		// notifyData is called after each fill to refresh the views.
		rightAdapter = new RightAdapter(getApplicationContext(), carModels, 0);
		leftListView.setAdapter(leftAdapter);
		rightListView.setAdapter(rightAdapter);
		leftListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// position indexes carSeries directly, so the list must stay in the same order the
				// left adapter shows.
				setSubList(position,carSeries.get(position).getBrand_id());
			}
		});
		getCars();
	}

	public void initView() {
		leftListView = (ListView) findViewById(R.id.left_listView);
		rightListView = (ListView) findViewById(R.id.right_listView);

	}
	
	private void getCars(){
		// Builds twenty brand entries with ids 0 to 19 and names suffixed by the index, then
		// selects row 0 with brand id 1.
		for(int i=0;i<20;i++){
			CarModel carModel = new CarModel();
			carModel.setBrand_id(i);
			carModel.setBrand_name("奥迪"+i);
			carModel.setBrand_pic("2130837586");
			carSeries.add(carModel);
		}
		leftAdapter.notifyData(carSeries);
		setSubList(0, 1);
	}
	
	/**
	 * 将其后的那些数据。加载到右边的ListView中来
	 * @param position
	 * @param brand_id
	 */
	public void setSubList(int position,int brand_id){
			leftAdapter.setSelectedPosition(position);
			leftAdapter.notifyDataSetInvalidated();
			// getSubCars clears carModels and refills it, so the right list shows only this
			// selection's rows.
			getSubCars(position,brand_id);
			// The listener is replaced on every selection and reads carModels at click time, so it
			// always returns data from the series last loaded.
			rightListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					Intent intent = new Intent();
					intent.putExtra("series_name", carModels.get(position).getSeries_name());
					intent.putExtra("series_id", carModels.get(position).getSeries_id());
					ItemSortActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	private void getSubCars(int position,int brand_id){
		carModels.clear();
		for(int i=0;i<20;i++){
			SeriesModel seriesModel = new SeriesModel();
			seriesModel.setPic_url("http://img.shop.example/CAR/314/PPD1_CAR1450494879408.jpg");
			seriesModel.setSecond_chart("呵呵");
			seriesModel.setSeries_name("奥迪");
			seriesModel.setSeries_id(314);
			carModels.add(seriesModel);
		}
		rightAdapter.notifyData(carModels);
	}

}
