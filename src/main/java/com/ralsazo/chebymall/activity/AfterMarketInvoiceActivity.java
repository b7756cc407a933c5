/*
 * Shows one after-sale request passed in as JSON text. If the request has no mailNo, the user can
 * pick a courier, enter a tracking number and submit them; otherwise both are shown read-only.
 * Couriers come from AfterMarketActivity.expresslist through a PickerScrollView panel, or can be
 * typed into a dialog, and both paths set courierCode. After a successful submit, commit writes
 * mailNo and courierCode into AfterMarketActivity.list at the passed index and finishes, so the
 * list screen redraws that row on resume.
 */
package com.ralsazo.chebymall.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chat.utils.SystemUtils;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.Express;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.view.PickerScrollView;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 填写退货单页面
 *
 */
public class AfterMarketInvoiceActivity extends BaseActivity {

    /**
     * The same list object as AfterMarketActivity.expresslist, read when the activity is created,
     * so it reflects the last list response.
     */
    private List<Express> expressList = AfterMarketActivity.expresslist;
    private Button backButton;
    private TextView titleMuddleText;
    private Button title_right_button;
    private ImageButton edit_wuliu;
    private LinearLayout chooselayout;
    private EditText mailNo_edit;
    private Button toChoose;
    //滚动
    private PickerScrollView pickerscrlllview;
    private Express currExpress;
    private JSONObject afterSaleData;
    private ProgressDialog dialog;
    /**
     * Position in AfterMarketActivity.list to update; -1 when the intent carries no "index".
     */
    private int index;
    /**
     * Courier code to submit. It is set by the picker, the confirm button, the free-text dialog,
     * or the stored data in view mode.
     */
    private String courierCode;
    private String mailNo;

