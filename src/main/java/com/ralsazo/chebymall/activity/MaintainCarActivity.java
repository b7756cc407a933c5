/*
 * A screen that only inflates the layout_maintaincar layout. It extends Activity directly and
 * wires no views.
 */
package com.ralsazo.chebymall.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ralsazo.chebymall.R;

public class MaintainCarActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_maintaincar);
		
		
	}
}
