/*
 * Collects a car's nickname, license plate, frame number, engine number, default flag and a series
 * picked on a separate screen, then validates them and posts them to the server through
 * AddCarDataProcess. The series arrives only through onActivityResult, which fills series_id and
 * series_name, and saveCar will not send until series_id is non-zero. On a successful save the
 * activity returns result code 8794 and closes; otherwise it stays open and shows the server's
 * description.
 */
package com.ralsazo.yangche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.Result;
import com.ralsazo.yangche.http.process.AddCarDataProcess;
import com.ralsazo.yangche.util.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 添加用户车辆信息
 */
public class AddCarActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_nickname;
    private EditText et_license;
    private EditText et_chejia;
    private EditText et_engine;
    private ToggleButton btn_toggle;
    private TextView tv_series;

    /**
     * Copies of the field texts taken at save time; nickname may be replaced by series_name before
     * sending.
     */
    private String nickname;
    private String license;
    private String jia;
    private String engine;

    /**
     * Stays 0 until a series is chosen, and saveCar treats 0 as "no series".
     */
    private int series_id;
    private String series_name;

    /**
     * Request code used to recognise the series picker's reply in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_SERIES = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        setTitle(this, "添加汽车");
        // Runs after setContentView because the view lookups in initView need the inflated layout.
        initView();
    }

    @Override
    public void initView() {
        // The base initView wires the back button, so it must keep running here.
        super.initView();
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_license = (EditText) findViewById(R.id.et_license);
        et_chejia = (EditText) findViewById(R.id.et_chejia);
        et_engine = (EditText) findViewById(R.id.et_engine);
        btn_toggle = (ToggleButton) findViewById(R.id.btn_toggle);
        tv_series = (TextView) findViewById(R.id.tv_series);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any other id, such as the back button, falls through to BaseActivity.onClick.
        if (id == R.id.tv_add) {
            saveCar();
        } else if (id == R.id.ll_settingSeries) {
            startActivityForResult(new Intent(activity, ChooseCarSeriesActivity.class), REQUEST_CODE_CHOOSE_SERIES);
        } else {
            super.onClick(v);
        }
    }

    private void saveCar() {
        // Without a connection the method does nothing and shows no message.
        if (isNetworkConnected(activity))
        {
            nickname = et_nickname.getText().toString();
            license = et_license.getText().toString();
            jia = et_chejia.getText().toString();
            engine = et_engine.getText().toString();
            // Checks run in order and stop at the first failure: a non-empty plate must pass
            // Utils.isCarLicense, a non-empty engine number must be exactly 6 characters ("A12345"
            // passes, "12345" fails), and a series must have been chosen. An empty plate or engine
            // number skips its check.
            if (!TextUtils.isEmpty(license) && !Utils.isCarLicense(license)) {
                ToastUtil.showLong(activity, "你输入的车牌号有误，请重新输入");
                return;
            } else if (!TextUtils.isEmpty(engine) && engine.length() != 6) {//engine发动机号不为空时，才验证
                ToastUtil.showLong(activity, "发动机号不正确，请输入发动机后六位");
                return;
            } else if (series_id == 0) {
                ToastUtil.showLong(activity, "请选择汽车品牌和型号后再添加");
                return;
            }
            //如果昵称为空，自动把车型品牌号作为车辆昵称;
            if (TextUtils.isEmpty(nickname)) {
                nickname = series_name;
            }

            showDialog("正在保存...");

            // nameValuePairs is the shared list from BaseActivity, so it is cleared first to drop
            // parameters from any earlier request.
            nameValuePairs.clear();
            nameValuePairs.add(new BasicNameValuePair("user_id", AppAplication.getInstance().getUserId_2()));
            nameValuePairs.add(new BasicNameValuePair("car_id", String.valueOf(series_id)));
            nameValuePairs.add(new BasicNameValuePair("license_num", license));
            nameValuePairs.add(new BasicNameValuePair("nick_name", nickname));
            nameValuePairs.add(new BasicNameValuePair("frame_num", jia));
            nameValuePairs.add(new BasicNameValuePair("engine_num", engine));
            // The toggle state is sent as "1" when checked and "0" otherwise.
            nameValuePairs.add(new BasicNameValuePair("is_default", btn_toggle.isChecked() ? "1" : "0"));

            AddCarDataProcess addUsersCarDataProcess = new AddCarDataProcess(activity, nameValuePairs);
            try {
                addUsersCarDataProcess.processDataWithHandler(new DataProcessHandler() {
                    @Override
                    public void process(Object response, int errorCode) {
                        // Dismissed on every reply, before the status is checked.
                        dialog.dismiss();
                        LogUtils.i("errorCode", errorCode + "");
                        // Replies with another code or a null body only close the dialog; the user
                        // gets no message.
                        if (errorCode == 200 && response != null) {
                            Result rt = (Result) response;
                            if (rt.getResult() == 1) {
                                ToastUtil.showShort(activity, rt.getDescribetion());
                                // 8794 is the code the caller sees for a saved car; no data is
                                // attached.
                                setResult(8794,null);
                                finish();
                            }else{
                                ToastUtil.showShort(activity, rt.getDescribetion());
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the previous series untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE_SERIES:
                    series_name = data.getStringExtra("series_name");
                    // A missing extra gives 0, so saveCar keeps blocking the save.
                    series_id = data.getIntExtra("series_id", 0);
                    tv_series.setText(series_name);
                    break;

                default:
                    break;
            }
        }

    }

}
