/*
 * Lets the user cancel the bid named by the "bid_id" intent extra by picking one of three fixed
 * reasons and adding free text, then posts the cancellation. onClick drives the screen: the three
 * reason rows update type and user_cancel_reason, the commit button calls cancelBid, and the rule
 * link overlays a RuleFragment. cancelBid sends the request through CancleBidProcess. On a
 * confirmed result it sets the user status to 0 and finishes with RESULT_OK.
 */
package com.ralsazo.yangche.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.Result;
import com.ralsazo.yangche.http.process.CancleBidProcess;
import com.ralsazo.yangche.ui.fragment.RuleFragment;

import org.apache.http.message.BasicNameValuePair;

public class CancelBidActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton rbt_one, rbt_two, rbt_three;
    private EditText et_content;

    /**
     * Index of the selected reason row, 1 to 3; it starts at 1 to match the default reason below.
     */
    private int type = 1;
    /**
     * Defaults to the first row's reason text, so committing without tapping any row still sends a
     * reason.
     */
    private String user_cancel_reason = "与技师达成一致,取消订单";
    private String bid_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_bid);
        setTitle(this, "取消订单");
        bid_id = getIntent().getStringExtra("bid_id");

        initView();
    }

    @Override
    public void initView() {
        super.initView();
        rbt_one = (RadioButton) findViewById(R.id.rbt_one);
        rbt_two = (RadioButton) findViewById(R.id.rbt_two);
        rbt_three = (RadioButton) findViewById(R.id.rbt_three);
        et_content = (EditText) findViewById(R.id.et_content);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The three rows act as one single-choice group: each clears every radio button through
        // resetStatus, checks its own, then records its index and reason text.
        if (i == R.id.ll_one) {
            resetStatus();
            rbt_one.setChecked(true);
            type = 1;
            user_cancel_reason = "与技师达成一致,取消订单";

        } else if (i == R.id.ll_two) {
            resetStatus();
            rbt_two.setChecked(true);
            type = 2;
            user_cancel_reason = "技师未能前来服务";

        } else if (i == R.id.ll_three) {
            resetStatus();
            rbt_three.setChecked(true);
            type = 3;
            user_cancel_reason = "已不需要服务";
        } else if (i == R.id.bt_commit) {
            LogUtils.i(TAG, et_content.getText().toString());
            cancelBid();
        } else if (i == R.id.tv_rule) {
            // The rules page is added over R.id.container and pushed onto the back stack, so Back
            // removes the fragment instead of closing this screen.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, new RuleFragment());
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            // Ids not handled here go to BaseActivity.onClick.
            super.onClick(v);
        }
    }

    /**
     * 取消订单
     */
    private void cancelBid() {
        // Without a connection no dialog is shown and nothing is sent.
        if (isNetworkConnected(activity)) {
            showDialog("取消订单...");
            // nameValuePairs is an inherited list; clearing it first keeps parameters from an
            // earlier attempt out of this request.
            nameValuePairs.clear();
            nameValuePairs.add(new BasicNameValuePair("bid_id", bid_id));
            // cancel_type carries the selected reason text, not the numeric type.
            nameValuePairs.add(new BasicNameValuePair("cancel_type", user_cancel_reason));
            nameValuePairs.add(new BasicNameValuePair("description", et_content.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("user_id", AppAplication.getInstance().getUserId_2()));
            CancleBidProcess dataProcess = new CancleBidProcess(activity, nameValuePairs);
            try {
                dataProcess.processDataWithHandler(new DataProcessHandler() {

                    @Override
                    public void process(Object obj, int requestId) {
                        // The progress dialog opened above is dismissed on every outcome before
                        // the result is checked.
                        dialog.dismiss();
                        // requestId carries the error code; only result 1 is a cancelled order.
                        if (requestId == 200 && obj != null && ((Result) obj).getResult() == 1) {
                            // Success sets the user status to 0, reports RESULT_OK to the caller
                            // and closes the screen; any other code or a null result only shows
                            // the failure toast.
                            AppAplication.getInstance().setUserStatus(0);
                            ToastUtil.showShort(activity, "取消订单成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showShort(activity, "取消订单失败");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void resetStatus() {
        // type is set to 0 here, and every caller assigns the real index right after.
        type = 0;
        rbt_one.setChecked(false);
        rbt_two.setChecked(false);
        rbt_three.setChecked(false);
    }
}
