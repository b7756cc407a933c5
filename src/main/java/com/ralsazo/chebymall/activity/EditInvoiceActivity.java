/*
 * Lets the user pick an invoice type, an invoice content and an invoice title, then hands those
 * choices back to the caller as an activity result. onCreate checks default radio buttons through
 * initUI, posts a request for the customer's saved titles, and wires the personal-title view and
 * the add-title dialog. When userInvoiceListener gets the saved titles, it adds one row per title,
 * each with select, edit and delete handlers; a newly saved title gets a row with the same
 * handlers. The selection lives in currentInvoiceId and currentInvoiceTitle, which these handlers
 * update and which both the on-screen back button and the hardware back key put into the result
 * intent. Every network call goes through the one queue created in onCreate and stopped in
 * onDestroy.
 */
package com.ralsazo.chebymall.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.chebymall.view.FlowRadioGroup;
import com.ralsazo.chebymall.volley.JSONObjectRequest;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields activity and context and the method errorListener() are used here but not declared in
 * this class, so they come from BaseActivity.
 */
public class EditInvoiceActivity extends BaseActivity {

    /**
     * Id of the selected title, kept as text. "0" together with the default title in the next
     * field is the default selection, which the title_self view and the deletion of the selected
     * row both return to.
     */
    private String currentInvoiceId = "0";
    /**
     * Text of the selected title, returned as the "invoiceTitle" extra. It is always assigned
     * together with currentInvoiceId, so the two describe the same row.
     */
    private String currentInvoiceTitle = "个人";
    /**
     * One Volley queue shared by the list, save, update and delete requests. It is created in
     * onCreate before the first request is added, and stopped in onDestroy.
     */
    private RequestQueue queue;

