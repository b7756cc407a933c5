/*
 * Lets the user edit a home address made of an area (province, city and district), a street picked
 * from a server-supplied list, and free-text detail, then saves it. Intent extras seed the fields,
 * and the comma-separated area code is split into three codes. The district code drives a street
 * lookup whose result fills `streets`. Choosing a new area in the popup clears the street and
 * reloads that list, and choosing a row in the street dialog sets the street name, code and
 * checked index. Saving checks all three parts, sends one comma-joined address string, stores it
 * in the application object on success and returns a shorter form to the caller.
 */
package com.ralsazo.yangche.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.Result;
import com.ralsazo.yangche.http.process.GetAddressProcess;
import com.ralsazo.yangche.http.process.UpdateUserInfoDataProcess;
import com.ralsazo.yangche.ui.view.AddressPopupWindow;
import com.ralsazo.yangche.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyAddressActivity extends BaseActivity implements View.OnClickListener {

	AddressPopupWindow addressPop;
	private String province;
	private String city;
	private String district;
	private String provinceCode ;
	private String cityCode ;
	private String districtCode ;
	protected String areaCode;
	protected String streetCode;
	private String street;
	protected String area;
	/**
	 * Starts empty and is replaced whole by each successful street lookup; each map is read by its
	 * "name" and "code" keys.
	 */
	private List<Map<String, String>> streets = new ArrayList<Map<String,String>>();
	HashMap<String, Object> problemsResult = null;
	private AlertDialog.Builder dilogBuilder;
	private ListView listView;
	private AlertDialog alertDialog;
	private ListAdapter alertAdapter;
	private View layout_2;
	/**
	 * Index into `streets` of the checked dialog row; reset to 0 whenever the area changes, so it
	 * always refers to the current list.
	 */
	private int streetPosition;
	private EditText et_detailAddress;//详细地址
	private TextView tv_area;
	private String detailAddress;
	private TextView tv_street;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.technician_myinformation_change_address);
		initView();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		tv_street = (TextView) findViewById(R.id.tv_street);
		// The dialog content is inflated and the dialog built once here, so `alertStreetDialog`
		// only rebinds the adapter and listener before each show.
		LayoutInflater inflater=(LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE);
		layout_2=inflater.inflate(R.layout.myview,(ViewGroup)findViewById(R.id.layout_myview));
		listView = (ListView)layout_2.findViewById(R.id.mylistview);
		dilogBuilder = new AlertDialog.Builder(activity);
		et_detailAddress = (EditText) findViewById(R.id.technician_register_detail_address);
		tv_area = (TextView) findViewById(R.id.tv_area);
		dilogBuilder.setView(layout_2);
		alertDialog = dilogBuilder.create();
	}
	
	private void initData() {
		if(getIntent()!=null){
			area = getIntent().getStringExtra("area");
			street = getIntent().getStringExtra("street");
			detailAddress = getIntent().getStringExtra("detailAddress");
			areaCode= getIntent().getStringExtra("areaCode");
			// Expects "provinceCode,cityCode,districtCode"; for example "11,1101,110101" gives
			// three codes, while any other count leaves all three codes null before the street
			// lookup runs.
			String[] split = areaCode.split(",");
			for (int i = 0; i < split.length; i++) {
				LogUtils.i(TAG,split[i]);
			}
			if(split.length == 3){
				provinceCode = split[0];
				cityCode = split[1];
				districtCode = split[2];
			}
			streetCode= getIntent().getStringExtra("streetCode");
			// Starts loading streets for the existing district at once, so the street dialog is
			// usually ready by the time the user opens it.
			getAddressList(districtCode);
			tv_area.setText(area);
			tv_street.setText(street);
			et_detailAddress.setText(detailAddress);
			if (!TextUtils.isEmpty(detailAddress)) {
				// Puts the cursor after the existing text instead of at position 0.
				et_detailAddress.setSelection(detailAddress.length());
			}
		}
		addressPop = new AddressPopupWindow(this, this, new AddressPopupWindow.GetAddress() {
			@Override
			public void getAddress(String province, String city,
					String district, String provinceCode, String cityCode,
					String districtCode) {
				// Names are joined with no separator, so "A", "B", "C" shows as "ABC".
				area = province+city+district;
				if (area!=null) {
					tv_area.setText(area);
					ModifyAddressActivity.this.province = province;
					ModifyAddressActivity.this.city = city;
					ModifyAddressActivity.this.district = district;
					ModifyAddressActivity.this.provinceCode = provinceCode;
					ModifyAddressActivity.this.cityCode = cityCode;
					ModifyAddressActivity.this.districtCode = districtCode;
					// A street belongs to the old district, so it is cleared and must be picked
					// again; save is refused until it is, and the list is refetched for the new
					// district.
					street = "";
					streetPosition = 0;
					tv_street.setText(street);
					getAddressList(districtCode);
				}
				
			}
		});
		tv_area.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_reback) {
			finish();
		} else if (id == R.id.tv_area) {
			addressPop.showAtLocation((View) findViewById(R.id.single_info_finish_pop_bottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (id == R.id.tv_street) {
			alertStreetDialog();
		} else if (id == R.id.tv_save) {
			// Checks run in order area, street, detail; only the first empty one is reported and
			// the request is not sent.
			detailAddress = et_detailAddress.getText().toString().trim();
			if (TextUtils.isEmpty(area)) {
				ToastUtil.showShort(activity, "请选择所在地区");
			}else if (TextUtils.isEmpty(street)) {
				ToastUtil.showShort(activity, "请选择所在街道");
			}else if (TextUtils.isEmpty(detailAddress)) {
				ToastUtil.showShort(activity, "请填写详细地址");
			}else{
				modifyAddress();
			}
		}
	}

	private void modifyAddress() {
		if (Utils.isNetworkAvailable(this)) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.clear();
			NameValuePair userId = new BasicNameValuePair("user_id", user_id);
			// Seven comma-joined fields in a fixed order: area, street, detail, then the province,
			// city, district and street codes; the same string is stored locally on success.
			NameValuePair address = new BasicNameValuePair("address", area+","+street+","+detailAddress+","+provinceCode+","+cityCode+","+districtCode+","+streetCode);
			nameValuePairs.add(userId);
			nameValuePairs.add(address);
			UpdateUserInfoDataProcess dataProcess = new UpdateUserInfoDataProcess(activity, nameValuePairs);
			try {
				dataProcess.processDataWithHandler(new DataProcessHandler() {

					@Override
					public void process(Object response, int errorCode) {
						ModifyAddressActivity.this.dialog.dismiss();
						LogUtils.i("errorCode", errorCode+"");
						// A non-200 code or null response only dismisses the dialog, leaving the
						// screen open with no message.
						if (errorCode == 200 && response != null) {
							int result = ((Result)response).getResult();
							String describetion = ((Result)response).getDescribetion();
							// A result of 1 means saved; any other value shows the server's
							// description text.
							if (result == 1) {
								ToastUtil.showShort(activity, "修改成功!");
								AppAplication.getInstance()
								.setHomeAddress(area+","+street+","+detailAddress+","+provinceCode+","+cityCode+","+districtCode+","+streetCode);
								Intent intent = new Intent();
								// The caller only receives area, street and detail, not the codes.
								intent.putExtra("data", area+","+street+","+detailAddress);
								setResult(RESULT_OK, intent);
								finish();
							}else {
								ToastUtil.showShort(activity, describetion);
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
	public boolean dispatchTouchEvent(MotionEvent ev) {  
        // On each ACTION_DOWN the soft keyboard is hidden when the focused view is an EditText and
        // the touch falls outside it, then the event is dispatched normally; other actions go to
        // the window first and fall back to `onTouchEvent`.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {   
            View v = getCurrentFocus();  
            if (isShouldHideInput(v, ev)) {  

            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
            	if (imm != null) {  
            		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
            	}  
            }  
            return super.dispatchTouchEvent(ev);  
        }  
        if (getWindow().superDispatchTouchEvent(ev)) {  
            return true;  
        }  
        return onTouchEvent(ev);  
    }  

    /**
     * Compares the touch point against the view's bounds in window coordinates; comparisons are
     * strict, so a touch exactly on an edge counts as outside and hides the keyboard.
     */
    public  boolean isShouldHideInput(View v, MotionEvent event) {  
        if (v != null && (v instanceof EditText)) {  
            int[] leftTop = { 0, 0 };  
            //获取输入框当前的location位置  
            v.getLocationInWindow(leftTop);  
            int left = leftTop[0];  
            int top = leftTop[1];  
            int bottom = top + v.getHeight();  
            int right = left + v.getWidth();  
            if (event.getX() > left && event.getX() < right  
                    && event.getY() > top && event.getY() < bottom) {  
                // 点击的是输入框区域，保留点击EditText的事件  
                return false;  
            } else {  
                return true;  
            }  
        }  
        return false;  
    }  

    private void getAddressList(String parentCode){
    	// When offline, returns without a request, so `streets` keeps its previous contents and
    	// the dialog may keep reporting that it is still loading.
    	if (!Utils.isNetworkConnected(activity)) {
    		return ;
    	}
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.clear();
    	NameValuePair parent_id = new BasicNameValuePair("parent_id", parentCode);
    	nameValuePairs.add(parent_id);
    	DataProcess getAddressProcess = new GetAddressProcess(activity, nameValuePairs);
    	try {
    		getAddressProcess.processDataWithHandler(new DataProcessHandler() {

    			@Override
    			public void process(Object problems, int errorCode) {
    				LogUtils.i("errorCode", errorCode+"");
    				if (errorCode == 200) {
    					// The response is read as a map holding an Integer "result" and a
    					// "streetModelLists" list; only a result above 0 replaces `streets`.
    					problemsResult = (HashMap<String, Object>) problems;
    					int result = (Integer) problemsResult.get("result");
    					if (result > 0) {
    						streets = (List<Map<String, String>>) problemsResult.get("streetModelLists");
    						// An empty list is only logged; it still replaces the old list, so the
    						// street dialog will refuse to open.
    						if (streets.size() == 0) {
    							LogUtils.i("streetCode", ModifyAddressActivity.this.streetCode + "");
							}
							LogUtils.i("types", streets.toString()+"");
    					}

    				}
    			}
    		});

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
  //街道列表 对话框
  	private void alertStreetDialog() {
  		// Opens only with a non-empty list; otherwise a prompt asks the user to wait for the
  		// street list.
  		if (streets != null && streets.size()!=0) {
  			// A fresh adapter is built on each show so it reflects the latest `streets`, mapping
  			// each map's "name" to the row text.
  			alertAdapter = new SimpleAdapter(activity, streets, R.layout.cars_list_cell, new String[]{"name"}, new int[]{R.id.car_name});
  			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);//设置listview的点击模式为单选，
  			listView.setAdapter(alertAdapter);
  			// Re-checks the previously chosen row, or row 0 after an area change.
  			listView.setItemChecked(streetPosition, true);//点击对话框时选中position
  			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  				@Override
  				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
  					streetPosition = position;
  					// Both code and name come from the same map, so `streetCode` and `street` stay
  					// paired for the save request.
  					streetCode = streets.get(position).get("code");
  					street = streets.get(position).get("name");
  					LogUtils.i(TAG, "code:"+streetCode+" name:"+street);
  					tv_street.setText(street);
  					alertDialog.dismiss();
  				}
  			});     
  			alertDialog.show();
  		}else{
  			ToastUtil.showShort(this, "正在获取街道列表，请稍后再试");
  		}
  	}
}
