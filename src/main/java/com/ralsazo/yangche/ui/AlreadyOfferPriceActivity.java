/*
 * Lists the mechanics who bid on the current task, fetched by a POST with task_id and user_id, and
 * lets the user sort them by price, star rating or straight-line distance from the stored last
 * known position. All three sort buttons share one direction flag that flips after every sort.
 * Each sort works in place on listMechanics, the same list the adapter shows. Tapping a row opens
 * MechanicDetailActivity for that bid; when that screen returns RESULT_CODE_CHOOSED, this activity
 * passes RESULT_OK to its own caller and closes.
 */
package com.ralsazo.yangche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.adapter.AlreadyOfferPriceAdapter;
import com.ralsazo.yangche.http.model.AlreadyOfferPriceMech;
import com.ralsazo.yangche.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已抢单
 */
public class AlreadyOfferPriceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the mechanic detail screen.
     */
    public static final int REQUEST_CODE_DETAIL = 1000;
    public static final int RESULT_CODE_CHOOSED = 1001;//这个页面中选定了技师

    private ListView listView;
    private AlreadyOfferPriceAdapter adapter;
    /**
     * The adapter is built on this same list, so it is only changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<AlreadyOfferPriceMech> listMechanics = new ArrayList<AlreadyOfferPriceMech>();
    /**
     * Starts false, so the first sort is descending; one flag serves all three keys, so switching
     * to another key keeps alternating instead of restarting.
     */
    private boolean desc = false;//为 true 时按升序排列，每次点击排序后切换

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //resultCode=-1,代表有技师被选定了
        setContentView(R.layout.activity_already_offerprices_mechanics);
        // Wires the back button here because this class does not call initView.
        initTvReabck(this);
        setTitle(this, "已抢单技师");
        initWidgets();

        // Bids are fetched once on creation, not again on resume.
        getListMechanics();

    }

    private void initWidgets() {
        listView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.orderByPrice).setOnClickListener(this);
        findViewById(R.id.orderByDistance).setOnClickListener(this);
        findViewById(R.id.orderByStar).setOnClickListener(this);


        adapter = new AlreadyOfferPriceAdapter(this, listMechanics);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps directly into listMechanics because the adapter was built on that
                // same list.
                AlreadyOfferPriceMech mech = listMechanics.get(position);

                //进入技师还价详情
                Intent intent = new Intent();
                intent.setClass(activity, MechanicDetailActivity.class);
                intent.putExtra("pic_url", mech.getPic_url());
                // Integer.parseInt needs mc_id and bid_id to be decimal integer strings; anything
                // else throws NumberFormatException here.
                intent.putExtra("mc_id", Integer.parseInt(mech.getMc_id()));
                intent.putExtra("bid_id", Integer.parseInt(mech.getBid_id()));
                intent.putExtra("mc_name", mech.getMc_name());
                // The bid id is also kept in the application object so later screens can read it.
                AppAplication.getInstance().setBidId(mech.getBid_id());
                intent.putExtra("isShowChooseTextLable", true);
                startActivityForResult(intent, REQUEST_CODE_DETAIL);
            }
        });
    }

    private void getListMechanics() {
        // Without a network there is no request and no message, and the list stays empty.
        if (Utils.isNetworkAvailable(this)) {
            showDialog("正在获取数据...");
            HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
            RequestParams requestParams = new RequestParams();
            // task_id comes from BaseActivity, which reads it from the application object in
            // onCreate and onResume.
            requestParams.addParameter("task_id", task_id);
            requestParams.addParameter("user_id", AppAplication.getInstance().getUserId_2());

            httpVolleyUtils.sendPostRequest(this, "http://api.example:8080/yangche3/service/customer/private/get_bids.do", requestParams, new ICallBack() {
                @Override
                public void onSuccess(org.json.JSONObject jsonObject) {
                    dialog.dismiss();
                    // Cleared before parsing so a reply replaces the list instead of extending it;
                    // a reply without get_bids_response or mechanicList leaves it empty.
                    listMechanics.clear();
                    JSONObject get_bids_response = jsonObject.optJSONObject("get_bids_response");
                    if (get_bids_response != null) {
                        JSONArray mechanicList = get_bids_response.optJSONArray("mechanicList");
                        if (mechanicList != null) {
                            // The JSON array is turned back into text and parsed into
                            // AlreadyOfferPriceMech objects.
                            List<AlreadyOfferPriceMech> meches = com.alibaba.fastjson.JSONObject.parseArray(mechanicList.toString(), AlreadyOfferPriceMech.class);
                            if (meches != null) {
                                for (int i = 0; i < meches.size(); i++) {
                                    listMechanics.add(meches.get(i));
                                }
                            }
                        }
                    }
                    // With three bids the title reads "已抢单技师(3)"; with none the count is dropped.
                    if (listMechanics.size() > 0){
                        setTitle(AlreadyOfferPriceActivity.this,"已抢单技师("+listMechanics.size()+")");
                    }else{
                        setTitle(AlreadyOfferPriceActivity.this,"已抢单技师");
                    }
                    adapter.notifyDataSetChanged();
				}

                @Override
                public void onFailure() {
                    // On failure only the dialog closes; the list keeps whatever it held.
                    dialog.dismiss();
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_DETAIL:
                // Only RESULT_CODE_CHOOSED from the detail screen closes this one; other result
                // codes leave it open.
                if (resultCode == RESULT_CODE_CHOOSED) {//选定技师后
                    LogUtils.i(TAG,"REQUEST_CODE_CHOOSED");
                    // RESULT_OK is -1, the value the note in onCreate refers to.
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.orderByPrice) {
            LogUtils.i("AlreadyOfferPriceActivity", "价格" + desc);
            //价格
            sortListMetch(0);
            // The flag flips after sorting, so two clicks on price give descending order and then
            // ascending order.
            desc = !desc;
        } else if (id == R.id.orderByStar) {
            LogUtils.i("AlreadyOfferPriceActivity", "星级" + desc);
            //星级
            sortListMetch(1);
            desc = !desc;
        } else if (id == R.id.orderByDistance) {
            LogUtils.i("AlreadyOfferPriceActivity", "距离" + desc);
            //距离
            sortListMetch(2);
            desc = !desc;
        } else {
            super.onClick(v);
        }
    }


    //t: 排序方式不同 0，1，2
    private void sortListMetch(int t) {
        // Collections.sort is stable, so mechanics with equal keys keep their current relative
        // order.
        MyPriComparator comparator = new MyPriComparator(t, desc);
        Collections.sort(listMechanics, comparator);
        for (AlreadyOfferPriceMech m : listMechanics) {
            LogUtils.i("AlreadyOfferPriceActivity", m.getPrice() + ";" + m.getStar() + ";");
        }
        // The adapter shares listMechanics, so notifying it is enough to show the new order.
        adapter.notifyDataSetChanged();
    }


    /**
     * Orders by price (type 0), star (type 1) or distance (any other type). It is ascending when
     * des is true and descending otherwise. Equal keys compare as 0.
     */
    private class MyPriComparator implements Comparator {

        int type;
        boolean des;//为 true 时升序，否则降序

        public MyPriComparator(int type, boolean des) {
            this.type = type;
            this.des = des;
        }

        /**
         * With prices 30 and 50 and des false, Float.compare(50, 30) is positive, so the mechanic
         * at 30 sorts after the one at 50, giving [50, 30].
         */
        public int compare(Object o1, Object o2) {
            AlreadyOfferPriceMech m1 = (AlreadyOfferPriceMech) o1;
            AlreadyOfferPriceMech m2 = (AlreadyOfferPriceMech) o2;

            int s = 1;
            if (type == 0) {//价格
                if (des)
                {
                    s = Float.compare(m1.getPrice(), m2.getPrice());
                } else {
                    s = Float.compare(m2.getPrice(), m1.getPrice());
                }
            } else if (type == 1) {//星级排序
                if (des)
                {
                    s = Float.compare(m1.getStar(), m2.getStar());
                } else {
                    s = Float.compare(m2.getStar(), m1.getStar());
                }
            } else {//距离
                // Distances are recomputed on every comparison, so each call reads the stored
                // position again.
                double d1 = calculateLineDistance(m1);
                double d2 = calculateLineDistance(m2);
                if (des)
                {
                    s = Double.compare(d1, d2);
                } else {
                    s = Double.compare(d2, d1);
                }
            }
            return s;
        }
    }

    /**
     * Returns the straight-line distance in metres between the mechanic's coordinates and the
     * user's last known position from SpUtils. When no position is stored, it falls back to fixed
     * default coordinates.
     */
    private double calculateLineDistance(AlreadyOfferPriceMech m1) {
        double lat1 = m1.getLatitude();
        double lon1 = m1.getLongitude();
        //用户最后已知坐标
        String latitude2 = (String) SpUtils.get(AlreadyOfferPriceActivity.this, "last_know_lat", "39.984092");
        String longitude2 = (String) SpUtils.get(AlreadyOfferPriceActivity.this, "last_know_lng", "116.314483");
        // Double.parseDouble throws if a stored coordinate is not a number.
        LatLng latLngMy = new LatLng(Double.parseDouble(latitude2), Double.parseDouble(longitude2));
        LatLng latLngM = new LatLng(lat1, lon1);
        Float aFloat = AMapUtils.calculateLineDistance(latLngMy, latLngM);//单位是：米
        return aFloat.doubleValue();
    }

}
