/*
 * Lists the promotion plans that can apply to an order item and returns the one the user picks.
 * onCreate reads the item details from the Intent, sends a GET with only the values that are
 * present, and sorts each returned plan into a selectable or a greyed-out container. A plan is
 * selectable only when no coupon is already chosen and its status is "Y"; the plan matching the
 * incoming promotionPlanId starts checked. onClickPromotionPlan keeps at most one selectable row
 * checked through disSelectAllPlan. The back button runs onDone, which reads the checked row's
 * planId and text back from its views and returns them with RESULT_OK. onLoadingComplete hides the
 * spinner and then shows either the list or the empty state.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectPromotionPlanActivity extends BaseActivity {

	private RequestQueue queue;
	/**
	 * planId passed in by the caller; a selectable row with the same id is pre-checked.
	 */
	private String selectedPlanId;
	/**
	 * When true, every plan goes to the greyed-out container, so nothing can be selected.
	 */
	private boolean hasSelectedCoupon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_promotion_plan);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Leaving through this button always returns a result, with empty strings when no
				// plan is checked.
				onDone();
			}
		});
		((TextView) findViewById(R.id.title_muddle_text)).setText("促销优惠");
		((Button) findViewById(R.id.title_right_button)).setVisibility(View.GONE);
		queue = Volley.newRequestQueue(this);
		if (getIntent() != null) {
			// Defaults to true, so a caller that omits the extra gets no selectable plans.
			hasSelectedCoupon = getIntent().getBooleanExtra("hasSelectedCoupon", true);
			selectedPlanId = getIntent().getStringExtra("promotionPlanId");
			String areaId = getIntent().getStringExtra("areaId");
			String childItemId = getIntent().getStringExtra("childItemId");
			String productCategory = getIntent().getStringExtra("productCategory");
			String productNum = getIntent().getStringExtra("productNum");
			String serviceNum = getIntent().getStringExtra("serviceNum");
			String warehouseCode = getIntent().getStringExtra("warehouseCode");
			RequestParams params = new RequestParams();
			String customerId = SystemUtil.getCustomerID(SelectPromotionPlanActivity.this);
			// Each parameter is added only when present. The customer id is sent under both custid
			// and oauthId.
			if (customerId != null) {
				params.addParameter("custid", customerId);
			}
			if (customerId != null) {
				params.addParameter("oauthId", customerId);
			}
			if (areaId != null) {
				params.addParameter("areaId", areaId);
			}
			if (childItemId != null) {
				params.addParameter("chitemId", childItemId);
			}
			if (productCategory != null) {
				params.addParameter("categoryId", productCategory);
			}
			if (productNum != null) {
				params.addParameter("amount", productNum);
			}
			if (serviceNum != null) {
				params.addParameter("installAmount", serviceNum);
			}
			if (warehouseCode != null) {
				params.addParameter("warehouseCode", warehouseCode);
			}
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendGETRequest(this, "http://ios.mobile.mall.example/coupon-suitPlan", params, new ICallBack() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					LogUtils.i("优惠计划", jsonObject.toString());
					int status = jsonObject.optInt("status");
					// Only status 0 is treated as success; any other status shows the server's
					// description in a toast.
					if(status==0){
						JSONArray planMsgs = jsonObject.optJSONObject("response").optJSONArray("planMsgs");
						LinearLayout enablePlanContainer = (LinearLayout) findViewById(R.id.enablePlanContainer);
						LinearLayout unEnabledPlanContainer = (LinearLayout) findViewById(R.id.unenabledPlanContainer);
						if (planMsgs.length() > 0) {
							LayoutInflater inflater = getLayoutInflater();
							for (int i = 0; i < planMsgs.length(); i++) {
								JSONObject planItem = planMsgs.optJSONObject(i);
								int id = planItem.optInt("id");
								// The id is turned into a string so it can be compared with the
								// selectedPlanId extra. optInt gives 0 when id is missing, so the
								// id becomes "0".
								String planId = "" + id;
								View view = null;
								String planStatus = planItem.optString("status");
								// Selectable rows use view_promotion_plan, which has the CheckBox
								// and icon that onDone and disSelectAllPlan look up.
								if (!hasSelectedCoupon && "Y".equals(planStatus)) {
									view = inflater.inflate(R.layout.view_promotion_plan, enablePlanContainer, false);
									enablePlanContainer.addView(view);
									if(planId.equals(selectedPlanId)){
										CheckBox isChecked = (CheckBox) view.findViewById(R.id.isChecked);
										ImageView checkBox = (ImageView) view.findViewById(R.id.checkBox);
										isChecked.setChecked(true);
										checkBox.setImageResource(R.mipmap.red_checked_box);
									}
								} else {
									view = inflater.inflate(R.layout.view_unenabled_promotion_plan,enablePlanContainer,false);
									unEnabledPlanContainer.addView(view);
								}
								// Both layouts are filled through the same ids, so both must
								// contain planId, promotionContent, planDuration and planSource.
								// The planId view is what onDone reads back.
								TextView planIdView = (TextView) view.findViewById(R.id.planId);
								planIdView.setText(planId);
								TextView promotionContent = (TextView) view.findViewById(R.id.promotionContent);
								String description = planItem.optString("description");
								promotionContent.setText(description);
								TextView planDuration = (TextView) view.findViewById(R.id.planDuration);
								String expireDate = planItem.optString("expireDate");
								String startDate = planItem.optString("startDate");
								// For example, a start of A and an expiry of B display as "A至B".
								String duration = startDate + "至" + expireDate;
								planDuration.setText(duration);
								TextView planSource = (TextView) view.findViewById(R.id.planSource);
								String sellerName = planItem.optString("sellerName");
								planSource.setText(sellerName);
							}
							// Hides the selectable section when every plan went to the greyed-out
							// container.
							if (enablePlanContainer.getChildCount() <= 0) {
								enablePlanContainer.setVisibility(View.GONE);
							}
						// The page body is shown even when all plans are greyed out; only an empty
						// planMsgs array gives the empty state.
						onLoadingComplete(false);
						} else {
							onLoadingComplete(true);
						}
					}else{
						String description = jsonObject.optString("description");
						ToastCenterUtil.errorShowShort(SelectPromotionPlanActivity.this, description);
						onLoadingComplete(true);
					}
				}

				@Override
				public void onFailure() {
					onLoadingComplete(true);
					
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		if (queue != null) {
			queue.stop();
		}
		super.onDestroy();
	}
	/**
	 * Only rows that are checked are touched, resetting both the CheckBox and the icon that shows
	 * its state.
	 */
	private void disSelectAllPlan() {
		LinearLayout enablePlanContainer = (LinearLayout) findViewById(R.id.enablePlanContainer);
		for (int i = 0; i < enablePlanContainer.getChildCount(); i++) {
			View planItem = enablePlanContainer.getChildAt(i);
			CheckBox isChecked = (CheckBox) planItem.findViewById(R.id.isChecked);
			if (isChecked.isChecked()) {
				isChecked.setChecked(false);
				ImageView checkBox = (ImageView) planItem.findViewById(R.id.checkBox);
				checkBox.setImageResource(R.mipmap.red_check_box);
			}
		}
	}
	/**
	 * The clicked view is the row itself, so the lookups find that row's own controls. A second
	 * tap on a checked row unchecks it, leaving nothing selected.
	 */
	public void onClickPromotionPlan(View view) {
		CheckBox isChecked = (CheckBox) view.findViewById(R.id.isChecked);
		ImageView checkBox = (ImageView) view.findViewById(R.id.checkBox);
		if (isChecked.isChecked()) {
			isChecked.setChecked(false);
			checkBox.setImageResource(R.mipmap.red_check_box);
		} else {
			// The others are cleared before this row is checked, which keeps the single-selection
			// rule that onDone depends on.
			disSelectAllPlan();
			isChecked.setChecked(true);
			checkBox.setImageResource(R.mipmap.red_checked_box);
		}
	}
	private void onDone() {
		LinearLayout enablePlanContainer = (LinearLayout) findViewById(R.id.enablePlanContainer);
		String planId = "";
		String promotionContent = "";
		// The first checked row wins; the loop stops there. If none is checked, both extras stay
		// as empty strings.
		for (int i = 0; i < enablePlanContainer.getChildCount(); i++) {
			View planItem = enablePlanContainer.getChildAt(i);
			CheckBox isChecked = (CheckBox) planItem.findViewById(R.id.isChecked);
			if (isChecked.isChecked()) {
				TextView planIdView = (TextView) planItem.findViewById(R.id.planId);
				planId = planIdView.getText().toString();
				TextView promotionContentView = (TextView) planItem.findViewById(R.id.promotionContent);
				promotionContent = promotionContentView.getText().toString();
				break;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("planId", planId);
		intent.putExtra("promotionContent", promotionContent);
		setResult(RESULT_OK, intent);
		finish();
	}
	// 当加载数据完成时，调用这个方法更新界面，参数表示是否没有数据
		private void onLoadingComplete(boolean isEmptyData) {
			// Runs on success, on error status and on network failure alike, so the loading view
			// never stays up.
			findViewById(R.id.loading_layout).setVisibility(View.GONE);
			if (isEmptyData) {
				RelativeLayout emptyData = (RelativeLayout) findViewById(R.id.emptyData);
				emptyData.setVisibility(View.VISIBLE);
			} else {
				View page_body = findViewById(R.id.page_body);
				page_body.setVisibility(View.VISIBLE);
			}
		}
}
