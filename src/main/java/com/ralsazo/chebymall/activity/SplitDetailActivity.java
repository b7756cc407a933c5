/*
 * Shows the payment history of an order that was paid in several installments. onCreate sets the
 * title and back button, then initData fills a header and a list from the launching intent. When a
 * "parentOrderNum" extra is present, the order's own header is hidden and a panel is shown that
 * names the parent order, with a button that opens it in OrderDetailActivity. Otherwise the order
 * number and total are shown. In both cases the "splits" JSON array becomes DummyOrder rows for
 * DummyOrderAdapter, and any exception along the way is logged and reported with a toast.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.DummyOrderAdapter;
import com.ralsazo.chebymall.model.DummyOrder;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.dataprocess.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplitDetailActivity extends BaseActivity {
    private TextView titleMuddleText;
    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_split_detail);
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("分批支付详情");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must come after setContentView, because initData looks up every view it fills.
        initData();
    }

    private void initData() {
        try {
            // Two header modes: a split child order points to its parent, and a plain order shows
            // its own number and total.
            if (getIntent().hasExtra("parentOrderNum")) {
                LinearLayout orderLayout = (LinearLayout) findViewById(R.id.order_layout);
                orderLayout.setVisibility(View.GONE);
                // Declared final so the click listener below can capture it and open the parent
                // order by number.
                final String parentOrderNum = getIntent().getStringExtra("parentOrderNum");
                LinearLayout parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
                parentLayout.setVisibility(View.VISIBLE);
                TextView parentInfo = (TextView) findViewById(R.id.parentInfo);
                parentInfo.setText("此单已为拆分的订单\n以下为原始订单 " + parentOrderNum + " 的支付信息");
                findViewById(R.id.detail_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent parentOrderInfo = new Intent(getApplicationContext(),OrderDetailActivity.class);
                        parentOrderInfo.putExtra("index",1);
                        parentOrderInfo.putExtra("orderNum",parentOrderNum);
                        startActivity(parentOrderInfo);
                    }
                });
            } else {
                TextView order_num = (TextView) findViewById(R.id.order_num);
                order_num.setText("订单编号：" + getIntent().getStringExtra("orderNum"));
                TextView order_sum = (TextView) findViewById(R.id.order_sum);
                // The total arrives as a string extra and is passed to formateDouble as a string.
                order_sum.setText("订单总额：¥" + StringUtil.formateDouble(getIntent().getStringExtra("orderSum")));
            }
            ListView splitLiView = (ListView) findViewById(R.id.splitLiView);
            List<DummyOrder> dummyList = new ArrayList<>();
            // Both header modes need "splits". A missing or malformed value throws here and falls
            // to the catch block, so the header may already be filled while the list stays empty.
            JSONArray dummyOrderList = new JSONArray(getIntent().getStringExtra("splits"));
            for (int i = 0; i < dummyOrderList.length(); i++) {
                JSONObject dummy = dummyOrderList.optJSONObject(i);
                // Only entries whose status is exactly "PAID" show their pay platform. Every other
                // status, or a missing one (optString gives an empty string), shows the unpaid
                // label in that column instead.
                if (dummy.optString("payStatus").equals("PAID")) {
                    dummyList.add(new DummyOrder("第" + dummy.optInt("serialNumber") + "次：",
                            dummy.optString("createTime"),
                            StringUtil.formateDouble(dummy.optDouble("dummyOrderSum") + ""), dummy.optString("payPlatform"),
                            StringUtil.formateDouble(dummy.optDouble("surplusOrderSum") + "")));
                } else {
                    dummyList.add(new DummyOrder("第" + dummy.optInt("serialNumber") + "次：",
                            dummy.optString("createTime"),
                            StringUtil.formateDouble(dummy.optDouble("dummyOrderSum") + ""), "未支付",
                            StringUtil.formateDouble(dummy.optDouble("surplusOrderSum") + "")));
                }
            }
            // Rows are shown in the reverse of the array order. For example, serial numbers 1, 2,
            // 3 in the JSON display as 3, 2, 1.
            Collections.reverse(dummyList);
            LogUtils.i("dummyList", dummyList.toString());
            DummyOrderAdapter dummyOrderAdapter = new DummyOrderAdapter(getApplicationContext(), dummyList);
            splitLiView.setAdapter(dummyOrderAdapter);
        } catch (Exception e) {
            Log.e("SplitDetailActivity", "failed to load split details", e);
            Toast.makeText(this, "分批支付详情加载失败", Toast.LENGTH_SHORT).show();
        }
    }
}
