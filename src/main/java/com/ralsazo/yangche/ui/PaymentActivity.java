/*
 * Screen that hosts a FinishedOrderFragment in its container, configured through the task_type
 * argument set to 8.
 */
package com.ralsazo.yangche.ui;

import android.os.Bundle;

import com.ralsazo.yangche.R;
import com.ralsazo.yangche.ui.fragment.FinishedOrderFragment;

/**
 * 未付款: 进行中的订单(待付款的订单在其中)
 */
public class PaymentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		setTitle(activity, "未付款");
		initView();
		// Adds the fragment only on first creation; after recreation the fragment manager restores
		// the existing one, and adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			FinishedOrderFragment fragment = new FinishedOrderFragment();
			Bundle args = new Bundle();
			args.putInt("task_type", 8);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}
}
