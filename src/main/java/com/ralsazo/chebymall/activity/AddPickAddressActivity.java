/*
 * Lets the user choose a warehouse pick-up point and fill in contact details, then saves them as a
 * recipient address through a GET request. Tapping either the point row or the address row starts
 * SelectPickAddress with request code 0 and forwards the cart data and warehouse code this screen
 * received. onActivityResult copies the chosen point's ids, phone and name into fields and onto
 * the two text views. In edit mode, onCreate instead loads a stored address, and addShipAddr then
 * targets the update endpoint with that address's id and status.
 */
package com.ralsazo.chebymall.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.CheckUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.util.Utils;

import org.json.JSONObject;

/**
 * 添加自提点收货地址
 */
public class AddPickAddressActivity extends BaseActivity
{
	private TextView titleMuddleText;
	private Button rightButton;
	private Button backButton;
	private RelativeLayout store_service;//添加自提点
	private RelativeLayout store_address;//自提地址
	private TextView tv_service;//自提点
	private TextView tv_address;//自提点地址
	private TextView store_pick;
	private EditText tv_people;//联系人
	private EditText tv_phone;//手机号
	private EditText emailEdit;//邮箱
	private String custid;//用户id
	private String foursname;//自提点名称
	private String foursphone;//自提点电话
	private String foursmail;//自提点邮箱
	private String pickpointcode;
	private String name;//联系人
	private String phone;//手机号
	private String address;//地址
	private String provinceid;//省id
	private String areaid;//区域id
	private String townid;//街道id
	private String cityid;//市id
	private String addressdetail;//门牌号
	/**
	 * Status and id of the stored address are read only in edit mode, where both are added to the
	 * update request.
	 */
	private String status;
	private String addressid;//地址id
	/**
	 * Set only in onCreate when the screen opens with index=editAddress; it makes addShipAddr use
	 * the update endpoint instead of the add endpoint.
	 */
	private boolean isEdit=false;
	private String cartDetailArr;//购物车数据
	private String wareHouseCode;//仓库编码
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_addstoreaddress);
		titleMuddleText=(TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("选择仓库自提点");
		rightButton=(Button) findViewById(R.id.title_right_button);
		rightButton.setText("保存");
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				addShipAddr();
			}
		});
		backButton=(Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		store_pick=(TextView) findViewById(R.id.store_pick);
		store_pick.setText("仓库自提点:  ");
		// These extras are only passed on to SelectPickAddress; getStringExtra yields null if the
		// caller did not supply them.
		cartDetailArr = getIntent().getStringExtra("cartDetailArr");
		wareHouseCode = getIntent().getStringExtra("wareHouseCode");
		store_service=(RelativeLayout) findViewById(R.id.store_service);
		// Both rows open the same selector with request code 0, so onActivityResult handles either
		// tap the same way.
		store_service.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(AddPickAddressActivity.this,SelectPickAddress.class);
				intent.putExtra("cartDetailArr", cartDetailArr);
				intent.putExtra("wareHouseCode", wareHouseCode);
				startActivityForResult(intent, 0);
			}
		});
		store_address=(RelativeLayout) findViewById(R.id.store_address);
		store_address.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(AddPickAddressActivity.this,SelectPickAddress.class);
				intent.putExtra("cartDetailArr", cartDetailArr);
				intent.putExtra("wareHouseCode", wareHouseCode);
				startActivityForResult(intent, 0);
			}
		});
		tv_service=(TextView) findViewById(R.id.service);
		tv_address=(TextView) findViewById(R.id.address);
		tv_people=(EditText) findViewById(R.id.people);
		tv_phone=(EditText) findViewById(R.id.phone);
		emailEdit=(EditText) findViewById(R.id.store_email);
		// Edit mode needs the extra to be present and equal to editAddress; any other value leaves
		// the form blank and the screen in add mode.
		if(getIntent().hasExtra("index")&&"editAddress".equals(getIntent().getStringExtra("index")))
		{
			// optString returns an empty string for a missing key, so a stored address lacking a
			// field leaves that view blank instead of throwing.
			JSONObject jsonObject=SystemUtil.getStoreAddress(this);
			tv_service.setText(jsonObject.optString("installName"));
			tv_address.setText(jsonObject.optString("address"));
			tv_people.setText(jsonObject.optString("name"));
			tv_phone.setText(jsonObject.optString("phone"));
			emailEdit.setText(jsonObject.optString("email"));
			provinceid=jsonObject.optString("provinceid");
			cityid=jsonObject.optString("cityid");
			areaid=jsonObject.optString("areaid");
			townid=jsonObject.optString("townid");
			addressdetail=jsonObject.optString("addressdetail");
			foursphone=jsonObject.optString("telphone");
			pickpointcode=jsonObject.optString("pickpointcode");
			status=jsonObject.optString("status");
			addressid=jsonObject.optString("id");
			isEdit=true;
		}
	}
	/**
	 * Copies the screen into fields, checks them, and sends the save request only if every check
	 * passes; each failed check shows one warning toast and sends nothing.
	 */
	public void addShipAddr()
	{
		phone=tv_phone.getText().toString().trim();
		name=tv_people.getText().toString().trim();
		foursmail=emailEdit.getText().toString().trim();
		foursname=tv_service.getText().toString().trim();
		address=tv_address.getText().toString().trim();
		custid=SystemUtil.getCustomerID(this);
		// A new params object is built on each tap, so the id and status added for edit mode are
		// discarded when validation fails.
		RequestParams params = new RequestParams();
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		String urlString = "http://mobile.mall.example/appAddr/AppAddr!addRecipientAddress";
		if(isEdit)//修改地址
		{
			urlString = "http://mobile.mall.example/appAddr/AppAddr!updateRecipientAddress";
			params.addParameter("id", addressid);
			params.addParameter("status", status);
		}
		// Checks run in a fixed order and stop at the first failure: point name, phone present,
		// phone format, email format, point address, contact name. For example, an empty phone
		// with a blank email shows only the fill-in-phone warning.
		if("".equals(foursname))
		{
			ToastCenterUtil.warningShowShort(this, "请获取仓库自提点");
		}else
		if("".equals(phone))//手机号为空
		{
			ToastCenterUtil.warningShowShort(this, "请填写手机号");
		}else if(!CheckUtil.isPhone(phone))
		{
			ToastCenterUtil.warningShowShort(this, "手机号有误");
		}else if(foursmail!=null&&!"".equals(foursmail)&&!Utils.checkEmail(foursmail))//验证邮箱
		{
			ToastCenterUtil.warningShowShort(this, "邮箱有误");
		}else if("".equals(address))//地址为空
		{
			ToastCenterUtil.warningShowShort(this, "请获取仓库自提点地址");
		}else if("".equals(name))//联系人为空
		{
			ToastCenterUtil.warningShowShort(this, "请填写联系人");
		}else
		{
			
			params.addParameter("custid", custid);
			params.addParameter("foursname", foursname);
			params.addParameter("foursphone", foursphone);
			params.addParameter("foursmail", foursmail);
			// This screen keeps no store id, so the fixed value -1 is sent.
			params.addParameter("foursid", "-1");
			params.addParameter("name", name);
			params.addParameter("phone", phone);
			// Appending an empty string turns a null id into the text null instead of leaving the
			// parameter out.
			params.addParameter("provinceid", provinceid+"");
			params.addParameter("pickpointcode", pickpointcode);
			params.addParameter("areaid", areaid+"");
			params.addParameter("townid", townid+"");
			params.addParameter("addressdetail", addressdetail);
			params.addParameter("cityid", cityid);
			params.addParameter("address", address);
			// Marks the request as a pick-point address; the store screen sends install-store to
			// the same endpoints.
			params.addParameter("addrtype", "pick-point");
			// The dialog can be cancelled by the user, but cancelling it does not touch the
			// request started below.
			final ProgressDialog	dialog =new ProgressDialog(this);
			dialog.setMessage("更新...");
			dialog.setCancelable(true);
			dialog.show();
			httpUtils.sendGETRequest(this, urlString, params, new ICallBack()
			{
				@Override
				public void onSuccess(JSONObject jsonObject)
				{
					dialog.dismiss();
					// optInt yields 0 when response is missing or not numeric. Only an explicit 1
					// counts as saved and finishes the screen; any other value keeps the form so
					// the user can try again.
					if(1==jsonObject.optInt("response"))
					{
						ToastCenterUtil.sucessShowShort(AddPickAddressActivity.this, "保存收货地址成功");
						finish();
					}else
					{
						ToastCenterUtil.errorShowShort(AddPickAddressActivity.this, "保存收货地址失败");
					}
				}
				
				@Override
				public void onFailure()
				{
					// The failure path only dismisses the dialog and warns; the form stays as
					// entered.
					dialog.dismiss();
					ToastCenterUtil.warningShowShort(AddPickAddressActivity.this.activity, "服务器出现异常");
				}
			});
			
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection does not return RESULT_OK and keeps the previously chosen point.
		if(requestCode==0&&resultCode==RESULT_OK)
		{
			provinceid=data.getStringExtra("provinceid");
			pickpointcode=data.getStringExtra("pickPointCode");
			cityid=data.getStringExtra("cityid");
			areaid=data.getStringExtra("areaid");
			townid=data.getStringExtra("townid");
			foursphone=data.getStringExtra("phone");
			addressdetail=data.getStringExtra("addressdetail");
			foursname=data.getStringExtra("name");
			tv_service.setText(foursname);
			// The address view shows the point's addressdetail. addShipAddr later reads it back as
			// the address parameter, and the same value is also sent as addressdetail.
			tv_address.setText(addressdetail);
			
		}
	}
	
}
