/*
 * Lets a user write a car question and send it either as an online question or as a phone
 * consultation request. The question type comes from a dialog list built from the
 * consult_picker_data array, and the chosen position plus one is stored as the classification id
 * in the static Utils state. The car comes back from SelectCarTypeActivity through
 * onActivityResult into carband, carseries and carname. Both send buttons run the same checks on
 * the typed text and on the two selector labels before posting. Touches outside a focused EditText
 * hide the soft keyboard, and back ends the whole flow through finishAll.
 */
package com.ralsazo.chebymall.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.consult.activity.ConsultantListActivity;
import com.ralsazo.consult.util.Utils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;

import java.util.HashMap;

import org.json.JSONObject;

public class ConsultantMainActivityConsult extends ConsultBaseActivity implements View.OnClickListener{
	private RelativeLayout selector_allCartype;
	private RelativeLayout selector_allQuestiontype;
	private TextView consult_netfriend;
	private TextView consult_telconsultant;
	private EditText consult_detail;
	private TextView selector_category;
	private String user_id;
	/**
	 * Labels of the question types, loaded in init; the dialog list shows them in order, and a
	 * row's position indexes back into this array.
	 */
	private String[] data;
    ListView mCarTypeListView;
	private TextView wentiku, titl;
	TextView chexingchexi;
	private static final int QUESTIONIWAN_REQUEST_CODE = 0;
	private static final int QUESTIONIWAN_REQUEST_CODE_CARTYPE = 1;
	private static final int QUESTIONIWAN_REQUEST_CODE_SERIES = 2;
	HashMap<String, Object> problemsPhoneProblems;
    Dialog dialog;
	 /**
	  * Car selection returned by SelectCarTypeActivity; both values stay empty until a result with
	  * code 1200 arrives.
	  */
	 String carband="",carseries="";
	 String carname = "";
	@Override
	protected void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		setContentView(R.layout.consult_woyaotiwen);
		// Resets the shared Utils selection to classification 3 with no brand or series, so values
		// from an earlier visit do not carry over.
		Utils.setClassification_id(3);
		Utils.setBrand_id(0);
		Utils.setSeries(0);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		// The user id is taken from the application object, not from the intent, and is stored
		// through Utils only when it is non-empty.
		if (intent != null) {
			user_id=AppAplication.getInstance().getUserId_2();
			Log.i("CMainuerid", "userid=" + user_id);
			if (user_id != null && !user_id.equals("")) {
				Utils.storeUserId(this, user_id);
				String userid = Utils.getUserId(this, "user_id",
						"user_id");
				Log.i("userid", "userid=" + userid);
			}
		}

		data = this.getResources().getStringArray(R.array.consult_picker_data);
		findViewById(R.id.tv_back).setOnClickListener(this);
		consult_detail = (EditText) findViewById(R.id.woyaotiwen_multiline_detail);
		selector_category = (TextView) findViewById(R.id.woyaotiwen_yongche);
		wentiku = (TextView) findViewById(R.id.wentiku);
		titl=(TextView) findViewById(R.id.tv_titl);
		titl.setText("我要提问");
		chexingchexi = (TextView) findViewById(R.id.tv_consult_suoyouchexing);
		selector_allCartype = (RelativeLayout) findViewById(R.id.rl_xuanzechexing);
		selector_allQuestiontype = (RelativeLayout) findViewById(R.id.rl_xuanzeleixing);
		consult_netfriend = (TextView) findViewById(R.id.woyaotiwen_consult_netfriend);
		consult_telconsultant = (TextView) findViewById(R.id.woyaotiwen_consult_telconsultant);

		consult_netfriend.setOnClickListener(this);
		selector_allCartype.setOnClickListener(this);
		selector_allQuestiontype.setOnClickListener(this);
		consult_telconsultant.setOnClickListener(this);
		wentiku.setOnClickListener(this);

        // The dialog is built once here and reused; each show only sets a fresh adapter on the
        // same list.
        View view=View.inflate(this, R.layout.consult_cartype_listview, null);
		mCarTypeListView=(ListView) view.findViewById(R.id.consult_cartype_listview);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(view, params);

		mCarTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("position", position + "");
				// List positions start at 0 and classification ids at 1, so tapping the first row
				// stores id 1 and shows data[0] as the label.
				Utils.setClassification_id(position + 1);
				selector_category.setText(data[position]);
				if (dialog != null)
					dialog.dismiss();
			}
		});

	}
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            finishAll();
        } else if (id == R.id.wentiku) {
            Intent consultIntent = new Intent();
            consultIntent.setClass(this, ConsultantListActivity.class);
            startActivity(consultIntent);
        } else if (id == R.id.rl_xuanzeleixing) {
            // The adapter is attached after show, each time the selector is tapped, and reads the
            // data array filled in init.
            dialog.show();
            mCarTypeListView.setAdapter(new Myadater(this));
        } else if (id == R.id.rl_xuanzechexing) {
            Intent i = new Intent(this, SelectCarTypeActivity.class);
            i.putExtra("isForConsult", true);
            // isForConsult is passed to the car picker; its result is handled in onActivityResult.
            startActivityForResult(i, QUESTIONIWAN_REQUEST_CODE_CARTYPE);
        } else if (id == R.id.woyaotiwen_consult_netfriend) {
            // Checks run in order and stop at the first failure: empty text after trimming, then
            // fewer than 10 characters, then either selector label still equal to its prompt text,
            // which means no choice was made.
            String consultText = consult_detail.getText().toString()
                    .trim();
            if ((consultText == null || consultText.equals(""))) {
                ToastCenterUtil.errorShowLong(this,
                        "输入的问题详情不能为空");
            } else if (consultText.length() < 10) {
                ToastCenterUtil.errorShowLong(this,
                        "问题内容应不小于10个字符");
            } else if (selector_category.getText().toString()
                    .equals("请选择问题类型")) {
                ToastCenterUtil.errorShowLong(this, "请选择问题类型");
            } else if (chexingchexi.getText().toString().equals("请选择车型车系")) {
                ToastCenterUtil.errorShowLong(this, "请选择车型车系");
            } else {
                // The classification id is read back from Utils, so it stays 3 unless a row in the
                // type dialog was tapped.
                commitConsultQuestionData(AppAplication.getInstance().getUserId_2(),
                        Utils.getClassification_id(), null, consultText,
                        carband, carseries);
            }
        } else if (id == R.id.woyaotiwen_consult_telconsultant) {
            String TelconsultText = consult_detail.getText().toString()
                    .trim();

            if (TelconsultText == null
                    || TelconsultText.equals("")) {
                ToastCenterUtil.errorShowLong(this,
                        "输入的问题详情不能为空");
            } else if (TelconsultText.length() < 10) {
                ToastCenterUtil.errorShowLong(this,
                        "问题内容应不小于10个字符");
            } else if (selector_category.getText().toString()
                    .equals("请选择问题类型")) {
                ToastCenterUtil.errorShowLong(this, "请选择问题类型");
            } else if (chexingchexi.getText().toString().equals("请选择车型车系")) {
                ToastCenterUtil.errorShowLong(this, "请选择车型车系");
            } else {
                telConsultantData(AppAplication.getInstance().getUserId_2(),
                        Utils.getClassification_id(), null, TelconsultText,
                        carband, carseries);
            }
        }
    }

	private void commitConsultQuestionData(String userID,
			int classification_id, String detail, String text,
			String car_brand, String car_series) {

		// Without a network connection the method returns without sending anything or telling the
		// user.
		if (isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			// The user id is sent under two keys, user_id and userId.
			params.addParameter("user_id", userID);
			params.addParameter("userId", userID);
			params.addParameter("car_brand", car_brand);
			params.addParameter("car_series", car_series);
			params.addParameter("text", text);
			params.addParameter("classification_id", classification_id + "");
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils.sendPostSSLRequest(this, "https://cba.consult.example:8443/yangche3/service/customer/private/consult_question.do", params, new ICallBack() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.i("getdataback", "data=" + jsonObject.toString());
                    String description = jsonObject.optString("description");
                    ToastCenterUtil.warningShowLong(ConsultantMainActivityConsult.this,
                            description);
                }

                @Override
                public void onFailure() {

                }
            });
		}
	}

	private void telConsultantData(String userID, int classification_id,
			String detail, String text, String car_brand, String car_seriesId) {

		if (isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			params.addParameter("user_id", userID);
			params.addParameter("userId", userID);
			params.addParameter("car_band", carband);
			params.addParameter("car_series", carseries);
			params.addParameter("classification_id", classification_id + "");
			params.addParameter("text", text);
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			// This request goes through sendPostRequest, while the online question uses
			// sendPostSSLRequest.
			httpUtils.sendPostRequest(this, "https://cba.consult.example:8443/yangche3/service/customer/private/phone_consult.do", params, new ICallBack() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.i("getdataback", "data=" + jsonObject.toString());
                    String description = jsonObject.optString("description");
                    ToastCenterUtil.sucessShowLong(ConsultantMainActivityConsult.this,
                            description);
                }

                @Override
                public void onFailure() {

                }
            });

		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 1200 counts as a chosen car; any other result, including a cancel,
		// keeps the previous selection and label.
		if (1200 == resultCode) {
			Log.i("咨询","返回成功了");
			// The brand arrives as an int and is turned into text, so a missing extra yields "0".
			carband = intent.getIntExtra("carband", 0)+"";
			carseries = intent.getStringExtra("carid");
			carname = intent.getStringExtra("carName");
			Log.i("返回",carband+":"+carseries+":"+carname);
			// Replacing the prompt text with the car name is what lets the submit checks pass the
			// car test.
			chexingchexi.setText(carname);
		}
	}
    /**
     * 点击空白区域隐藏键盘.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked for hiding the keyboard, and it then follows the normal
        // dispatch. Other actions go to the window first and fall back to onTouchEvent when the
        // window does not consume them.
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
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds. With the field at left 20, top 100 and size 300 by 80, the bounds are 20 to 320 and
     * 100 to 180: a touch at (50, 150) keeps the keyboard and one at (50, 200) hides it. The
     * comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so back closes the flow through finishAll and no key reaches
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAll();
		}
		return true;
	}
	/**
	 * Adapter for the question type dialog, showing each entry of data as one row.
	 */
	private class Myadater extends BaseAdapter {
		private Context context;
		public Myadater(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			return data.length;
		}
		@Override
		public Object getItem(int arg0) {
			return data[arg0];
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = arg1;
			Holder holder = null;
			// A Holder is created only when no recycled view is passed in; the tag is then read
			// back in both cases, so recycled rows reuse their TextView.
			if (view == null) {
				holder = new Holder();
				view = View.inflate(context, R.layout.consult_woyaotiwen_selector_listview_item,
						null);
				holder.mTv = (TextView) view.findViewById(R.id.text);
				view.setTag(holder);
			}
			holder = (Holder) view.getTag();
			holder.mTv.setText(data[arg0]);
			return view;
		}

	}
	class Holder {
		TextView mTv;

	}
}
