/*
 * Shows a withdrawal for the user to confirm before it is authorised. onCreate fills in the
 * amount, the note and one row per tradeList entry from the JSON in the "data" extra. The custno,
 * custname and sumdetail extras are kept only so they can be forwarded. Confirming passes these
 * values on to FingerOrPasswordActivity or WalletEnterPasswordActivity, chosen by
 * GestureSPUtil.getFingerPayStatus. A "withdrawsuccess" broadcast closes this screen, and the
 * receiver is registered from onCreate until onDestroy.
 */
package com.ralsazo.chebymall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.GestureSPUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 确认提现信息页面
 */
public class WalletCheckWithdrawActviity extends BaseActivity implements View.OnClickListener {
    ImageView image_back;
    TextView title_muddle_text;
    TextView tv_bz_detail;
    TextView tv_withdraw_sum;
    LinearLayout ll_withdraw_check_items;
    /**
     * These default to "" but are overwritten from extras or JSON in onCreate; getStringExtra
     * gives null for a missing extra.
     */
    String sumdetail = "";
    String custno = "";
    String custname = "";
    String note = "";
    String tradeTotal = "";
    BroadcastReceiver br;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_check_withdraw_actviity);

        LayoutInflater layoutInflater = getLayoutInflater();

        title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("确认提现信息");

        // 返回
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);

        tv_bz_detail = (TextView) findViewById(R.id.tv_bz_detail);

        tv_withdraw_sum = (TextView) findViewById(R.id.tv_withdraw_sum);

        ll_withdraw_check_items = (LinearLayout) findViewById(R.id.ll_withdraw_check_items);

        // Closes this screen on a "withdrawsuccess" broadcast. The registration made here is
        // undone in onDestroy, before super.onDestroy runs.
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 提现成功后关闭本页面
                WalletCheckWithdrawActviity.this.finish();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("withdrawsuccess");
        registerReceiver(br, intentFilter);

        custno = getIntent().getStringExtra("custno");
        custname = getIntent().getStringExtra("custname");
        sumdetail = getIntent().getStringExtra("sumdetail");

        String data = getIntent().getStringExtra("data");
        // Parsing and row building share one try block. A data string that is not valid JSON, or a
        // missing tradeList (optJSONArray then returns null), throws; the exception is only
        // printed, and any fields and rows already set stay on screen.
        try {
            JSONObject jo = new JSONObject(data);

            note = jo.optString("tradeNote");
            tv_bz_detail.setText(note);

            tradeTotal = jo.optString("tradeTotal");
            tv_withdraw_sum.setText(tradeTotal);

            JSONArray tradeList = jo.optJSONArray("tradeList");
            for (int i = 0; i < tradeList.length(); i++) {
                JSONObject object = tradeList.optJSONObject(i);
                String tradeChannelId = object.optString("tradeChannelId");
                String tradeChannelCust = object.optString("tradeChannelCust");
                String sum = object.optString("sum");
                String reachTime = object.optString("reachTime");
                object.optString("account");
                String notice = object.optString("notice");

                // The row is inflated with the list as parent but not attached, so it takes the
                // list's layout params; addView below attaches it once it is filled.
                LinearLayout ll_withdraw_item = (LinearLayout) layoutInflater.inflate(R.layout.ll_withdraw_item,
                        ll_withdraw_check_items, false);
                /** 根据id来获取不同的布局 */
                LinearLayout ll_notice = (LinearLayout) ll_withdraw_item.findViewById(R.id.ll_notice); // notice的视图
                TextView tv_cust = (TextView) ll_withdraw_item.findViewById(R.id.tv_cust); // 账号 或者提现方式
                TextView tv_cust_user = (TextView) ll_withdraw_item.findViewById(R.id.tv_cust_user); // 后面的内容

                TextView tv_sum = (TextView) ll_withdraw_item.findViewById(R.id.tv_sum); // 金额
                TextView tv_reachtime = (TextView) ll_withdraw_item.findViewById(R.id.tv_reachtime); // 到账时间
                TextView tv_notice = (TextView) ll_withdraw_item.findViewById(R.id.tv_notice); // 提示
                // A "reward" channel shows the account label with name and number (e.g. custname
                // "A" and custno "001" give "A(001)") and makes the notice visible. Any other
                // channel hides the notice and shows tradeChannelCust under the method label.
                if (tradeChannelId.equals("reward")) {
                    tv_cust.setText("支付宝账号");
                    tv_cust_user.setText(custname + "(" + custno + ")");

                    ll_notice.setVisibility(View.VISIBLE);
                    tv_notice.setText(notice);
                    tv_notice.setVisibility(View.VISIBLE);

                } else {
                    ll_notice.setVisibility(View.GONE);

                    tv_cust.setText("提现方式");
                    tv_cust_user.setText(tradeChannelCust);
                }
                tv_sum.setText(sum);
                tv_reachtime.setText(reachTime);

                ll_withdraw_check_items.addView(ll_withdraw_item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.tv_withdraw_ready:
                // The finger path sends type "tixian" and resource "fingerOrPassword". The
                // password path sends type "W" and no resource. Both forward the same five values:
                // sumdetail, custno, custname, note and tradeTotal.
                boolean bool = GestureSPUtil.getFingerPayStatus(this);
                if (bool) {
                    Intent i = new Intent(WalletCheckWithdrawActviity.this, FingerOrPasswordActivity.class);
                    i.putExtra("sumdetail", sumdetail);
                    i.putExtra("custno", custno);
                    i.putExtra("custname", custname);
                    i.putExtra("note", note);
                    i.putExtra("type", "tixian");
                    i.putExtra("tradeTotal", tradeTotal);
                    i.putExtra("resource", "fingerOrPassword");
                    startActivity(i);
                } else {
                    Intent i = new Intent(WalletCheckWithdrawActviity.this, WalletEnterPasswordActivity.class);
                    i.putExtra("sumdetail", sumdetail);
                    i.putExtra("custno", custno);
                    i.putExtra("custname", custname);
                    i.putExtra("note", note);
                    i.putExtra("tradeTotal", tradeTotal);
                    i.putExtra("type", "W");
                    startActivity(i);
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(br);
        super.onDestroy();
    }

}