    /**
     * initUI must run before any result is built, because the result code expects each radio group
     * to have a checked button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_invoice);

        Button back = (Button) findViewById(R.id.back);
        // The back button finishes with RESULT_OK, not a cancel, so the caller always receives the
        // current choices. onKeyDown builds the same four extras.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                RadioGroup invoiceType = (RadioGroup) findViewById(R.id.invoiceType);
                // getCheckedRadioButtonId gives the checked child's id, and findViewById on the
                // group turns it back into the button. initUI has checked one button in each
                // group, so this lookup has a target.
                RadioButton invoiceTypeSelectedRadioButton = (RadioButton) invoiceType
                        .findViewById(invoiceType.getCheckedRadioButtonId());
                // The result carries the button's visible label, not its id, so the caller works
                // with text. initUI matches on the same text when it restores the content choice.
                intent.putExtra("invoiceType", invoiceTypeSelectedRadioButton.getText().toString());

                FlowRadioGroup invoiceContent = (FlowRadioGroup) findViewById(R.id.invoiceContent);
                RadioButton invoiceContentSelectedRadioButton = (RadioButton) invoiceContent
                        .findViewById(invoiceContent.getCheckedRadioButtonId());
                intent.putExtra("invoiceContent", invoiceContentSelectedRadioButton.getText().toString());

                // These hold whatever the last tap on a title row or on title_self, or the last
                // deletion, left behind; before any of these they hold the default pair.
                intent.putExtra("invoiceId", currentInvoiceId);
                intent.putExtra("invoiceTitle", currentInvoiceTitle);
                EditInvoiceActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title_muddle_text);
        title.setText("发票信息");

        // The queue must exist before the list request below and before any handler adds to it.
        queue = Volley.newRequestQueue(this);

        // initUI runs before the list request, so both radio groups already have a checked button
        // even if the user leaves before the reply arrives.
        initUI();

        // 获取用户的所有发票信息
        String URL = SystemUtil.addOauthOnURL(this,
                "http://app.shop.example/appInvoice/AppInvoice!formateLoadInvoice?");
        // The customer id is appended as a query parameter to the URL that addOauthOnURL returns.
        // The request body is null, so the server gets everything through the query string.
        URL += "&custid=" + SystemUtil.getCustomerID(this);
        LogUtils.i("获取用户的所有发票信息", URL);
        // userInvoiceListener is a field declared further down. Field initializers run when the
        // activity object is constructed, before onCreate, so the field is already set here.
        JSONObjectRequest request = new JSONObjectRequest(Request.Method.POST, URL, null, userInvoiceListener,
                errorListener());
        request.setRetryPolicy(VolleyUtil.retryPolicy);
        queue.add(request);

        TextView title_self = (TextView) findViewById(R.id.title_self);
        // Selecting the personal title: initBorder greys child 0 of titleContainer and every row's
        // title, then this view alone gets the red border and the default id and title become the
        // selection.
        title_self.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initBorder();
                view.setBackground(getResources().getDrawable(R.drawable.common_red_border));
                currentInvoiceId = "0";
                currentInvoiceTitle = "个人";
            }
        });

        // 添加发票抬头
        TextView addNewInvoice = (TextView) findViewById(R.id.addNewInvoice);
        // Opens a dialog for a new title. The title is saved on the server first, and a row is
        // added to titleContainer only when the save reply reports status 0.
        addNewInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = LayoutInflater.from(activity);

                // 初始化控件
                AlertDialog.Builder ad = new AlertDialog.Builder(EditInvoiceActivity.this);
                // v is the layout whose text field and buttons the listeners below use. It is
                // inflated separately from the copy passed to setView.
                View v = inflater.inflate(R.layout.dialog_edit, null);
                final AlertDialog myDialog = ad.create();
                // setView gets its own copy of the same layout before show(). After show(), the
                // dialog window's content is replaced with v, so the widgets the user sees are the
                // ones from v that the handlers read.
                myDialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_edit, null));
                myDialog.show();
                myDialog.getWindow().setContentView(v);
                WindowManager manager = activity.getWindowManager();
                Window window = myDialog.getWindow();
                Display display = manager.getDefaultDisplay();
                int width = display.getWidth();
                // The dialog width is four fifths of the display width, with the integer division
                // done first. A 1080-pixel display gives 1080 / 5 = 216, times 4 = 864; a
                // 1079-pixel display gives 215 * 4 = 860.
                window.setLayout(width / 5 * 4, WindowManager.LayoutParams.WRAP_CONTENT);
                ((TextView) v.findViewById(R.id.tv_dialog_notice)).setText("新增发票");
                // et_msg is final so the OK listener below can read the typed text when it is
                // clicked.
                final EditText et_msg = (EditText) v.findViewById(R.id.et_msg);
                et_msg.setHint("请输入发票抬头");
                TextView ok = (TextView) v.findViewById(R.id.ok);
                // OK validates the text and sends the save request. The dialog is dismissed only
                // when the request is actually sent, so a rejected title leaves the dialog open
                // for correction.
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final LinearLayout titleContainer = (LinearLayout) findViewById(R.id.titleContainer);
                        // The row is inflated with titleContainer as the parent for its layout
                        // params, but not attached (false). It is attached only in the reply
                        // handler, once the server has given it an id.
                        final View newInvoice = getLayoutInflater().inflate(R.layout.view_invoice, titleContainer,
                                false);
                        final TextView invoiceTitle = (TextView) newInvoice.findViewById(R.id.invoiceTitle);
                        ((TextView) newInvoice.findViewById(R.id.edit)).setText("编辑");
                        ((TextView) newInvoice.findViewById(R.id.delete)).setText("删除");
                        // trim() strips leading and trailing spaces, so "  Abc " becomes "Abc". A
                        // space inside the text still fails the character check below.
                        final String newTitle = et_msg.getText().toString().trim();

                        // Local listener that shadows the field of the same name. It handles only
                        // the save reply for this one new row.
                        Response.Listener<JSONObject> userInvoiceListener = new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                LogUtils.i("新增发票", jsonObject.toString());

                                // optInt returns 0 when "status" is missing or not a number, so
                                // such a reply takes the success branch.
                                int status = jsonObject.optInt("status");
                                if (status == 0) {
                                    TextView invoiceId = (TextView) newInvoice.findViewById(R.id.invoiceId);
                                    // The reply's "response" value is the new id. Appending ""
                                    // turns the int into text for the hidden-id view, which the
                                    // select, edit and delete handlers read back later.
                                    invoiceId.setText(jsonObject.optInt("response") + "");
                                    invoiceTitle.setText(newTitle);
                                    // The row is attached after its texts are set. initBorder
                                    // walks titleContainer's children from index 1 and casts each
                                    // one to RelativeLayout, so from now on this row is part of
                                    // that pass.
                                    titleContainer.addView(newInvoice);

                                    // Selecting this row follows the same steps as for rows built
                                    // in userInvoiceListener. The id and title are read from the
                                    // row's own views at tap time, so a title changed by a later
                                    // edit is what gets selected.
                                    invoiceTitle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            initBorder();
                                            view.setBackground(getResources().getDrawable(R.drawable.common_red_border));
                                            // The title view's parent is the row, which also holds
                                            // the invoiceId view.
                                            RelativeLayout parent = (RelativeLayout) view.getParent();

                                            TextView invoiceId = (TextView) parent.findViewById(R.id.invoiceId);
                                            currentInvoiceId = invoiceId.getText().toString();
                                            TextView invoiceTitle = (TextView) parent.findViewById(R.id.invoiceTitle);
                                            currentInvoiceTitle = invoiceTitle.getText().toString();
                                            invoiceTitle.clearFocus();
                                        }
                                    });

                                    TextView delete = (TextView) newInvoice.findViewById(R.id.delete);
                                    // Deletion asks for confirmation first. Nothing happens unless
                                    // the delete label still shows the text that was set on it
                                    // when this row was built.
                                    delete.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            final TextView cancelOrDelete = (TextView) view;
                                            final RelativeLayout parent = (RelativeLayout) view.getParent();
                                            final TextView editView = (TextView) parent.findViewById(R.id.edit);

                                            if ("删除".equals(cancelOrDelete.getText().toString())) {
                                                // 删除
                                                DialogListener cancel = new DialogListener() {
                                                    // Cancel closes the confirmation with no other
                                                    // effect.
                                                    @Override
                                                    public void onClick() {
                                                    }
                                                };

                                                DialogListener sure = new DialogListener() {
                                                    @Override
                                                    public void onClick() {
                                                        // The delete reply only shows the server's
                                                        // description as a success or error toast. By the
                                                        // time it arrives, the row has already been hidden.
                                                        Response.Listener<JSONObject> deleteInvoiceListener = new Response.Listener<JSONObject>() {
                                                            @Override
                                                            public void onResponse(JSONObject jsonObject) {
                                                                int status = jsonObject.optInt("status");
                                                                if (status == 0) {
                                                                    String description = jsonObject.optString("description");
                                                                    ToastCenterUtil.sucessShowShort(EditInvoiceActivity.this, description);
                                                                } else {
                                                                    String description = jsonObject.optString("description");
                                                                    ToastCenterUtil.errorShowShort(EditInvoiceActivity.this, description);
                                                                }
                                                            }
                                                        };

                                                        TextView invoiceId = (TextView) parent.findViewById(R.id.invoiceId);
                                                        String URL = SystemUtil.addOauthOnURL(EditInvoiceActivity.this,
                                                                "http://app.shop.example/appInvoice/AppInvoice!deleteInvoice?");
                                                        // The id comes from the row's hidden view, which was
                                                        // set from the save reply.
                                                        URL += "&invoiceid=" + invoiceId.getText().toString();
                                                        LogUtils.i("删除一条发票", URL);
                                                        JSONObjectRequest request = new JSONObjectRequest(Request.Method.POST, URL, null,
                                                                deleteInvoiceListener, errorListener());
                                                        request.setRetryPolicy(VolleyUtil.retryPolicy);
                                                        queue.add(request);

                                                        // This comparison runs before the row is hidden.
                                                        // When the ids match, the selection falls back to
                                                        // the default pair, so the result never names the
                                                        // removed row.
                                                        if (currentInvoiceId.equals(invoiceId.getText().toString())) {
                                                            // 已选择的发票删除后恢复到原来默认值
                                                            currentInvoiceId = "0";
                                                            currentInvoiceTitle = "个人";
                                                        }

                                                        // GONE hides the row but leaves it in
                                                        // titleContainer, so initBorder still visits it. The
                                                        // row is hidden right after the request is queued,
                                                        // whatever the server later answers.
                                                        parent.setVisibility(View.GONE);
                                                    }
                                                };

                                                // sure runs on the confirm button and cancel on the
                                                // other; DialogUtil receives both.
                                                DialogUtil.showCustomMsgDialog(EditInvoiceActivity.this, "取消", "确定",
                                                        "确认删除？", cancel, sure);
                                            }
                                        }
                                    });

                                    final TextView edit = (TextView) newInvoice.findViewById(R.id.edit);
                                    // Editing opens the same kind of dialog as adding, filled in
                                    // with the row's current title.
                                    edit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            LayoutInflater inflater = LayoutInflater.from(activity);

                                            // 初始化控件
                                            final View dialogView = inflater.inflate(R.layout.dialog_edit, null);
                                            final AlertDialog myDialog = new AlertDialog.Builder(context).create();
                                            myDialog.setView(activity.getLayoutInflater().inflate(
                                                    R.layout.dialog_edit, null));
                                            myDialog.show();
                                            myDialog.getWindow().setContentView(dialogView);
                                            WindowManager manager = activity.getWindowManager();
                                            Window window = myDialog.getWindow();
                                            Display display = manager.getDefaultDisplay();
                                            int width = display.getWidth();
                                            // The same four-fifths width as the add dialog, e.g.
                                            // 864 pixels on a 1080-pixel display.
                                            window.setLayout(width / 5 * 4,
                                                    WindowManager.LayoutParams.WRAP_CONTENT);

                                            AlertDialog.Builder builder = new AlertDialog.Builder(EditInvoiceActivity.this);

                                            ((TextView) dialogView.findViewById(R.id.tv_dialog_notice))
                                                    .setText("编辑发票");

                                            final EditText et_msg = (EditText) dialogView.findViewById(R.id.et_msg);
                                            // oldTitle is read when the edit dialog opens, so it
                                            // reflects any earlier successful edit of this row.
                                            final String oldTitle = invoiceTitle.getText().toString();
                                            et_msg.setText(oldTitle);
                                            // view is the edit label, so its parent is the row
                                            // that holds this row's invoiceId.
                                            final View clickView = (View) view.getParent();
                                            final TextView invoiceId = (TextView) clickView.findViewById(R.id.invoiceId);

                                            TextView ok = (TextView) dialogView.findViewById(R.id.ok);
                                            ok.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The dialog closes before validation, so a rejected
                                                    // title shows its toast with the dialog already
                                                    // gone, and the user must open it again.
                                                    myDialog.dismiss();

                                                    // Unlike the add path, this text is not trimmed, so
                                                    // " Abc" fails the space check instead of being
                                                    // shortened.
                                                    final String newTitle = et_msg.getText().toString();
                                                    LogUtils.i("发票es", newTitle);

                                                    // 验证数据
                                                    // 发票抬头不能与原抬头相同
                                                    // 字符不能含有特殊字符 \ \n \t % & 空格 + / ? # =

                                                    Response.Listener<JSONObject> updateInvoiceListener = new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject jsonObject) {
                                                            int status = jsonObject.optInt("status");
                                                            if (status == 0) {
                                                                invoiceTitle.setText(newTitle);
                                                                String description = jsonObject.optString("description");
                                                                ToastCenterUtil.sucessShowShort(EditInvoiceActivity.this, description);

                                                            } else {
                                                                String description = jsonObject.optString("description");
                                                                ToastCenterUtil.errorShowShort(EditInvoiceActivity.this, description);
                                                            }
                                                        }
                                                    };

                                                    // The checks run in order and stop at the first
                                                    // failure: empty, unchanged, then forbidden
                                                    // characters. For example, typing "Abc" when the row
                                                    // already shows "Abc" stops at the second check.
                                                    if (newTitle.equals("")) {
                                                        ToastCenterUtil.errorShowShort(EditInvoiceActivity.this, "发票抬头不能为空");
                                                    } else if (newTitle.equals(oldTitle)) {
                                                        ToastCenterUtil.errorShowShort(EditInvoiceActivity.this, "发票抬头重复");
                                                    } else if (newTitle.contains("\\") || newTitle.contains("\n")
                                                            || newTitle.contains("\t") || newTitle.contains("%")
                                                            || newTitle.contains("&") || newTitle.contains(" ") ||
                                                            newTitle.contains("+") || newTitle.contains("/")
                                                            || newTitle.contains("?") || newTitle.contains("#") || newTitle.contains("=")) {
                                                        ToastCenterUtil.errorShowShort(EditInvoiceActivity.this, "发票抬头不能含有特殊字符");
                                                    } else {
                                                        // The id is trimmed before going into the URL. The
                                                        // title goes in as typed, which is why the
                                                        // characters checked above must be kept out of it.
                                                        String invoiceIdText = invoiceId.getText().toString().trim();
                                                        String URL = SystemUtil.addOauthOnURL(EditInvoiceActivity.this,
                                                                "http://app.shop.example/appInvoice/AppInvoice!updateInvoice?");
                                                        URL += "&custid=" + SystemUtil.getCustomerID(EditInvoiceActivity.this);
                                                        URL += "&invoicetitle=" + newTitle;
                                                        // invoicetype is fixed at 2 for both saving and
                                                        // updating titles, whatever the invoice type radio
                                                        // buttons show.
                                                        URL += "&invoicetype=2";
                                                        URL += "&invoiceid=" + invoiceIdText;
                                                        LogUtils.i("updateInvoice", URL);
                                                        // The update reply changes the row's text only on
                                                        // status 0, so a failed update leaves the old title
                                                        // on screen.
                                                        JSONObjectRequest request = new JSONObjectRequest(Request.Method.POST, URL, null,
                                                                updateInvoiceListener, errorListener());
                                                        request.setRetryPolicy(VolleyUtil.retryPolicy);
                                                        queue.add(request);
                                                    }
                                                }
                                            });
                                            // No closes the edit dialog without sending anything.
                                            TextView no = (TextView) dialogView.findViewById(R.id.no);
                                            no.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    myDialog.dismiss();
                                                }
                                            });
                                        }
                                    });

                                } else {
                                    String description = jsonObject.optString("description");
                                    // On a failed save, no row is added and the inflated view is
                                    // simply dropped.
                                    ToastCenterUtil.warningShowShort(EditInvoiceActivity.this, description);
                                }
                            }
                        };

                        // 验证数据
                        // 字符不能含有特殊字符 \ \n \t % & 空格 + / ? # =
                        if (newTitle.equals("")) {
                            // An empty or whitespace-only entry, which trims to "", ends here with
                            // a toast, and the dialog stays open.
                            ToastCenterUtil.errorShowShort(EditInvoiceActivity.this, "发票抬头不能为空");
                        } else if (newTitle.contains("\\") || newTitle.contains("\n")
                                || newTitle.contains("\t") || newTitle.contains("%")
                                || newTitle.contains("&") || newTitle.contains(" ") ||
                                newTitle.contains("+") || newTitle.contains("/")
                                || newTitle.contains("?") || newTitle.contains("#") || newTitle.contains("=")) {
                            ToastCenterUtil.errorShowShort(EditInvoiceActivity.this, "发票抬头不能含有特殊字符");
                        } else {
                            // The new title is sent in the query together with the customer id and
                            // the fixed type 2. The reply goes to the local listener above, which
                            // adds the row.
                            String URL = SystemUtil.addOauthOnURL(EditInvoiceActivity.this,
                                    "http://app.shop.example/appInvoice/AppInvoice!saveInvoice?");
                            URL += "&custid=" + SystemUtil.getCustomerID(EditInvoiceActivity.this);
                            URL += "&invoicetitle=" + newTitle;
                            URL += "&invoicetype=2";
                            LogUtils.i("addInvoice", URL);
                            JSONObjectRequest request = new JSONObjectRequest(Request.Method.POST, URL, null,
                                    userInvoiceListener, errorListener());
                            request.setRetryPolicy(VolleyUtil.retryPolicy);
                            queue.add(request);
                            // Dismissed only after the request is queued. The row appears later
                            // when the reply arrives; if the save fails, a warning toast shows the
                            // server's description instead.
                            myDialog.dismiss();
                        }
                    }
                });
                // No closes the add dialog without sending anything.
                TextView no = (TextView) v.findViewById(R.id.no);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Stops the shared queue as the activity is destroyed, so its dispatchers do not keep running.
     * The null check covers the case where onCreate never reached the queue's creation.
     */
    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    /**
     * Leaves both radio groups with a checked button, which the result code needs when it looks up
     * the checked ids.
     */
    private void initUI() {
        RadioGroup invoiceType = (RadioGroup) findViewById(R.id.invoiceType);
        // The first child of each group is checked as the default; the cast requires that child to
        // be a RadioButton.
        RadioButton radioButton = (RadioButton) invoiceType.getChildAt(0);
        radioButton.setChecked(true);

        FlowRadioGroup invoiceContent = (FlowRadioGroup) findViewById(R.id.invoiceContent);
        RadioButton radioButton1 = (RadioButton) invoiceContent.getChildAt(0);
        radioButton1.setChecked(true);
        // 再次打开时选中上次选择的发票内容
        for (int i = 0; i < invoiceContent.getChildCount(); i++) {
            RadioButton content = (RadioButton) invoiceContent.getChildAt(i);
            // Restores the earlier content choice by comparing each child's label with the
            // "invoiceContent" extra. When nothing matches, or the extra is absent, the first
            // button checked above stays checked. Every child of invoiceContent is cast to
            // RadioButton here.
            if (content.getText().toString().equals(getIntent().getStringExtra("invoiceContent"))) {
                content.setChecked(true);
            }
        }
    }

