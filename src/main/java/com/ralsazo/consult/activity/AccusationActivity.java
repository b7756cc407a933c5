/*
 * Shows a report form for a question or an answer, taking the reported user's id, the item id, a
 * nickname and a type from the launching intent. Five visible radio buttons choose a report
 * category, and their listeners keep one checked; only the fifth shows a free-text field.
 * Submitting posts the category, the reporter and reported ids, the item id and the type through
 * HttpVolleyUtils. It then shows a toast from the server's report code and closes. A failed
 * request re-enables the button so the user can retry, and closing hides the soft keyboard first.
 */
package com.ralsazo.consult.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.consult.R;
import com.ralsazo.consult.util.Utils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import org.json.JSONObject;

public class AccusationActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_back;
	private TextView tv_aed;
	private TextView wentiku;
	Button btSubmit_report;
	private int classification_id;
	RadioButton rb1;
	RadioButton rb2;
	RadioButton rb3;
	RadioButton rb4;
	RadioButton rb5;
	RadioButton rb6;
	private EditText et_a;
	private TextView titl;
	private TextView tv_type;
	private boolean flag;
	private String nick_name;
	private int type;
	private String qaid;
	private String user_id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_accusation);
		// The type value 1 labels the screen as a question report, and any other value labels it
		// as an answer report; it is also sent unchanged as the type parameter.
		type=getIntent().getExtras().getInt("type");
		user_id=getIntent().getStringExtra("user_id");
		qaid=getIntent().getExtras().getString("qaid");
		nick_name=getIntent().getExtras().getString("nick_name");
		Log.i("userqaid", "user_id="+user_id+"   qaid="+qaid+"   nick_name="+nick_name+"    type="+type);
		
		findViewById(R.id.wentiku).setOnClickListener(this);
		tv_back =(TextView)findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		titl =(TextView)findViewById(R.id.tv_titl);
		wentiku =(TextView)findViewById(R.id.wentiku);
		tv_type = (TextView)findViewById(R.id.tvContent_report);
		if(type==1){
			tv_type.setText("举报类型：举报问题");
		}else{
			tv_type.setText("举报类型：举报回答");
		}
		titl.setText("举报");
		wentiku.setText("");
		tv_aed =(TextView)findViewById(R.id.tvNickName_report);
		tv_aed.setText(nick_name);
		et_a = (EditText)findViewById(R.id.etContent_report);
		// The free-text field starts hidden, and only the fifth category's listener makes it
		// visible again.
		et_a.setVisibility(View.GONE);
		
		btSubmit_report = (Button)findViewById(R.id.btSubmit_report);
		btSubmit_report.setOnClickListener(this);
		rb1 = (RadioButton) findViewById(R.id.radio1_report);
		rb2 = (RadioButton) findViewById(R.id.radio2_report);
		rb3 = (RadioButton) findViewById(R.id.radio3_report);
		rb4 = (RadioButton) findViewById(R.id.radio4_report);
		rb5 = (RadioButton) findViewById(R.id.radio5_report);
		rb6 = (RadioButton) findViewById(R.id.radio6_report);
		// The sixth button is hidden, but every listener still unchecks it.
		rb6.setVisibility(RadioButton.INVISIBLE);
		// Each listener checks its own button and clears the other five by hand, which keeps a
		// single selection; buttons one to four also hide the text field again.
		rb1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				rb1.setChecked(true);
				rb2.setChecked(false);
				rb3.setChecked(false);
				rb4.setChecked(false);
				rb5.setChecked(false);
				rb6.setChecked(false);
				et_a.setVisibility(View.GONE);
			}
		});
		rb2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				rb1.setChecked(false);
				rb2.setChecked(true);
				rb3.setChecked(false);
				rb4.setChecked(false);
				rb5.setChecked(false);
				rb6.setChecked(false);
				et_a.setVisibility(View.GONE);
			}
		});
		rb3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				rb1.setChecked(false);
				rb2.setChecked(false);
				rb3.setChecked(true);
				rb4.setChecked(false);
				rb5.setChecked(false);
				rb6.setChecked(false);
				et_a.setVisibility(View.GONE);
			}
		});
		rb4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				rb1.setChecked(false);
				rb2.setChecked(false);
				rb3.setChecked(false);
				rb4.setChecked(true);
				rb5.setChecked(false);
				rb6.setChecked(false);
				et_a.setVisibility(View.GONE);
			}
		});
		rb5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				rb1.setChecked(false);
				rb2.setChecked(false);
				rb3.setChecked(false);
				rb4.setChecked(false);
				rb5.setChecked(true);
				rb6.setChecked(false);
				et_a.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	public void onClick(View v) {
		int id1 = v.getId();
		if (id1 == R.id.btSubmit_report) {
			// Clicks stay disabled while the request runs; only onFailure turns them back on,
			// because a successful response closes the screen.
			btSubmit_report.setClickable(false);
			// The checked button maps to category 1 to 5; if none is checked, classification_id
			// keeps its last value, which is 0 before any submission.
			if (rb1.isChecked()) {
				classification_id = 1;
			} else if (rb2.isChecked()) {
				classification_id = 2;
			} else if (rb3.isChecked()) {
				classification_id = 3;
			} else if (rb4.isChecked()) {
				classification_id = 4;
			} else if (rb5.isChecked()) {
				classification_id = 5;
			}
			// Only category 5 sends the typed text, so text typed under category 5 is dropped if
			// the user then switches to category 3 and submits.
			if (classification_id == 5) {
				flag = true;
			} else {
				flag = false;
			}
			String text = et_a.getText().toString();
			RequestParams params = new RequestParams();
			params.addParameter("classification_id", classification_id+"");
			// The reporter id comes from the stored user id, and the reported user's id comes from
			// the intent.
			params.addParameter("reporter_id", Utils.getUserId(this, "user_id", "user_id")+"");//举报者id
			params.addParameter("reporteder_id",user_id);//被举报者id
			params.addParameter("user_type", "0");//举报者角色
			params.addParameter("Id", qaid);//举报的问题id或者答案id
			params.addParameter("type", type+"");//消息类型  1 问题 2 答案
			if(flag){
				params.addParameter("text", text);//文本框
			}
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils.sendPostRequest(this,"http://consult-api.example:8080/yangche3/private/insertUserReport.do",params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					Log.i("getdataback", "data="+jsonObject.toString());
					// The report code picks the toast: "0" is failure, "1" is success, and any
					// other value, including a missing key, is shown as a duplicate report.
					String resport=jsonObject.optString("report");
					// Result code 0 is set for every server response before the screen closes.
					AccusationActivity.this.setResult(0);
					if(resport.equals("0")){
						ToastCenterUtil.errorShowShort(AccusationActivity.this, "举报失败");
					}else if(resport.equals("1")){
						ToastCenterUtil.sucessShowShort(AccusationActivity.this, "举报成功");
					}else{
						ToastCenterUtil.warningShowShort(AccusationActivity.this, "举报重复");
					}
					finish();
				}
				
				
				@Override
				public void onFailure() {
					btSubmit_report.setClickable(true);
					ToastCenterUtil.errorShowShort(AccusationActivity.this, "举报失败");
				}
			});
		} else if (id1 == R.id.tv_back) {
			finish();
		}
	}
	@Override
	public void finish() {
		// The keyboard is hidden with the text field's window token before the activity finishes,
		// so it does not stay open over the previous screen.
		InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_a.getWindowToken(), 0);
		super.finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
