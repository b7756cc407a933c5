/*
 * Feedback form that posts a phone number, feedback text, consult type, customer ID and order
 * number to the mall service. The phone is pre-filled from the stored user. The order number comes
 * from the launching intent or from SelectOrderForOpinionActivity through request code 100. The
 * type comes from a single-choice dialog. The finish button checks the phone, its format, the text
 * and the type in that order and toasts only the first failure. A complete form shows the progress
 * dialog and sends a POST, and status 0 closes the page.
 */
package com.ralsazo.chebymall.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.CheckUtil;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.reques.CustomJsonObjectRequest;
import com.ralsazo.chebymall.volley.OauthTokenParams;
import com.ralsazo.dataprocess.GetUserUtil;
import com.ralsazo.dataprocess.ToastUtil;

import org.json.JSONObject;

public class CustomerOpinionActivity  extends BaseActivity {
	
	private EditText phone;
	private EditText opinion;
	private RelativeLayout opinion_go_type;
	private RelativeLayout rl_goto_order;
	private TextView opinion_type;
	private TextView opinion_order;
	
	/**
	 * Index into the four type labels. It persists between dialog openings, so the dialog reopens
	 * on the last choice.
	 */
	private int checkedItem=0;
	private TextView titleMuddleText;  
	private Button backButton;
	private Button rightButton;
	
	private ProgressDialog dialog;
	
	/**
	 * Empty until set from the launching intent or the order picker; it is sent as orderNum.
	 */
	private String orderNum = "";
	
	/**
	 * Empty until the user confirms a type with OK, and an empty value blocks submission.
	 */
	private String consultType =""; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_opinion_fill);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("opinion");
		
		phone=(EditText)findViewById(R.id.opinion_phone);
		phone.setText(GetUserUtil.getUserPhone(this));
		opinion=(EditText)findViewById(R.id.opinion_in);
		opinion_go_type = (RelativeLayout)findViewById(R.id.opinion_go_type);
		opinion_type = (TextView) findViewById(R.id.opinion_type);
		
		rl_goto_order = (RelativeLayout)findViewById(R.id.rl_goto_order);
		opinion_order = (TextView) findViewById(R.id.opinion_order);
		if(getIntent()!=null && getIntent().hasExtra("orderNum")){
			orderNum = getIntent().getStringExtra("orderNum");
			Log.i("orderNum", orderNum);
			opinion_order.setText(orderNum);
		}
		rl_goto_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CustomerOpinionActivity.this, SelectOrderForOpinionActivity.class);
				// Request code 100 is matched in onActivityResult to read the chosen order.
				startActivityForResult(i, 100);
			}
		});
		// Returning true consumes Enter key events. Editor actions from the soft keyboard arrive
		// with a null event and fall through to default handling.
		opinion.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
					return true;
				}
				return false;
			}
		});
		titleMuddleText=(TextView)findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("意见建议");
		backButton=(Button)findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomerOpinionActivity.this.finish();			
			}
		});
		rightButton=(Button)findViewById(R.id.title_right_button);
		rightButton.setText("完成");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum=phone.getText().toString().trim();
				String content=opinion.getText().toString().trim();
				if("".equals(phoneNum)){
					StringUtil.showToast(CustomerOpinionActivity.this, "手机号为空");
				}else if(!CheckUtil.isPhone(phoneNum)){
					StringUtil.showToast(CustomerOpinionActivity.this, "手机号错误");
					}else if("".equals(content)){
					StringUtil.showToast(CustomerOpinionActivity.this, "请输入您的意见");
				}else{
					String cid = SystemUtil.getCustomerID(CustomerOpinionActivity.this);

                  OauthTokenParams params = new OauthTokenParams(CustomerOpinionActivity.this).with("phone", phoneNum)
							.with("content", content)
                          .with("consultType", consultType)
					  .with("cid", cid);
					if(orderNum!=null){
						params.with("orderNum", orderNum);
                    }
                  // The type is checked last, after the phone and text checks pass, so a form with
                  // several problems reports only the earliest one.
                  if(consultType.equals("")){
					  ToastUtil.showShort(CustomerOpinionActivity.this,"请选择咨询类型");
				  }else{
                      params.with("consultType", consultType);
                      // The dialog appears only once every check passes, and responseListener
                      // dismisses it when the reply arrives.
                      dialog.setMessage("提交...");
                      dialog.setCancelable(true);
                      dialog.show();
                      executeRequest(new CustomJsonObjectRequest(Request.Method.POST,
                              "http://api.mall.example/consult-feedback",
                              responseListener(), errorListener(), params));
                  }
						
				}
			}
		});
		// The dialog is created after the click listeners are attached, but clicks cannot run
		// before onCreate returns, so it exists when used.
		dialog = new ProgressDialog(this);
		//选择意见类型
		selectOpinionType();
	}
	
	public void selectOpinionType(){
		opinion_go_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CustomerOpinionActivity.this);
				builder.setTitle("请选择咨询类型");
				// Array position is the code sent as consultType; for example, picking the third
				// label sends 2.
				final String[] type = new String[]{"售前咨询","订单咨询","售后咨询","投诉建议"};
				builder.setSingleChoiceItems(type,checkedItem,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only records the highlighted choice. The label and consultType change on
						// OK, so Cancel leaves them unchanged while checkedItem keeps the new
						// index.
						checkedItem = which;
					}
				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						opinion_type.setText(type[checkedItem]);
						consultType=String.valueOf(checkedItem);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.show();
			}
		});
	}
	
	Response.Listener<JSONObject> responseListener(){
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				dialog.dismiss();
				// Status 0 shows the server description and closes the page. Any other status
				// shows the description and keeps the form filled in for another try.
				if(jsonObject.optInt("status")==0){
					StringUtil.showToast( CustomerOpinionActivity.this, jsonObject.optString("description"));
					CustomerOpinionActivity.this.finish();
				}else{
					StringUtil.showToast( CustomerOpinionActivity.this, jsonObject.optString("description"));
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 100 replaces the order number; the data Intent is
		// read without a null check. A cancelled picker leaves the previous value both on screen
		// and in the next request.
		if(requestCode==100&&resultCode==RESULT_OK){
			orderNum = data.getStringExtra("orderNum");
			opinion_order.setText(orderNum);
		}
	}
}