    /**
     * Resets every selectable title to the grey border before a tap marks one red. Child 0 of
     * titleContainer is treated as a plain view and the children from index 1 as rows that hold an
     * invoiceTitle view, so the container must keep that shape. Hidden (GONE) rows are reset too.
     */
    private void initBorder() {
        LinearLayout titleContainer = (LinearLayout) findViewById(R.id.titleContainer);
        // Child 0 is painted directly. The title_self handler paints itself red right after
        // calling this method.
        View view = titleContainer.getChildAt(0);
        view.setBackground(getResources().getDrawable(R.drawable.common_gray_border));
        for (int i = 1; i < titleContainer.getChildCount(); i++) {
            RelativeLayout relativeLayout = (RelativeLayout) titleContainer.getChildAt(i);
            TextView invoiceTitle = (TextView) relativeLayout.findViewById(R.id.invoiceTitle);
            invoiceTitle.setBackground(getResources().getDrawable(R.drawable.common_gray_border));
        }
    }

    // 成功时监听器
    private Response.Listener<JSONObject> userInvoiceListener = new Response.Listener<JSONObject>() {
        // Handles the list reply requested in onCreate. On status 0, each element of the
        // "response" array becomes a row in titleContainer with select, delete and edit handlers,
        // and a row whose title matches the caller's extra is selected. Any other status shows the
        // server's description as an error.
        @Override
        public void onResponse(JSONObject jsonObject) {
            LogUtils.i("发票列表", jsonObject.toString());

            int status = jsonObject.optInt("status");
            if (status == 0) {
                LinearLayout titleContainer = (LinearLayout) findViewById(R.id.titleContainer);
                // Each element is read with optJSONObject and then optString or optInt, so a
                // missing field gives an empty title or id 0 instead of an exception.
                JSONArray invoices = jsonObject.optJSONArray("response");
                for (int i = 0; i < invoices.length(); i++) {
                    final View view = getLayoutInflater().inflate(R.layout.view_invoice, titleContainer,
                            false);
                    final TextView invoiceTitle = (TextView) view.findViewById(R.id.invoiceTitle);
                    invoiceTitle.setText(invoices.optJSONObject(i).optString("invoiceTitle"));
                    invoiceTitle.setTag(invoices.optJSONObject(i).optString("invoiceTitle"));
                    invoiceTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initBorder();
                            // The tapped title alone gets the red border, after initBorder has
                            // greyed all the others.
                            view.setBackground(getResources().getDrawable(R.drawable.common_red_border));
                            RelativeLayout parent = (RelativeLayout) view.getParent();

                            TextView invoiceId = (TextView) parent.findViewById(R.id.invoiceId);
                            // The id and title are read from the row's views at tap time, so a
                            // title changed through the edit dialog is what gets selected.
                            currentInvoiceId = invoiceId.getText().toString();
                            TextView invoiceTitle = (TextView) parent.findViewById(R.id.invoiceTitle);
                            currentInvoiceTitle = invoiceTitle.getText().toString();
                            invoiceTitle.clearFocus();
                        }
                    });

                    final TextView delete = (TextView) view.findViewById(R.id.delete);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final TextView cancelOrDelete = (TextView) view;
                            final RelativeLayout parent = (RelativeLayout) view.getParent();
                            final TextView editView = (TextView) parent.findViewById(R.id.edit);

                            // Only a delete label whose text equals this string starts the
                            // deletion. For these rows, the label's text comes from the
                            // view_invoice layout.
                            if ("删除".equals(cancelOrDelete.getText().toString())) {
                                // 删除
                                DialogListener cancel = new DialogListener() {
                                    @Override
                                    public void onClick() {
                                    }
                                };

                                DialogListener sure = new DialogListener() {
                                    @Override
                                    public void onClick() {
                                        Response.Listener<JSONObject> deleteInvoiceListener = new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject jsonObject) {
                                                int status = jsonObject.optInt("status");
                                                if (status == 0) {
                                                    String description = jsonObject.optString("description");
                                                    ToastCenterUtil.sucessShowShort(EditInvoiceActivity.this, description);
                                                } else {
                                                    String description = jsonObject.optString("description");
                                                    ToastCenterUtil.errorShowShort(EditInvoiceActivity.this, description);
                                                }
                                            }
                                        };

                                        TextView invoiceId = (TextView) parent.findViewById(R.id.invoiceId);
                                        String URL = SystemUtil.addOauthOnURL(EditInvoiceActivity.this,
                                                "http://app.shop.example/appInvoice/AppInvoice!deleteInvoice?");
                                        URL += "&invoiceid=" + invoiceId.getText().toString();
                                        LogUtils.i("删除一条发票", URL);
                                        JSONObjectRequest request = new JSONObjectRequest(Request.Method.POST, URL, null,
                                                deleteInvoiceListener, errorListener());
                                        request.setRetryPolicy(VolleyUtil.retryPolicy);
                                        queue.add(request);

                                        // Checked before hiding, against the id that the row
                                        // displays; a match resets the selection to the default
                                        // pair.
                                        if (currentInvoiceId.equals(invoiceId.getText().toString())) {
                                            // 已选择的发票删除后恢复到原来默认值
                                            currentInvoiceId = "0";
                                            currentInvoiceTitle = "个人";
                                        }

                                        parent.setVisibility(View.GONE);
                                    }
                                };

