/*
 * Collects a cardholder name and card number and posts them, with the customer id, to add a bank
 * card. addCard checks the two fields in order, name first, and stops at the first empty one with
 * a warning toast. The request is sent only when both fields are filled. The screen closes itself
 * only when the server answers with status 0.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

/**
 * 添加银行卡
 */
public class WalletAddCardActivity extends BaseActivity {
	private EditText cardName;
	private EditText cardNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_add_card);
		((TextView) findViewById(R.id.title_muddle_text)).setText("添加银行卡");
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cardName = (EditText) findViewById(R.id.et_card_name);
		cardNo = (EditText) findViewById(R.id.et_card_no);
	}

	public void addCard(View v) {
		// Both values are trimmed first, so input of only spaces counts as empty and surrounding
		// spaces are not sent.
		String name = cardName.getText().toString().trim();
		String no = cardNo.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastCenterUtil.warningShowShort(this, "请输入持卡人姓名");
		} else if (TextUtils.isEmpty(no)) {
			ToastCenterUtil.warningShowShort(this, "请输入银行卡号");
		} else {
			RequestParams params = new RequestParams();
			params.addParameter("custid", SystemUtil.getCustomerID(this));
			params.addParameter("cardname", name);
			params.addParameter("cardno", no);
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendMallPostSSLRequest(this, "https://wallet.example:8443/appWallet/AppWallet!addBankCard", params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					if (jsonObject.optInt("status") == 0) {
						ToastCenterUtil.sucessShowShort(WalletAddCardActivity.this, jsonObject.optString("description"));
						finish();
					} else {
						// On a non-zero status the form stays open with the entered values, so the
						// user can correct them and send again.
						ToastCenterUtil.errorShowShort(WalletAddCardActivity.this, jsonObject.optString("description"));
					}
				}

				@Override
				public void onFailure() {
					// A network failure also keeps the form open and only shows a warning toast.
					ToastCenterUtil.warningShowShort(WalletAddCardActivity.this, "服务器出现异常");
				}
			});
		}
	}
}
