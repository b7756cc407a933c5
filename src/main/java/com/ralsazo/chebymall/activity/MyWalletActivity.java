/*
 * Shows the customer's wallet balance and transaction history and links to the top-up screen.
 * onCreate only binds the views and an adapter over the shared details list. Every onResume posts
 * the customer id over SSL. The callback then rewrites the balance, refills the list in place and
 * toggles an empty-state view. Because loading happens in onResume, the first load and every
 * return from WalletChargeActivity take the same path.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.WalletDetailAdapter;
import com.ralsazo.chebymall.model.WalletDetail;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的钱包：余额与交易明细
 */
public class MyWalletActivity extends BaseActivity {
	private TextView balance;
	/**
	 * Shared with the adapter. It is cleared and refilled on each successful load, so repeated
	 * resumes do not duplicate rows.
	 */
	private ArrayList<WalletDetail> details = new ArrayList<WalletDetail>();
	private WalletDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		((TextView) findViewById(R.id.title_muddle_text)).setText("我的钱包");
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		balance = (TextView) findViewById(R.id.tv_wallet_balance);
		adapter = new WalletDetailAdapter(this, details);
		((ListView) findViewById(R.id.lv_wallet_detail)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页都重新读取，充值后余额和明细随之更新
		getWalletDetail();
	}

	/**
	 * 充值
	 */
	public void toCharge(View v) {
		startActivity(new Intent(this, WalletChargeActivity.class));
	}

	private void getWalletDetail() {
		RequestParams params = new RequestParams();
		params.addParameter("custid", SystemUtil.getCustomerID(this));
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendMallPostSSLRequest(this, "https://wallet.example:8443/appWallet/AppWallet!showWalletDetail", params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject.optInt("status") == 0) {
					JSONObject response = jsonObject.optJSONObject("response");
					// The balance string is shown exactly as the server sends it, after a ¥ sign,
					// with no reformatting.
					balance.setText("¥" + response.optString("balance"));
					details.clear();
					JSONArray list = response.optJSONArray("list");
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject item = list.optJSONObject(i);
						// Each list entry becomes one WalletDetail built from nine string fields,
						// passed in the constructor's argument order. Absent keys become empty
						// strings.
						details.add(new WalletDetail(item.optString("description"), item.optString("tradeTime"),
								item.optString("tradeOverallType"), item.optString("sum"), item.optString("status"),
								item.optString("statusDesc"), item.optString("id"), item.optString("note"),
								item.optString("expenditionDetails")));
					}
					adapter.notifyDataSetChanged();
					// The empty view is looked up on each load and is shown only when the
					// refreshed list has no entries.
					findViewById(R.id.tv_wallet_empty).setVisibility(details.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					// A non-zero status leaves the previous balance and list on screen and shows
					// the server's description as an error toast.
					ToastCenterUtil.errorShowShort(MyWalletActivity.this, jsonObject.optString("description"));
				}
			}

			@Override
			public void onFailure() {
				// A network failure also keeps whatever was shown before and only shows a warning
				// toast.
				ToastCenterUtil.warningShowShort(MyWalletActivity.this, "服务器出现异常");
			}
		});
	}
}
