/*
 * Shows transfer details for either online banking or Alipay, based on the boolean "flag" extra of
 * the launching intent. Only one of the two detail layouts is visible, and the title bar's right
 * button copies that mode's fixed account text to the clipboard and confirms with a toast.
 */
package com.ralsazo.chebymall.activity;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.StringUtil;

public class TransferInfoActivity extends BaseActivity {
    private Button backButton, title_right_button;
    private TextView titleMuddleText;
    private LinearLayout wangyin_layout, zhifubao_layout;
    private boolean flag;//true:网银；false:支付宝

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_transfer_info);
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_right_button = (Button) findViewById(R.id.title_right_button);
        title_right_button.setText("复制账号");

        // A missing "flag" extra defaults to true, which selects the online banking view.
        flag = getIntent().getBooleanExtra("flag", true);
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        wangyin_layout = (LinearLayout) findViewById(R.id.wangyin_layout);
        zhifubao_layout = (LinearLayout) findViewById(R.id.zhifubao_layout);
        // The title, the visible layout and the copy button's action are all set together here, so
        // the button always copies the account of the layout being shown.
        if (flag) {
            titleMuddleText.setText("网银转账");
            wangyin_layout.setVisibility(View.VISIBLE);
            zhifubao_layout.setVisibility(View.GONE);
            title_right_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The banking mode copies this fixed string; changing the account means
                    // editing this literal.
                    cmb.setText("00000000000000000");
                    StringUtil.showToast(getApplicationContext(), "复制成功");
                }
            });
        } else {
            titleMuddleText.setText("支付宝转账");
            wangyin_layout.setVisibility(View.GONE);
            zhifubao_layout.setVisibility(View.VISIBLE);
            title_right_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The Alipay mode copies this fixed string, kept separate from the banking one
                    // above.
                    cmb.setText("payments@shop.example");
                    StringUtil.showToast(getApplicationContext(), "复制成功");
                }
            });
        }
    }
}
