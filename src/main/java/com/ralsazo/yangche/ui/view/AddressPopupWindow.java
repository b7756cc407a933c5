/*
 * Shows a full-screen popup with three linked wheels for province, city and district, and hands
 * the confirmed choice to a GetAddress callback. The wheels fill level by level from a remote
 * address service. The constructor asks for the top level with an empty parent code. Each loaded
 * level selects its first entry and requests the next level with that entry's code, and scrolling
 * a wheel restarts the chain from that level. Every request goes through getAddressList, whose
 * handler fills whichever lists the response carries. mCityParentCode and mDistrictParentCode hold
 * the code last requested for each level, so responses for an earlier selection are dropped.
 */
package com.ralsazo.yangche.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.CityModel;
import com.ralsazo.yangche.http.model.DistrictModel;
import com.ralsazo.yangche.http.model.ProvinceModel;
import com.ralsazo.yangche.http.process.GetAddressProcess;
import com.ralsazo.yangche.ui.view.wheel.OnWheelChangedListener;
import com.ralsazo.yangche.ui.view.wheel.WheelView;
import com.ralsazo.yangche.ui.view.wheel.adapters.ArrayWheelAdapter;
import com.ralsazo.yangche.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddressPopupWindow extends PopupWindow implements OnWheelChangedListener, OnClickListener {

    protected String mCurrentDistrictName = "";
    /**
     * Map from the most recent successful response; the keys read are result, provinceLists,
     * cityModelLists and districtModelLists.
     */
    HashMap<String, Object> problemsResult = null;
    private GetAddress getAddress;
    private View mMenuView;
    private TextView btn_cancel;
    private TextView btn_decide;
    private Activity activity;
    /**
     * 所有省
     */
    protected List<ProvinceModel> mProvinces;
    protected String mCurrentProviceName;
    /**
     * Codes of the selection read at confirm; they keep their values between confirms, and
     * districtCode is reset to 0 each time a new city is chosen.
     */
    private int provinceCode, cityCode, districtCode, streetCode;
    /**
     * 所有城市
     */
    protected CityModel[] mCityDatas;
    /**
     * 所有县区
     */
    protected DistrictModel[] mDistrictDatas;
    protected String mCurrentCityName;
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    /**
     * Parent codes of the latest city and district requests, compared against each response's
     * request code before its list is shown.
     */
    private String mCityParentCode, mDistrictParentCode;


    /**
     * context supplies the inflater and the animation; activity is used for the network check, the
     * requests and the wheel adapters. The wheels must be found and given listeners before
     * initProvinceDatas, because its response writes to them.
     */
    public AddressPopupWindow(Activity context, Activity activity, GetAddress getAddress) {
        super(context);
        this.activity = activity;
        this.getAddress = getAddress;
        //通过LayoutInflater加载指定的Layout
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.technician_register_pop_address, null);
        btn_cancel = (TextView) mMenuView.findViewById(R.id.technician_address_cancel);
        btn_decide = (TextView) mMenuView.findViewById(R.id.technician_address_choose);
        //Button按下的监听
        btn_cancel.setOnClickListener(this);
        btn_decide.setOnClickListener(this);
        //设置弹窗的Layout
        this.setContentView(mMenuView);
        //设置弹窗的宽度
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹窗的高度
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹窗的焦点
        this.setFocusable(true);
        //设置弹窗的动画
        mMenuView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_open));
        //设置弹窗的背景颜色
        ColorDrawable dw = new ColorDrawable(0x99000000);
        this.setBackgroundDrawable(dw);

        setUpViews(mMenuView);
        setUpListener();
        // Sends the first request with an empty parent code, which starts the province, city and
        // district chain.
        initProvinceDatas();
        setUpData();

    }

    private void setUpViews(View view) {
        mViewProvince = (WheelView) view.findViewById(R.id.id_province);//省份
        mViewCity = (WheelView) view.findViewById(R.id.id_city);//城市
        mViewDistrict = (WheelView) view.findViewById(R.id.id_district);//地区
    }

    private void setUpListener() {
        // 添加change事件
        mViewProvince.addChangingListener(this);
        // 添加change事件
        mViewCity.addChangingListener(this);
        // 添加change事件
        mViewDistrict.addChangingListener(this);

    }

    private void setUpData() {
        // 设置可见条目数量
        mViewProvince.setVisibleItems(5);
        mViewCity.setVisibleItems(5);
        mViewDistrict.setVisibleItems(5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.technician_address_cancel://取消
            	dismiss();
                break;
            case R.id.technician_address_choose://确定
                // A level whose list has not arrived keeps an empty name. Its code field keeps its
                // previous value, which is 0 before any confirm; the district code is reset to 0
                // with each new city.
                String province = "", city = "", district = "";
                if (mProvinces != null) {
                    // Uses the wheel index directly, which works because each wheel adapter is
                    // built from the same array or list, in the same order.
                    province = mProvinces.get(mViewProvince.getCurrentItem()).getName();
                    provinceCode = mProvinces.get(mViewProvince.getCurrentItem()).getCode();
                }
                if (mCityDatas != null) {
                    city = mCityDatas[mViewCity.getCurrentItem()].getName();
                    cityCode = mCityDatas[mViewCity.getCurrentItem()].getCode();
                }
                if (mDistrictDatas != null) {
                    district = mDistrictDatas[mViewDistrict.getCurrentItem()].getName();
                    districtCode = mDistrictDatas[mViewDistrict.getCurrentItem()].getCode();
                }

                String s = province + city + districtCode;
                String areaCode = provinceCode + "," + cityCode + "," + districtCode;
                LogUtils.i("areaCode", areaCode);
                LogUtils.i("streetCode", streetCode + "");
                // The district name goes in as town and the district code as areaCode. Codes are
                // sent as decimal strings, so a code that was never set arrives as "0".
                getAddress.getAddress(province, city, district, provinceCode + "", cityCode + "", districtCode + "");
                dismiss();//关闭
                break;
        }
    }

    /**
     * Only province and city changes cascade. A district change needs no reload, because confirm
     * reads the district wheel position directly.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {

            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
        }
    }

    /**
     * 根据当前的市，更新县区WheelView的信息
     */
    private void updateAreas() {
        int pCurrent = mViewCity.getCurrentItem();
        mCurrentCityName = mCityDatas[pCurrent].getName();
        int code = mCityDatas[pCurrent].getCode();
        mDistrictParentCode = "" + code;
        mDistrictDatas = null;
        districtCode = 0;
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(activity, new String[0]));
        getAddressList("" + code);
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mProvinces.get(pCurrent).getName();
        int code = mProvinces.get(pCurrent).getCode();
        mCityParentCode = "" + code;
        getAddressList("" + code);
    }


    public void initProvinceDatas() {
        getAddressList("");//获取省市信息
    }

    /**
     * Sends parent_id=code through GetAddressProcess only while Utils reports a network
     * connection; offline, nothing is sent and the wheels keep their contents. An exception thrown
     * while starting the request is printed and swallowed.
     */
    public void getAddressList(final String code) {
        if (Utils.isNetworkConnected(activity)) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.clear();
            NameValuePair parent_id = new BasicNameValuePair("parent_id", code);
            nameValuePairs.add(parent_id);
            DataProcess getAddressProcess = new GetAddressProcess(activity, nameValuePairs);
            try {
                getAddressProcess.processDataWithHandler(new DataProcessHandler() {
                    @Override
                    public void process(Object problems, int errorCode) {
                        LogUtils.i("errorCode", errorCode + "");
                        // Only errorCode 200 with a positive result field is handled; any other
                        // response is ignored without feedback.
                        if (errorCode == 200) {
                            problemsResult = (HashMap<String, Object>) problems;
                            int result = (Integer) problemsResult.get("result");
                            if (result > 0) {
                                ArrayList<ProvinceModel> provinceList;
                                ArrayList<CityModel> cityModelLists;
                                ArrayList<DistrictModel> districtModelLists;

                                provinceList = (ArrayList) problemsResult.get("provinceLists");
                                cityModelLists = (ArrayList) problemsResult.get("cityModelLists");
                                districtModelLists = (ArrayList) problemsResult.get("districtModelLists");
                                // This branch runs for any response with a non-empty province
                                // list, whatever code was requested. It rebuilds the province
                                // wheel at index 0 and restarts the cascade.
                                if (provinceList != null && !provinceList.isEmpty()) {
                                    System.out.println("provinceList " + provinceList);
                                    mCurrentProviceName = provinceList.get(0).getName();
                                    // The list is reused and cleared rather than replaced, so once
                                    // the first load has run, onClick never finds it null.
                                    if (mProvinces == null) {
                                        mProvinces = new ArrayList<ProvinceModel>();
                                    } else {
                                        mProvinces.clear();
                                    }
                                    for (int i = 0; i < provinceList.size(); i++) {
                                        // Entries whose name contains any of the three listed
                                        // strings are left out of mProvinces, so they never appear
                                        // on the wheel and can't be confirmed.
                                        if (provinceList.get(i).getName().contains("台湾") || provinceList.get(i).getName().contains("香港") || provinceList.get(i).getName().contains("澳门")) {

                                        } else {
                                            mProvinces.add(provinceList.get(i));
                                        }
                                    }
                                    String[] data = new String[mProvinces.size()];
                                    for (int i = 0; i < data.length; i++) {
                                        data[i] = mProvinces.get(i).getName();
                                    }
                                    System.out.println("data  " + data[10]);
                                    mViewProvince.setVisibleItems(5);
                                    mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(activity, data));
                                    mViewProvince.setCurrentItem(0);
                                    // Chains the city request for the first province.
                                    updateCities();//加载初始城市
                                }
                                // The list is accepted only for the latest requested province. For
                                // example, with mCityParentCode "11", a response to a request for
                                // "12" leaves the city wheel unchanged.
                                if (cityModelLists != null && !cityModelLists.isEmpty() && code.equals(mCityParentCode)) {
                                    mCityDatas = new CityModel[cityModelLists.size()];
                                    for (int i = 0; i < cityModelLists.size(); i++) {
                                        mCityDatas[i] = cityModelLists.get(i);
                                    }

                                    String[] data = new String[mCityDatas.length];
                                    for (int i = 0; i < data.length; i++) {
                                        // Names are trimmed for display only; mCityDatas keeps the
                                        // original models, and onClick sends their untrimmed
                                        // getName() values.
                                        data[i] = mCityDatas[i].getName().toString().trim();
                                    }
                                    mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(activity, data));
                                    mViewCity.setCurrentItem(0);
                                    // Starts the district request for the first city, which also
                                    // resets districtCode to 0.
                                    updateAreas();
                                }
                                // Guarded the same way by mDistrictParentCode. Districts end the
                                // chain, so nothing further is requested.
                                if (districtModelLists != null && !districtModelLists.isEmpty() && code.equals(mDistrictParentCode)) {
                                    System.out.println("districtModelLists " + districtModelLists);
                                    mDistrictDatas = new DistrictModel[districtModelLists.size()];
                                    for (int i = 0; i < districtModelLists.size(); i++) {
                                        mDistrictDatas[i] = districtModelLists.get(i);
                                    }

                                    String[] data = new String[mDistrictDatas.length];
                                    for (int i = 0; i < data.length; i++) {
                                        data[i] = mDistrictDatas[i].getName().toString().trim();
                                    }
                                    mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(activity, data));
                                    mViewDistrict.setCurrentItem(0);
                                }

                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Receives the confirmed names and codes; town is the district name and areaCode the district
     * code.
     */
    public interface GetAddress {
        void getAddress(String province, String city, String town, String provinceCode, String cityCode,
                        String areaCode);

    }
}