                                DialogUtil.showCustomMsgDialog(EditInvoiceActivity.this, "取消", "确定",
                                        "确认删除？", cancel, sure);
                            }
                        }
                    });

                    // Edit handler for a loaded row. It finds the title view through edit's parent
                    // at tap time, whereas rows added from the dialog use a captured variable.
                    final TextView edit = (TextView) view.findViewById(R.id.edit);
                    edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LayoutInflater inflater = LayoutInflater.from(activity);

                            // 初始化控件
                            final View dialogView = inflater.inflate(R.layout.dialog_edit, null);
                            final AlertDialog myDialog = new AlertDialog.Builder(context).create();
                            myDialog.setView(activity.getLayoutInflater().inflate(
                                    R.layout.dialog_edit, null));
                            myDialog.show();
                            myDialog.getWindow().setContentView(dialogView);
                            WindowManager manager = activity.getWindowManager();
                            Window window = myDialog.getWindow();
                            Display display = manager.getDefaultDisplay();
                            int width = display.getWidth();
                            // Same width rule as the other dialogs: display width / 5, then * 4,
                            // in integer arithmetic.
                            window.setLayout(width / 5 * 4,
                                    WindowManager.LayoutParams.WRAP_CONTENT);

                            AlertDialog.Builder builder = new AlertDialog.Builder(EditInvoiceActivity.this);

                            ((TextView) dialogView.findViewById(R.id.tv_dialog_notice)).setText("编辑发票");

                            final EditText et_msg = (EditText) dialogView.findViewById(R.id.et_msg);
                            // The title view is found through the edit label's parent row, the
                            // same row whose invoiceId is read below.
                            final TextView invoiceTitle = (TextView) ((View) edit.getParent()).findViewById(R.id.invoiceTitle);
                            final String oldTitle = invoiceTitle.getText().toString();
                            et_msg.setText(oldTitle);
                            final View clickView = (View) view.getParent();
                            final TextView invoiceId = (TextView) clickView.findViewById(R.id.invoiceId);

                            TextView ok = (TextView) dialogView.findViewById(R.id.ok);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Because the dialog is dismissed before the checks, a
                                    // rejected title means the user has to reopen it.
                                    myDialog.dismiss();

                                    final String newTitle = et_msg.getText().toString();
                                    LogUtils.i("发票es", newTitle);

                                    // 验证数据
                                    // 发票抬头不能与原抬头相同
                                    // 字符不能含有特殊字符 \ \n \t % & 空格 + / ? # =

                                    Response.Listener<JSONObject> updateInvoiceListener = new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject jsonObject) {
                                            LogUtils.i("更新发票", jsonObject.toString());

                                            int status = jsonObject.optInt("status");
                                            if (status == 0) {
                                                invoiceTitle.setText(newTitle);
                                                String description = jsonObject.optString("description");
                                                ToastCenterUtil.sucessShowShort(EditInvoiceActivity.this, description);

                                            } else {
                                                String description = jsonObject.optString("description");
                                                ToastCenterUtil.errorShowShort(EditInvoiceActivity.this, description);
                                            }
                                        }
                                    };

                                    // Same order as for added rows: empty, unchanged, then
                                    // forbidden characters.
                                    if (newTitle.equals("")) {
                                        ToastCenterUtil.errorShowShort(EditInvoiceActivity.this, "发票抬头不能为空");
                                    } else if (newTitle.equals(oldTitle)) {
                                        ToastCenterUtil.errorShowShort(EditInvoiceActivity.this, "发票抬头重复");
                                    } else if (newTitle.contains("\\") || newTitle.contains("\n")
                                            || newTitle.contains("\t") || newTitle.contains("%")
                                            || newTitle.contains("&") || newTitle.contains(" ") ||
                                            newTitle.contains("+") || newTitle.contains("/")
                                            || newTitle.contains("?") || newTitle.contains("#") || newTitle.contains("=")) {
                                        ToastCenterUtil.errorShowShort(EditInvoiceActivity.this, "发票抬头不能含有特殊字符");
                                    } else {
                                        String invoiceIdText = invoiceId.getText().toString().trim();
                                        String URL = SystemUtil.addOauthOnURL(EditInvoiceActivity.this,
                                                "http://app.shop.example/appInvoice/AppInvoice!updateInvoice?");
                                        URL += "&custid=" + SystemUtil.getCustomerID(EditInvoiceActivity.this);
                                        // The title is concatenated as typed. The character check
                                        // above has already kept out space, &, =, ?, #, %, + and
                                        // /, which would otherwise change how the query string is
                                        // split.
                                        URL += "&invoicetitle=" + newTitle;
                                        URL += "&invoicetype=2";
                                        URL += "&invoiceid=" + invoiceIdText;
                                        LogUtils.i("updateInvoice", URL);
                                        JSONObjectRequest request = new JSONObjectRequest(Request.Method.POST, URL, null,
                                                updateInvoiceListener, errorListener());
                                        request.setRetryPolicy(VolleyUtil.retryPolicy);
                                        queue.add(request);
                                    }
                                }
                            });
                            TextView no = (TextView) dialogView.findViewById(R.id.no);
                            no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myDialog.dismiss();
                                }
                            });
                        }
                    });

                    // The numeric "id" becomes the row's hidden id text. A missing id gives "0",
                    // the same text as the default selection's id.
                    TextView invoiceId = (TextView) view.findViewById(R.id.invoiceId);
                    invoiceId.setText(invoices.optJSONObject(i).optInt("id") + "");

                    // The row is attached before the restore check, so performClick runs
                    // initBorder over a container that already includes it.
                    titleContainer.addView(view);
                    // 再次打开时选中上次选择的抬头
                    if (invoiceTitle.getText().toString().equals(getIntent().getStringExtra("invoiceTitle_Content"))) {
                        // performClick runs the listener set above, so restoring works exactly
                        // like a tap: borders reset, this title turns red, and the current id and
                        // title are set. The match is against the "invoiceTitle_Content" extra. If
                        // several rows share that title, each is clicked in turn and the last one
                        // stays selected.
                        invoiceTitle.performClick();
                    }
                }
            } else {
                // With a non-zero status, titleContainer keeps only what it already had, and the
                // server's description is shown.
                String description = jsonObject.optString("description");
                ToastCenterUtil.errorShowShort(EditInvoiceActivity.this, description);
            }
        }
    };

    /**
     * Overrides key handling so the hardware back key returns the same result as the on-screen
     * back button.
     */
    @Override
    // 重写键盘监听
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key builds and sets the result. For every key, back included, the method
        // returns false and does not call the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();

            RadioGroup invoiceType = (RadioGroup) findViewById(R.id.invoiceType);
            RadioButton invoiceTypeSelectedRadioButton = (RadioButton) invoiceType
                    .findViewById(invoiceType.getCheckedRadioButtonId());
            intent.putExtra("invoiceType", invoiceTypeSelectedRadioButton.getText().toString());

            FlowRadioGroup invoiceContent = (FlowRadioGroup) findViewById(R.id.invoiceContent);
            RadioButton invoiceContentSelectedRadioButton = (RadioButton) invoiceContent
                    .findViewById(invoiceContent.getCheckedRadioButtonId());
            intent.putExtra("invoiceContent", invoiceContentSelectedRadioButton.getText().toString());

            // Same selection pair as the button path; change both paths together so the result
            // extras stay identical.
            intent.putExtra("invoiceId", currentInvoiceId);
            intent.putExtra("invoiceTitle", currentInvoiceTitle);
            setResult(RESULT_OK, intent);

            finish();
        }
        return false;
    }

    // 只保留中文、字母、数字
    public static String stringFilter(String str) throws PatternSyntaxException {
        // The class keeps A to Z, a to z, 0 to 9 and U+4E00 to U+9FA5, and the leading ^ makes it
        // match every other character. For example, "Ab_1 2!" loses "_", " " and "!" and becomes
        // "Ab12".
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // replaceAll removes every match, and trim then runs on what is left. The pattern is
        // compiled again on each call.
        return m.replaceAll("").trim();
    }

}
