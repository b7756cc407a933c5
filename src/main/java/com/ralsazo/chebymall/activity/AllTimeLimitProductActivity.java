/*
 * A screen that only inflates the layout_alltimelimitproduct layout when it is created and adds no
 * listeners of its own.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;

import com.ralsazo.chebymall.R;

public class AllTimeLimitProductActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_alltimelimitproduct);
	}

}
