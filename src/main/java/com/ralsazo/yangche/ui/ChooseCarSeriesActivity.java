/*
 * Lets the user pick a car series from two linked lists. The left list holds brands, fetched by
 * GetCarBrandProcess when the screen opens. The right list holds the series of the selected brand,
 * fetched by GetCarSeriesProcess. Tapping a brand calls setSubList, which highlights it and
 * reloads the right list; tapping a series returns its name and id with RESULT_OK and closes the
 * screen. Once the brands arrive, the first one is selected automatically.
 */
package com.ralsazo.yangche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.R;
import com.ralsazo.chebymall.adapter.LeftAdapter;
import com.ralsazo.chebymall.adapter.RightAdapter;
import com.ralsazo.chebymall.model.CarModel;
import com.ralsazo.chebymall.model.SeriesModel;
import com.ralsazo.yangche.http.process.GetCarBrandProcess;
import com.ralsazo.yangche.http.process.GetCarSeriesProcess;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChooseCarSeriesActivity extends BaseActivity {
    private LeftAdapter leftAdapter;
    private RightAdapter rightAdapter;
    private ListView left_listView, right_listView;
    /**
     * Rows of the left list, filled from the brand request; carModels holds the rows of the right
     * list.
     */
    private List<CarModel> carSeries;
    private List<SeriesModel> carModels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_listview);
        setTitle(activity, "选择车系");
        initView();

        // Both lists start empty so the adapters can be attached before any data arrives.
        carSeries = new ArrayList<CarModel>();
        carModels = new ArrayList<SeriesModel>();
        leftAdapter = new LeftAdapter(getApplicationContext(), carSeries);
        rightAdapter = new RightAdapter(getApplicationContext(), carModels, 0);

        left_listView.setAdapter(leftAdapter);
        right_listView.setAdapter(rightAdapter);
        left_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Reads carSeries at click time, so the position indexes the list most recently
                // returned by getCars.
                setSubList(position, carSeries.get(position).getBrand_id());
            }
        });

        getCars();
    }

    @Override
    public void initView() {
        super.initView();
        left_listView = (ListView) findViewById(R.id.left_listView);
        right_listView = (ListView) findViewById(R.id.right_listView);
    }

    /**
     * 获取车系
     */
    private void getCars() {
        if (isNetworkConnected(activity)) {
            showDialog("正在获取数据...");
            DataProcess carsProcess = new GetCarBrandProcess(this);
            try {
                carsProcess.processDataWithHandler(new DataProcessHandler() {
                    @Override
                    public void process(Object obj, int requestId) {
                        dialog.dismiss();
                        // A null result becomes an empty list; then no first brand is selected and
                        // the right list is not loaded.
                        carSeries = obj == null ? new ArrayList<CarModel>() : (List<CarModel>) obj;
                        System.out.println("cars" + carSeries);
                        leftAdapter.notifyData(carSeries);

                        if (!carSeries.isEmpty()) {
                            setSubList(0, carSeries.get(0).getBrand_id());   //默认选中第一个
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSubList(int position, int brand_id) {
        LogUtils.i("setSubList", position + "--brand_id:" + brand_id);

        //设置选中车系
        leftAdapter.setSelectedPosition(position);
        // Invalidating redraws the left rows so the new highlight shows.
        leftAdapter.notifyDataSetInvalidated();

        //获取所选品牌下的车型
        getSubCars(position, brand_id);

        // The listener is installed again on every brand change; it reads carModels at click time,
        // so a tap indexes whichever series list arrived last.
        right_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                LogUtils.i("setOnItemClickListener", carModels.get(position).getSeries_id() + "");
                Intent intent = new Intent();
                intent.putExtra("series_name", carModels.get(position).getSeries_name());
                intent.putExtra("series_id", carModels.get(position).getSeries_id());
                // The caller receives the choice under "series_name" and "series_id" in the result
                // intent.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 获取车型
     */
    private void getSubCars(int position, int brand_id) {
        if (isNetworkConnected(activity)) {
            showDialog("正在获取数据...");
            // A new list is built for each request, with brand_id as its only parameter.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("brand_id", brand_id + ""));
            DataProcess getCarSeriesProcess = new GetCarSeriesProcess(this, nameValuePairs);
            try {
                getCarSeriesProcess.processDataWithHandler(new DataProcessHandler() {
                    @Override
                    @SuppressWarnings({"static-access", "unchecked"})
                    public void process(Object obj, int requestId) {
                        dialog.dismiss();
                        // Replacing carModels keeps the right-list click handler reading the same
                        // rows the adapter shows.
                        carModels = (List<SeriesModel>) obj;
                        rightAdapter.notifyData(carModels);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
