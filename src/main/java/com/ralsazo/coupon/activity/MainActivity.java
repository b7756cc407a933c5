/*
 * Checkout screen for a fixed order amount. From here the user can open the points screen, choose
 * a coupon, or tap pay, which reports the coupon use and asks the server how many points the
 * payment earns. The user id comes in as an intent extra and is passed on to each child screen and
 * each request. onActivityResult sets or clears mc, and the pay click reads it, so a coupon counts
 * only if it was chosen before pay.
 */
package com.ralsazo.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.coupon.R;
import com.ralsazo.coupon.coupon.MyCoupon;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Holds -1 when the launching intent has no "user_id" extra. Requests send it as text, so they
	 * would then post "-1".
	 */
	private int user_id;
	/**
	 * Base order amount; both the displayed total and the coupon request's "price" parameter use
	 * this value.
	 */
	private double price=50.10;
	private TextView tv_money;
	private TextView myAp;
	private TextView useCoupon;
	private TextView apNum;
	private TextView pay;
	/**
	 * Amount passed to apReturn on pay. It is assigned only in onCreate, from price, so choosing a
	 * coupon does not change it here.
	 */
	private double money;
	/**
	 * Coupon returned by CouponActivity; null means pay without a coupon.
	 */
	private MyCoupon mc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_activity_main);
		user_id=getIntent().getIntExtra("user_id", -1);
		myAp=(TextView) findViewById(R.id.tv_my_ap);
		myAp.setText("我的积分");
		useCoupon=(TextView) findViewById(R.id.tv_use_coupon);
		useCoupon.setText("选择优惠券");
		tv_money=(TextView) findViewById(R.id.tv_money);
		money=price;
		// With price 50.10 the label reads "实付:50.1元", because converting a double to text drops
		// the trailing zero.
		tv_money.setText("实付:"+money+"元");
		pay=(TextView) findViewById(R.id.tv_pay);
		pay.setText("付款成功调用");
        myAp.setOnClickListener(this);
        useCoupon.setOnClickListener(this);
        pay.setOnClickListener(this);
        apNum=(TextView) findViewById(R.id.tv_ap);
        apNum.setText("获得积分:");
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.tv_my_ap){
			Intent i_ap=new Intent(this,MyApActivity.class);
			i_ap.putExtra("user_id", user_id);
			startActivity(i_ap);
		}else if(id==R.id.tv_use_coupon){
			// Opens the picker in "use" mode with request code 0, which onActivityResult checks;
			// the price extra is the literal 50.10, the same as price.
			Intent i=new Intent(this,CouponActivity.class);
			i.putExtra("user_id", user_id);
			i.putExtra("classification", "use");
			i.putExtra("price", 50.10);
			i.putExtra("type", "0");
			startActivityForResult(i, 0);
		}else if(id==R.id.tv_pay){
			// The coupon request is sent only when a coupon was chosen, but the points request
			// goes out on every pay tap. Both are independent asynchronous posts, so their
			// responses may arrive in either order.
			if(mc!=null){
				useOnPay(mc);
			}
			
			apReturn(money);
			
		}
		
	}
	
	    //使用优惠券
		private void useOnPay(MyCoupon mc){
			// Does nothing when no network is available. Otherwise it posts the user id, coupon
			// id, series type and base price.
			if(isNetworkAvailable(this)){
			String id=mc.getId();
			String series_type=mc.getSeries_type();
			
			RequestParams params=new RequestParams();
			params.addParameter("userId", user_id+"");
			params.addParameter("youhuiquanId", id);
			params.addParameter("price", price+"");
			params.addParameter("series_type", series_type);
			
			HttpVolleyUtils httpUtils=new HttpVolleyUtils();
			httpUtils.sendPostRequest(this, "http://api.coupons.example:8080/yangche3/youHuiQuanController/useYouhuiquan.do", params, new ICallBack(){

				@Override
				public void onSuccess(JSONObject jsonObject) {
					HashMap<String,Object> problems=new HashMap<String,Object>();
					
					// The result comes from the nested response object, but the description comes
					// from the top level. A result of "1" is silent; any other value shows the
					// description in a long toast.
					JSONObject response=jsonObject.optJSONObject("use_youhuiquan_response");
					String description=jsonObject.optString("description");
					String result=response.optString("result");
					problems.put("description", description);
					problems.put("result", result);
					
					String des=(String) problems.get("description");
					if(!result.equals("1")){
						Toast.makeText(MainActivity.this, des, Toast.LENGTH_LONG).show();
					}
					
				}

				@Override
				public void onFailure() {
					
					
				}
				
				
			});
			}
		}
		
		//返回积分
		private void apReturn(double mon){
			// Sends the paid amount as "moneyValue". On result "1" the earned points replace the
			// label text, so a jifenValue of "5" shows "获得积分:5"; otherwise the description is
			// shown as a toast.
			if(isNetworkAvailable(this)){
				RequestParams params=new RequestParams();
				params.addParameter("userId", user_id+"");
				params.addParameter("moneyValue", mon+"");
				HttpVolleyUtils httpUtils=new HttpVolleyUtils();
				httpUtils.sendPostRequest(this, "http://api.coupons.example:8080/yangche3/jiFenController/getConsumeJiFen.do", params,  new ICallBack(){
	 
					@Override
					public void onSuccess(JSONObject jsonObject) {
						HashMap<String,Object> problems=new HashMap<String,Object>();
						
						JSONObject response=jsonObject.optJSONObject("get_consumejifen_response");
						String description=jsonObject.optString("description");
						String result=response.optString("result");
						String ap=response.optString("jifenValue");
						problems.put("description", description);
						problems.put("result", result);
						problems.put("ap", ap);
						
						String des=(String) problems.get("description");
						if(result.equals("1")){
							apNum.setText("获得积分:"+ap);
						}else{
							Toast.makeText(MainActivity.this, des, Toast.LENGTH_LONG).show();
						}
						
					}
	 
					@Override
					public void onFailure() {
						
					}
					
					
				});
				
			}
		}
		
		
		
		@Override
		protected void onActivityResult(int request,int result,Intent i){
			// Result code 1 carries the chosen coupon in the "mc" extra and shows its description.
			// Code 2 means the user chose no coupon. Any other code, such as a cancel, keeps the
			// earlier choice.
			if(request==0&&result==1){
				mc=(MyCoupon) i.getExtras().get("mc");
				useCoupon.setText(mc.getDescription());
			}else if(request==0&&result==2){
				mc=null;
				useCoupon.setText("不使用优惠券");
			}
		}
		
	 
		
	}
