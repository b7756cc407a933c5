/*
 * Edits one attribute of a car and posts it to the server. The intent supplies the title, the
 * current value, the car id and a parameter name that is also used as the request field key.
 * Saving requires a non-empty value, then applies a format check for the licence number or the
 * engine number. It then sends the car id, the parameter and value, and the user id. When the
 * server returns result 1, the new value goes back to the caller as "data" and the screen closes.
 */
package com.ralsazo.yangche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.Result;
import com.ralsazo.yangche.http.process.ModifyCarDataProcess;
import com.ralsazo.yangche.util.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ModifyCarDetailActivity extends BaseActivity{
	private EditText et_modify;
	private String data;
	private Intent intent;
	private String car_id;
	private String param;
	private String extra;

    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_modify); 
        initViews();
        intent = getIntent();
        setTitle(this, intent.getStringExtra("title"));
        extra = intent.getStringExtra("value");
        et_modify.setText(intent.getStringExtra("value"));
        // Puts the cursor after the prefilled value.
        et_modify.setSelection(extra.length());
        car_id = intent.getStringExtra("car_id");
        param = intent.getStringExtra("param");
        // Only these three parameter names get an example hint; any other name leaves the field
        // without one.
        if (param.equals("license_num")){
        	et_modify.setHint("例如(京A12345)");
        }else if (param.equals("frame_num")){
        	et_modify.setHint("例如(LFV3A28K0G3037014)");
        }else if (param.equals("engine_num")){
        	et_modify.setHint("例如(S63B44)");
        }
        LogUtils.i(TAG, car_id);
    }  
  
    private void initViews() {  
    	super.initView();
    	et_modify = (EditText) findViewById(R.id.et_modify);
    } 
  
    @Override
    public void onClick(View v) {
    	// Clicks on anything other than save fall through to the base class handling.
    	if (v.getId() == R.id.tv_save) {
    		data = et_modify.getText().toString();
    		if (!TextUtils.isEmpty(data)) {
    			postCall("http://service.example:8080/yangche3/service/customer/private/update_cust_car_info.do",data);
    		}else if (TextUtils.isEmpty(data)) {
    			ToastUtil.showShort(this, "不能为空");
    		}
    	} else {
    		super.onClick(v);  
    	}  
    } 
    
    private void postCall(String url, final String data) {
    	// The licence number must pass `Utils.isCarLicense`, and the engine number must be exactly
    	// six characters: "S63B44" (6) passes, "S63B4" (5) is refused; other parameters get no
    	// format check here.
    	if (param.equals("license_num")) {
    		if (!Utils.isCarLicense(data)) {
    			ToastUtil.showShort(activity, "车牌号不正确，请重新输入");
    			return ;
    		}
    	}else if(param.equals("engine_num")){
    		if (data.length()!=6) {
    			ToastUtil.showLong(activity, "发动机号不正确，请输入发动机后六位");
    			return;
    		}
    	}
		if (!isNetworkConnected(activity)) {
			return ;
		}
    	showDialog("正在获取数据...");
		// `nameValuePairs` is shared with the base class and reused, so it is cleared first to
		// avoid sending earlier entries.
		nameValuePairs.clear();
		nameValuePairs.add(new BasicNameValuePair("car_id", car_id));
		// The parameter name from the intent becomes the field key, so one request path serves
		// every editable attribute.
		nameValuePairs.add(new BasicNameValuePair(param, data));
		nameValuePairs.add(new BasicNameValuePair("user_id", AppAplication
				.getInstance().getUserId_2()));
		ModifyCarDataProcess carDataProcess = new ModifyCarDataProcess(activity, nameValuePairs);
		try {
			carDataProcess.processDataWithHandler(new DataProcessHandler() {
				@Override
				public void process(Object result, int errorCode) {
					dialog.dismiss();
					// A non-200 code or null result only dismisses the progress dialog, with no
					// message.
					if (errorCode == 200 && result != null) {
						if (((Result)result).getResult() == 1) {
							ToastUtil.showShort(activity, "修改成功!");
							Intent intent = new Intent();
							intent.putExtra("data", data);
							ModifyCarDetailActivity.this.setResult(RESULT_OK, intent);
							finish();
						}else {
							ToastUtil.showShort(activity, "修改失败，请稍后再试");
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