    private AlertDialog adialog = null;
    private AlertDialog.Builder builder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_after_market_invoice);
        initView();
    }

    private void initView() {
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edit_wuliu = (ImageButton) findViewById(R.id.edit_wuliu);
        mailNo_edit = (EditText) findViewById(R.id.mailNo_edit);
        title_right_button = (Button) findViewById(R.id.title_right_button);
        toChoose = (Button) findViewById(R.id.toChoose);
        chooselayout = (LinearLayout) findViewById(R.id.chooselayout);
        pickerscrlllview = (PickerScrollView) findViewById(R.id.pickerscrlllview);
        try {
            // A missing or invalid "data" string throws and is caught below, which skips the rest
            // of this setup.
            index = getIntent().getIntExtra("index", -1);
            String data = getIntent().getStringExtra("data");
            LogUtils.i("data",data);
            afterSaleData = new JSONObject(data);
            // An empty mailNo selects edit mode. The progress dialog and the submit button that
            // calls commit are set up only in this branch.
            if (TextUtils.isEmpty(afterSaleData.optString("mailNo"))) {
                titleMuddleText.setText("填写退货单");
                dialog = new ProgressDialog(this);
                title_right_button.setText("提交");
                title_right_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commit();
                    }
                });
                pickerscrlllview.setData(expressList);
                // Scrolling the picker sets courierCode right away, before any confirmation.
                pickerscrlllview.setOnSelectListener(new PickerScrollView.onSelectListener() {
                    @Override
                    public void onSelect(Express express) {
                        courierCode = express.getExpressCode();
                        System.out.println("选择：" + express.toString());
                    }
                });
            } else {
                titleMuddleText.setText("查看退货单");
                // In view mode the edit icon is hidden and the picker button and tracking field
                // are disabled.
                currExpress = new Express();
                edit_wuliu.setVisibility(View.GONE);
                courierCode = afterSaleData.optString("courierCode");
                toChoose.setEnabled(false);
                if (!TextUtils.isEmpty(courierCode)) {
                    // Looks up the stored code to show its name; if several entries match, the
                    // last one wins. If none match, e.g. a code typed into the dialog, the raw
                    // code is shown instead.
                    for (int i = 0; i < expressList.size(); i++) {
                        if (courierCode.equals(expressList.get(i).getExpressCode())) {
                            currExpress.setExpressCode(courierCode);
                            currExpress.setExpressName(expressList.get(i).getExpressName());
                            toChoose.setText(currExpress.getExpressName());
                        }
                    }
                    if (TextUtils.isEmpty(currExpress.getExpressName())) {
                        toChoose.setText(courierCode);
                    }
                } else {
                    toChoose.setText("暂无");
                }
                mailNo_edit.setText(afterSaleData.optString("mailNo"));
                mailNo_edit.setEnabled(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches clicks by view id. toChoose opens the picker panel, edit_wuliu closes it and
     * opens the text dialog, yes takes the picker's current entry, and no just closes the panel.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.toChoose) {
            SystemUtils.hideInput(this);
            chooselayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.edit_wuliu) {
            if (chooselayout.isShown()) {
                chooselayout.setVisibility(View.GONE);
            }
            wuliuEdit();
        } else if (v.getId() == R.id.yes) {
            chooselayout.setVisibility(View.GONE);
            // mCurrentSelected indexes expressList, the same list given to the picker.
            courierCode = expressList.get(pickerscrlllview.mCurrentSelected).getExpressCode();
            toChoose.setText(expressList.get(pickerscrlllview.mCurrentSelected).getExpressName());
        } else if (v.getId() == R.id.no) {
            chooselayout.setVisibility(View.GONE);
        }
    }

    private void commit() {
        // Removes all spaces, not just the ends; e.g. " 12 34 " becomes "1234".
        mailNo = mailNo_edit.getText().toString().trim().replace(" ", "");
        // The courier is checked first, so when both fields are empty only the courier warning
        // shows.
        if (TextUtils.isEmpty(courierCode)) {
            ToastCenterUtil.warningShowLong(getApplicationContext(), "请选择物流公司");
            return;
        }
        if (TextUtils.isEmpty(mailNo)) {
            ToastCenterUtil.warningShowLong(getApplicationContext(), "请输入快递单号");
        } else {
            dialog.setMessage("提交...");
            dialog.setCancelable(true);
            dialog.show();

            String url = "https://ios.mobile.shop.example/appNewOrder/AppNewOrder!fillInvoice";
            RequestParams params = new RequestParams();
            params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
            params.addParameter("oauth_token", SystemUtil.getOauthToken(getApplicationContext()));
            // The request's id from the passed JSON, sent as "0" if it is missing.
            params.addParameter("id", "" + afterSaleData.optInt("id"));
            params.addParameter("mailNo", mailNo);
            params.addParameter("courierCode", courierCode);

            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    dialog.dismiss();
                    if (jsonObject.optInt("status") == 0) {
                        try {
                            ToastCenterUtil.sucessShowLong(AfterMarketInvoiceActivity.this, jsonObject.optString("description"));
                            // 同步更新列表中的运单信息
                            AfterMarketActivity.list.get(index).put("mailNo", mailNo);
                            AfterMarketActivity.list.get(index).put("courierCode", courierCode);
                            finish();
                        } catch (Exception e) {
                        }
                    } else {
                        // A non-zero status shows the server's description in a dialog and keeps
                        // the user on this page.
                        DialogUtil.showCustomMsgDialog(activity, jsonObject.optString("description"));
                    }
                }

                @Override
                public void onFailure() {
                    dialog.dismiss();
                    ToastCenterUtil.warningShowLong(getApplicationContext(), "提交失败，请检查网络");
                }
            });
        }
    }

    private void wuliuEdit() {
        // Builds a new dialog on each call. Typed text replaces courierCode and the button label;
        // empty input leaves both unchanged. adialog is assigned before show, so the listeners can
        // dismiss it.
        View layout = LayoutInflater.from(activity).inflate(R.layout.express_edit_dialog, null);
        final EditText edit = (EditText) layout.findViewById(R.id.edit);
        Button ok = (Button) layout.findViewById(R.id.ok);
        Button no = (Button) layout.findViewById(R.id.no);
        builder = new AlertDialog.Builder(activity);
        builder.setTitle("填写物流公司");
        builder.setView(layout);
        ok.setText("确定");
        no.setText("取消");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = edit.getText().toString().trim();
                adialog.dismiss();
                if (!TextUtils.isEmpty(input)) {
                    courierCode = input;
                    toChoose.setText(courierCode);
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adialog.dismiss();
            }
        });
        adialog = builder.create();
        adialog.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity hides the keyboard and closes the picker panel.
        SystemUtils.hideInput(this);
        if (chooselayout.isShown()) {
            chooselayout.setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }
}
