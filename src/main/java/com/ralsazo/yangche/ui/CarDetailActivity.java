/*
 * Shows one of the user's cars, or a blank form for adding one, depending on the "isAddCar" extra,
 * which defaults to true. In edit mode the fields are filled from intent extras and locked. The
 * first tap on tv_save unlocks them and sets isSave, and the next tap calls save(). In add mode a
 * series must first be picked on a separate screen; its result sets car_id and series_name in
 * onActivityResult, and tv_save then calls add(). Both requests post the same fields with
 * HttpVolleyUtils and finish only when the response's result is 1.
 */
package com.ralsazo.yangche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.DialogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户车辆信息
 */
public class CarDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * true shows the add form; false shows an existing car read-only until the user taps edit.
     */
    private boolean isAddCar;

    private TextView tv_series, tv_save;
    private CheckBox cbDefault;
    private EditText license, frame, engine;
    private ImageView iv_select_carserie;

    private String car_id = "";              //车辆所属车系编号
    private String license_num = "";           //车牌号
    private String frame_num = "";             //车架号
    private String engine_num = "";            //发动机号
    private String series_name = "";           //车系名称
    private boolean is_default = false;  //是否为默认车辆 0否 1是
    /**
     * false while an existing car is only being viewed; the first tap on tv_save sets it so the
     * next tap submits through save().
     */
    private boolean isSave = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cars_detail);
        // A missing extra means add mode, so the detail extras below are read only when the caller
        // passes false.
        isAddCar = getIntent().getBooleanExtra("isAddCar", true);

        if (!isAddCar) {
            car_id = getIntent().getStringExtra("car_id");
            license_num = getIntent().getStringExtra("license_num");
            frame_num = getIntent().getStringExtra("frame_num");
            engine_num = getIntent().getStringExtra("engine_num");
            series_name = getIntent().getStringExtra("series_name");
            // Only the exact string "1" marks the car as default; any other value leaves the box
            // unchecked.
            if (getIntent().getStringExtra("is_default").equals("1")) {
                is_default = true;
            } else {
                is_default = false;
            }
        }
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        tv_series = (TextView) findViewById(R.id.tv_series);
        // In add mode these fields still hold their empty-string defaults, so the form starts
        // blank.
        tv_series.setText(series_name);
        license = (EditText) findViewById(R.id.et_license);
        license.setText(license_num);
        frame = (EditText) findViewById(R.id.et_jia);
        frame.setText(frame_num);
        engine = (EditText) findViewById(R.id.et_engine);
        engine.setText(engine_num);
        cbDefault = (CheckBox) findViewById(R.id.cb_cardefault);
        cbDefault.setChecked(is_default);
        tv_save = (TextView) findViewById(R.id.tv_save);
        iv_select_carserie = (ImageView) findViewById(R.id.iv_car_serie_name);

        if (isAddCar) {
            setTitle(this, "添加汽车");
            tv_save.setText("添加");
            iv_select_carserie.setVisibility(View.VISIBLE);
        } else {
            setTitle(this, "汽车详情");
            tv_save.setText("编辑");
            iv_select_carserie.setVisibility(View.INVISIBLE);
            // Turning off focusable-in-touch-mode keeps the text read-only; the edit tap on
            // tv_save turns it back on.
            license.setFocusableInTouchMode(false);
            frame.setFocusableInTouchMode(false);
            engine.setFocusableInTouchMode(false);
            cbDefault.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_carModel) {
            // The series can only be picked while adding; in edit mode tapping this row does
            // nothing.
            if (isAddCar) {
                try {
                    // The selection screen is resolved by class name at runtime; if it cannot be
                    // loaded or started, the catch shows a toast instead.
                    Class selectCarTypeActivity = Class.forName("com.ralsazo.chebymall.activity.SelectCarTypeActivity");
                    Intent intentSelect = new Intent(this, selectCarTypeActivity);
                    intentSelect.putExtra("isYangCheSelect", true);
                    startActivityForResult(intentSelect, SERIES_REQEUST);
                } catch (Exception e) {
                    ToastUtil.showShort(activity, "选择车系界面打开失败");
                    e.printStackTrace();
                }
            }
        } else if (i == R.id.tv_save) {
            // car_id stays empty until a series is chosen in add mode or the caller supplies it in
            // edit mode, so nothing is submitted without it.
            if (TextUtils.isEmpty(car_id)) {
                ToastUtil.showLong(activity, "请选择车系");
            } else {
                license_num = license.getText().toString();
                // An empty plate passes, and a non-empty one must satisfy Utils.isCarLicense. On a
                // bad plate the error dialog shows; in add mode or on the save tap the method
                // stops there, and only the first tap in edit mode goes on to unlock the form.
                if (!TextUtils.isEmpty(license_num) && !Utils.isCarLicense(license_num)) {
                    DialogUtils.ErrorRemindDialogShow(CarDetailActivity.this, "错误", "请输入正确的车牌号");
                    if (isAddCar || isSave) {
                        return;
                    }
                    license.setEnabled(true);
                }
                // The current texts are copied into the fields that add() and save() send.
                frame_num = frame.getText().toString();
                engine_num = engine.getText().toString();
                if (isAddCar) {
                    add();
                } else {
                    if (isSave) {
                        save();
                    } else {
                        // First tap in edit mode: relabel the button, make the inputs editable,
                        // focus the plate and set isSave so the next tap saves.
                        tv_save.setText("保存");
                        license.setFocusableInTouchMode(true);
                        frame.setFocusableInTouchMode(true);
                        engine.setFocusableInTouchMode(true);
                        cbDefault.setEnabled(true);
                        license.requestFocus();
                        isSave = true;
                    }
                }
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection leaves the current series untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SERIES_REQEUST:
                    // The chosen series comes back under "serieName" and "carId"; once car_id
                    // holds a value, the check on tv_save no longer blocks submission.
                    series_name = data.getStringExtra("serieName");
                    car_id = data.getStringExtra("carId");
                    tv_series.setText(series_name);

                    break;
            }
        }
    }

    private void save() {
        showDialog("提交中...");
        RequestParams params = new RequestParams();
        params.addParameter("car_id", car_id);
        params.addParameter("user_id",  AppAplication.getInstance().getUserId_2());
        params.addParameter("frame_num", frame_num);
        params.addParameter("engine_num", engine_num);
        params.addParameter("license_num", license_num);
        // The checkbox state is sent as "1" or "0", the same encoding the is_default extra uses.
        params.addParameter("is_default", cbDefault.isChecked() ? 1 + "" : 0 + "");
        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        httpVolleyUtils.sendPostRequest(this,
                "https://carservice.example:8443/yangche3/service/customer/private/updateCustCarInfo.do", params,
                new ICallBack() {

            @Override
            public void onSuccess(JSONObject response) {
                dialog.dismiss();
                // The server's "describetion" text is shown in every branch, whether the update
                // succeeded, failed or lacked the response object.
                String describetion = response.optString("describetion");
                try {
                    JSONObject json = response.getJSONObject("update_cust_car_info_response");
                    // Only result 1 counts as success and finishes with RESULT_OK; a missing
                    // response object throws JSONException and ends in the same message toast.
                    if (json.optInt("result") == 1) {
                        ToastUtil.showShort(activity, describetion);
                        setResult(RESULT_OK);
                        finish();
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
                // Transport or server failures dismiss the dialog and show a fixed message instead
                // of the server text.
                dialog.dismiss();
                ToastUtil.showLong(activity, "保存失败");
            }
        });
    }

    /**
     * Sends the same parameters as save() to the insert endpoint; only the response object name
     * and the result code handed back differ.
     */
    private void add() {
        showDialog("提交中...");
        RequestParams params = new RequestParams();
        params.addParameter("car_id", car_id);
        params.addParameter("user_id",  AppAplication.getInstance().getUserId_2());
        params.addParameter("frame_num", frame_num);
        params.addParameter("engine_num", engine_num);
        params.addParameter("license_num", license_num);
        params.addParameter("is_default", cbDefault.isChecked() ? 1 + "" : 0 + "");
        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        httpVolleyUtils.sendPostRequest(this,
                "https://carservice.example:8443/yangche3/service/customer/private/insertNewCar.do", params,
                new ICallBack() {

            @Override
            public void onSuccess(JSONObject response) {
                dialog.dismiss();
                String describetion = response.optString("describetion");
                try {
                    JSONObject json = response.getJSONObject("insert_new_car_response");
                    if (json.optInt("result") == 1) {
                        ToastUtil.showShort(activity, describetion);
                        // Success finishes with result code 8794 and no data, not the RESULT_OK
                        // that save() uses.
                        setResult(8794, null);
                        finish();
                    } else {
                        ToastUtil.showShort(activity, describetion);
                    }
                } catch (Exception e) {
                    ToastUtil.showShort(activity, describetion);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.showShort(activity, "添加失败");
                dialog.dismiss();
            }
        });
    }

    /**
     * Request code that links the series-selection launch to its branch in onActivityResult.
     */
    private static final int SERIES_REQEUST = 1004;
}
