/*
 * Base FragmentActivity that removes the title bar, locks the screen to portrait, sets TAG to the
 * concrete subclass's simple name and registers each instance with AppManager.
 * requestWindowFeature has to run before a subclass calls setContentView.
 */
package com.ralsazo.yangche.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.ralsazo.dataprocess.AppManager;
import com.ralsazo.yangche.util.Utils;

public class NewBaseActivity extends FragmentActivity {

	protected String TAG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		TAG = this.getClass().getSimpleName();
		AppManager.getAppManager().addActivity(this);
	}

	public static boolean isNetworkConnected(Context context) {

		return Utils.isNetworkAvailable(context);
	}

}
