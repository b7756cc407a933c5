/*
 * Shows the signed-in user's cars in a swipeable list that is fetched from the server again on
 * every resume. From this list a car can be opened in CarDetailActivity, added, or deleted through
 * a delete button that a swipe reveals, after a confirmation dialog. getMyCars and deleteCar both
 * change the cars field and the default car held by AppAplication. SwipeAdapter reads cars on
 * every call, so each change to cars is followed by notifyDataSetChanged. The empty-state layout
 * rl_nocarinfo is shown whenever a fetch or a delete leaves no cars. The isSelectDefaultCar extra
 * only chooses the title text.
 */
package com.ralsazo.yangche.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.NetworkImageView;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.CarInfo;
import com.ralsazo.yangche.ui.swipelist.SwipeLayout;
import com.ralsazo.yangche.ui.view.AppDialog;
import com.ralsazo.yangche.ui.view.AppDialogWrap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick handles the add-car button by its id, and any other id falls through to
 * BaseActivity.onClick.
 */
public class MyCarsActivity extends BaseActivity implements View.OnClickListener {
    private Button bt_add;
    private ListView listView;
    /**
     * This list is shared by the request callbacks and the adapter, and adapter positions index
     * straight into it. getMyCars replaces the reference instead of refilling the list.
     */
    private List<CarInfo> cars = new ArrayList<>();
    private SwipeAdapter swipeAdapter;
    private TextView tv_title;
    private RelativeLayout rl_nocarinfo;
    /**
     * Request code for opening an existing car's details, while adding a car uses 8794.
     * onActivityResult ignores both codes, and the list is still refreshed because returning
     * triggers onResume.
     */
    private static final int SETDEFAULTCAR = 2;
    private boolean isSelectDefaultCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cars_list);
        // This is false when the extra is absent, for example when MyInfoActivity starts this
        // screen without extras.
        isSelectDefaultCar = getIntent().getBooleanExtra("isSelectDefaultCar", false);
        initViews();
    }

    private void initViews() {
        super.initView();
        listView = (ListView) findViewById(R.id.listView);
        // The adapter is attached before any data arrives, so getCount returns 0 until the first
        // fetch finishes.
        swipeAdapter = new SwipeAdapter(this);
        listView.setAdapter(swipeAdapter);

        bt_add = (Button) findViewById(R.id.bt_addcar);

        tv_title = (TextView) findViewById(R.id.tv_myCars);
        rl_nocarinfo = (RelativeLayout) findViewById(R.id.rl_nocarinfo);
        if(isSelectDefaultCar){
            tv_title.setText("选择默认汽车");
        }else{
            tv_title.setText("我的汽车");
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume means that coming back from CarDetailActivity shows the
        // server's current list, not a stale copy.
        getMyCars();
    }

    private void getMyCars() {
        String url = "https://secure.carservice.example:8443/yangche3/service/customer/private/getCustCarsInfo.do";

        RequestParams params = new RequestParams();
        // user_id is the field inherited from BaseActivity. deleteCar instead takes its user id
        // from AppAplication.getUserId_2().
        params.addParameter("user_id", user_id);
        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        // The progress dialog is dismissed in both onSuccess and onFailure, so it cannot stay on
        // screen after the request ends.
        showDialog("正在获取数据...");
        httpVolleyUtils.sendPostSSLRequest(this, url, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                dialog.dismiss();
                // A null response, or one whose text is empty, shows the server-error toast and
                // leaves the list unchanged.
                if (null != jsonObject && !TextUtils.isEmpty(jsonObject.toString())) {

                    JSONObject get_cust_cars_info_response = jsonObject.optJSONObject("get_cust_cars_info_response");
                    // If the wrapper object is missing or result is not 1, nothing happens at all.
                    // The old list, the empty-state visibility and the stored default car all stay
                    // as they were.
                    if (get_cust_cars_info_response != null && get_cust_cars_info_response.optInt("result") == 1) {
                        JSONArray carListJSONArray = get_cust_cars_info_response.optJSONArray("carList");
                        // The default car is kept for NewMainActivity's header; none when no car is default.
                        AppAplication.getInstance().setDefaultCar(null);
                        if (carListJSONArray != null) {
                            // This empties the old list object. The next assignment then replaces
                            // the reference, and the adapter picks up the new one because it reads
                            // cars on each call.
                            cars.clear();
                            rl_nocarinfo.setVisibility(View.GONE);
                            // fastjson maps each element of carList onto a CarInfo.
                            cars = JSON.parseArray(carListJSONArray.toString(), CarInfo.class);
                            // If several cars carry isDefault "1", each call overwrites the one
                            // before, so the last such car in the list becomes the default.
                            for (CarInfo car : cars) {
                                if ("1".equals(car.getIsDefault())) {
                                    AppAplication.getInstance().setDefaultCar(car);
                                }
                            }
                            LogUtils.i(TAG, cars.toString());
                            swipeAdapter.notifyDataSetChanged();
                            // An empty carList array yields an empty list, so the empty-state
                            // layout comes back even though the server sent carList.
                            if(cars.size() == 0){
                                rl_nocarinfo.setVisibility(View.VISIBLE);
                            }
                        } else {
                            rl_nocarinfo.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    ToastUtil.showShort(activity, "服务器异常请稍候再试");
                }
            }

            @Override
            public void onFailure() {
                dialog.dismiss();
                ToastUtil.showShort(activity, "服务器异常请稍候再试");
            }
        });
    }


    /**
     * position is the row index captured when the cell was bound, and it must still index cars
     * when both the request and its callback run. The request sends that car's id and the user id
     * taken from AppAplication.
     */
    private void deleteCar(final int position) {
        RequestParams params = new RequestParams();
        params.addParameter("car_id", "" + cars.get(position).getCarId());
        params.addParameter("user_id", AppAplication.getInstance().getUserId_2());

        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        showDialog("正在获取数据...");
        httpVolleyUtils.sendPostSSLRequest(this, "https://secure.carservice.example:8443/yangche3/service/customer/private/delectCustCar.do", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                dialog.dismiss();
                // describetion is read from the top-level object, not from the nested response. If
                // the key is absent, optString returns "" and the toast is empty.
                String describetion = jsonObject.optString("describetion");
                try {
                    // getJSONObject throws JSONException when delect_cust_car_response is missing.
                    // That case goes to the catch block, which shows the same describetion toast.
                    JSONObject dele_cust_car_response = jsonObject.getJSONObject("delect_cust_car_response");
                    if (dele_cust_car_response.optInt("result") == 1) {
                        ToastUtil.showShort(activity, "删除成功!");
                        // The row is removed locally and the list is not fetched again. The
                        // position must still be in range for cars. A deleted default car leaves
                        // NewMainActivity's header.
                        if ("1".equals(cars.get(position).getIsDefault())) {
                            AppAplication.getInstance().setDefaultCar(null);
                        }
                        // Because position is an int, this uses remove(int), which removes by
                        // index and not by object equality.
                        cars.remove(position);

                        swipeAdapter.notifyDataSetChanged();
                        // Deleting the last car shows the empty-state layout without a new fetch.
                        if (cars.size() == 0) {
                            rl_nocarinfo.setVisibility(View.VISIBLE);
                        }

                    } else {
                        ToastUtil.showShort(activity, describetion);
                    }
                } catch (JSONException e) {
                    ToastUtil.showShort(activity, describetion);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                dialog.dismiss();
                ToastUtil.showShort(activity, "删除失败，请稍后再试!");
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.bt_addcar) {
            Intent intent = new Intent();
            intent.setClass(this, CarDetailActivity.class);
            // isAddCar true tells CarDetailActivity to start a new car. The edit path passes false
            // together with the car's fields.
            intent.putExtra("isAddCar", true);
            startActivityForResult(intent, 8794);
        } else {
            super.onClick(v);
        }

    }

    /**
     * Binds each CarInfo in cars to a SwipeLayout cell. It also tracks which cells are open, so
     * that starting to open one row first closes every other row.
     */
    private class SwipeAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;

        public SwipeAdapter(Context context) {
            super();
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return cars.size();
        }

        @Override
        public Object getItem(int position) {
            return cars.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids shift after a delete and are not stable per car.
            return position;
        }

        /**
         * Holds the layouts that are open or opening. onClose removes entries, and closeAllLayout
         * empties the set.
         */
        HashSet<SwipeLayout> mUnClosedLayouts = new HashSet<SwipeLayout>();
        SwipeLayout.SwipeListener mSwipeListener = new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                // The other rows are closed before this layout is added, so the row being opened
                // does not close itself.
                closeAllLayout();
                mUnClosedLayouts.add(layout);
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                mUnClosedLayouts.add(layout);
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
                mUnClosedLayouts.remove(layout);
            }
        };

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CarInfo carInfo = cars.get(position);
            if (convertView == null) {
                // The cell layout's root must be a SwipeLayout, because the view is cast to
                // SwipeLayout below. The ViewHolder is stored in the tag so that recycled cells
                // skip findViewById.
                convertView = (SwipeLayout) mInflater.inflate(R.layout.my_cars_list_cell, null);
                ViewHolder holder = new ViewHolder();
                holder.iv_carpicture = (NetworkImageView) convertView.findViewById(R.id.car_picture);

                holder.tv_nickname = (TextView) convertView.findViewById(R.id.nickname);
                holder.tv_modle = (TextView) convertView.findViewById(R.id.model);
                holder.tv_license = (TextView) convertView.findViewById(R.id.license);
                holder.iv_isDefault = (ImageView) convertView.findViewById(R.id.iv_isDefault);
                holder.bt_delete = (Button) convertView.findViewById(R.id.bt_delete);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            SwipeLayout swipeLayout = (SwipeLayout) convertView;
            // A recycled cell may still be open from the row it showed before. It is closed before
            // rebinding so that the open state does not carry over to this position.
            swipeLayout.close(false,false);
            // Listeners are set again on every bind so that each one captures this call's position
            // instead of the recycled cell's old one.
            swipeLayout.getFrontView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MyCarsActivity.this, CarDetailActivity.class);
                    intent.putExtra("isAddCar", false);
                    intent.putExtra("nick_name", cars.get(position).getNick_name());
                    intent.putExtra("license_num", cars.get(position).getLicenseNum());
                    intent.putExtra("frame_num", cars.get(position).getFrameNum());
                    intent.putExtra("engine_num", cars.get(position).getEngineNum());
                    intent.putExtra("series_name", cars.get(position).getSerialName());
                    intent.putExtra("car_id",""+cars.get(position).getCarId());
                    intent.putExtra("is_default", cars.get(position).getIsDefault());
                    // The whole car is passed as well as the separate extras. This extra requires
                    // CarInfo to be Serializable.
                    intent.putExtra("userCarInfo", cars.get(position));
                    startActivityForResult(intent, SETDEFAULTCAR);
                }
            });
            swipeLayout.setSwipeListener(mSwipeListener);

            // NetworkImageView loads the URL through Volley's shared ImageLoader and shows
            // default_car while loading and on error.
            holder.iv_carpicture.setImageUrl(carInfo.getPic_url(), RequestManager.getImageLoader());
            holder.iv_carpicture.setDefaultImageResId(R.drawable.default_car);
            holder.iv_carpicture.setErrorImageResId(R.drawable.default_car);
            holder.tv_nickname.setText(carInfo.getSerialName());
            holder.tv_modle.setText(carInfo.getCarName().trim());
            holder.tv_license.setText(carInfo.getLicenseNum());
            // isDefault "1" marks the default car. INVISIBLE hides the mark while still keeping
            // its space in the row.
            if (carInfo.getIsDefault().equals("1")){
                holder.iv_isDefault.setVisibility(View.VISIBLE);
            }else {
                holder.iv_isDefault.setVisibility(View.INVISIBLE);
            }
            holder.bt_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm and cancel both close the open rows first, and only confirm then
                    // deletes. Without that close, the swiped-open row would stay open after the
                    // dialog.
                    AppDialog.alert(MyCarsActivity.this, new AppDialogWrap("是否删除?") {
                        @Override
                        public void confirm() {
                            closeAllLayout();
                            deleteCar(position);
                        }
                        @Override
                        public void cancel() {
                            closeAllLayout();
                        }
                    });
                }
            });
            return convertView;
        }

        /**
         * Each tracked layout is closed, and the set is then cleared in one step instead of
         * waiting for onClose to remove the entries one by one.
         */
        public void closeAllLayout() {
            if (mUnClosedLayouts.size() != 0) {
                for (SwipeLayout l : mUnClosedLayouts) {
                    l.close(true, false);
                }
                mUnClosedLayouts.clear();
            }
        }
    }

    /**
     * Caches the cell's child views so that findViewById runs only when a cell is inflated.
     */
    private class ViewHolder {
        private NetworkImageView iv_carpicture;
        private TextView tv_nickname;
        private TextView tv_modle;
        private TextView tv_license;
        private ImageView iv_isDefault;
        private Button bt_delete;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
