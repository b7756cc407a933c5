/*
 * Base for the app's screens: it sets up the window, a shared progress dialog, a per-screen
 * request parameter list and common values (user id, task id and last known coordinates) read from
 * the application object and SpUtils. Subclasses call super.onCreate before setContentView, set
 * their title through setTitle, and route unhandled clicks to onClick here, which handles the back
 * button in the title bar. The common values are read again in onResume, so a screen sees changes
 * made while it was in the background. onStop cancels requests through RequestManager, and
 * finishing plays a slide-right exit animation.
 */
package com.ralsazo.yangche.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.ralsazo.dataprocess.AppManager;
import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.callback.Initialable;
import com.ralsazo.yangche.util.DialogUtils;
import com.ralsazo.yangche.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * activity的基础类
 */
@SuppressLint("Registered")
public abstract class BaseActivity extends FragmentActivity implements OnClickListener,Initialable{
    protected Activity activity;
    protected String TAG;
    protected ProgressDialog dialog;
    /**
     * Reused by subclasses for each request, so they clear it before adding parameters.
     */
    public List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    private TextView tvTitle,tvReback;
    public String task_id;//订单编号
    public String user_id;//用户编号
    protected String last_know_lat;
    protected String last_know_lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, which is why subclasses call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        TAG = getClass().getSimpleName();
        activity = this;
        dialog = DialogUtils.createProgressDialog(activity);
        user_id = AppAplication.getInstance().getUserId_2();
        // Registers the screen with AppManager, which the back handler later calls.
        AppManager.getAppManager().addActivity(activity);

        //公共数据初始化
        user_id = AppAplication.getInstance().getUserId_2();
        task_id = AppAplication.getInstance().getTaskId();
        // The defaults are fixed coordinates used until a position has been stored.
        last_know_lat = (String) SpUtils.get(activity, "last_know_lat", "39.984092");
        last_know_lng = (String) SpUtils.get(activity, "last_know_lng", "116.314483");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //公共数据初始化
        user_id = AppAplication.getInstance().getUserId_2();
        task_id = AppAplication.getInstance().getTaskId();
        last_know_lat = (String) SpUtils.get(activity, "last_know_lat", "39.984092");
        last_know_lng = (String) SpUtils.get(activity, "last_know_lng", "116.314483");
    }

    protected void showDialog(String msg) {
        dialog.setMessage(msg);
        dialog.show();
    }

    /**
     * 设置title字符
     */
    public void setTitle(Activity activity, String titleStr) {
        // The activity's layout must contain tv_title, or findViewById returns null and setText
        // throws.
        tvTitle = (TextView) activity.findViewById(R.id.tv_title);
        tvTitle.setText(titleStr);
    }

    /**
     * 设置title字符
     */
    public void setTitle(Activity activity, int titleResourceId) {
        setTitle(activity, getString(titleResourceId));
    }

    /**
     * 所有的activity点击事件处理都在这里 <br>
     * 增加后退事件
     */
    @Override
    public void onClick(View v) {
        // Only the back button is handled; other ids are ignored here.
        if (v.getId() == R.id.tv_reback) {
            // 返回事件
            try {
                // Any exception from closing is swallowed, so a back tap cannot crash the screen.
                activity.finish();
                AppManager.getAppManager().finishActivity();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancellation runs each time the screen stops, not only when it is destroyed.
        RequestManager.cancelAll(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling a dialog that is still showing keeps its window from leaking after the
        // activity is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * 跳转处理
     */
    protected void startActivity(Class cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * 判断是否联网
     */
    public static boolean isNetworkConnected(Context context) {
        return Utils.isNetworkAvailable(context);
    }

    @Override
    public void initView() {
        //设置标题栏监听
        initTvReabck(activity);
    }

    @Override
    public void getData() {
    }

    public void initTvReabck(Activity activity) {
        tvReback = (TextView) activity.findViewById(R.id.tv_reback);
        // The given activity must implement OnClickListener and contain tv_reback; otherwise the
        // cast or the null view throws.
        tvReback.setOnClickListener((OnClickListener) activity);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition must follow finish immediately to replace the default exit
        // animation; 0 means no enter animation.
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }
}
