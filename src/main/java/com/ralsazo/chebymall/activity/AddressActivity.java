/*
 * Shows the signed-in customer's saved shipping addresses as a list of rows and lets the user add,
 * edit, delete or mark one as default. Each return to the screen in onResume calls getAddrs, which
 * fetches the addresses and hands the array to showOrder to build one inflated row per entry. Each
 * row's listeners capture that row's JSON and send their own requests; a delete then reloads the
 * whole list. The count of loaded rows and the customer id are kept in fields so the add button
 * and the row requests can use them later.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity {


    /**
     * Title bar controls; the right button is reused as the add button and is hidden while a load
     * is in progress.
     */
    private TextView titleMuddleText;
    private Button backButton;
    private Button rightButton;
    private LinearLayout addrList;
    private RelativeLayout addrTip;
    private RelativeLayout reload;
    /**
     * Read in getAddrs just before the list request; row requests use it too, and rows only exist
     * after a successful load, so it is set by then.
     */
    private String custId;
    /**
     * Number of addresses from the last successful load; the add button allows a new address only
     * while this is below 20, so 19 permits one more and 20 refuses with a toast.
     */
    private int size = 0;
    private View loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_address);

        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("地址管理");
        backButton = (Button) findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton = (Button) findViewById(R.id.title_right_button);
        rightButton.setText("新增");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked against the last loaded count, not a fresh server count.
                if (size < 20) {
                    Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                    // Adding passes the integer 1 under "index", while editing passes a String
                    // under the same key.
                    intent.putExtra("index", 1);
                    startActivity(intent);
                } else {
                    ToastCenterUtil.warningShowShort(getApplicationContext(), "增加地址不超过20条！");

                }
            }
        });
        loadingLayout = findViewById(R.id.address_loading_layout);
        addrTip = (RelativeLayout) findViewById(R.id.addr_tip);
        reload = (RelativeLayout) findViewById(R.id.addr_reload);
        addrList = (LinearLayout) findViewById(R.id.addr_list);
    }


    /**
     * Loads the customer's addresses. Offline, it clears the rows and shows the loading area with
     * a reload panel whose tap simply retries this method. Online, it requests the list and
     * rebuilds the rows on success.
     */
    private void getAddrs() {
        // Hidden here and shown again only in onSuccess, so after an offline attempt or a failed
        // request the add button stays hidden until a later load succeeds.
        rightButton.setVisibility(View.GONE);
        if (!SystemUtil.isNetworkConnected(AddressActivity.this)) {
            addrList.removeAllViews();
            loadingLayout.setVisibility(View.VISIBLE);
            reload.setVisibility(View.VISIBLE);
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    getAddrs();
                }
            });
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            custId = SystemUtil.getCustomerID(AddressActivity.this);
            String url = "https://ios.mobile.shopmall.example/appAddr/AppAddr!showAllRecipient";
            RequestParams params = new RequestParams();
            params.addParameter("custid", custId);
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendGETRequest(AddressActivity.this, url, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    rightButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    // Status 0 means success; rows are cleared only in this branch, so a non-zero
                    // status shows the tip but leaves any previous rows in place.
                    if (jsonObject.optInt("status") == 0) {
                        addrList.removeAllViews();
                        // A success with no response object is treated as having no addresses.
                        if (jsonObject.optJSONObject("response") != null) {
                            showOrder(jsonObject.optJSONObject("response").optJSONArray("listNormal"));
                        } else {
                            addrTip.setVisibility(View.VISIBLE);
                        }

                    } else {
                        addrTip.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onFailure() {
                    loadingLayout.setVisibility(View.GONE);
                    ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                }
            });
        }
    }

    /**
     * Builds one row per address and appends it to the list, in array order. A null array is
     * treated as empty, so size becomes 0 and the empty-list tip is shown. The caller clears old
     * rows first.
     */
    private void showOrder(JSONArray list) {

        if (list == null) {
            list = new JSONArray();
        }
        size = list.length();
        LayoutInflater layoutInflater = getLayoutInflater();
        addrTip.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < list.length(); i++) {
            // Inflated without attaching so the row can be filled in and given listeners before
            // addView at the end of the loop.
            View view = layoutInflater.inflate(R.layout.ship_addr_cell, addrList, false);
            JSONObject data = list.optJSONObject(i);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView phone = (TextView) view.findViewById(R.id.phone);
            TextView address = (TextView) view.findViewById(R.id.address);
            LinearLayout defaultAddr = (LinearLayout) view.findViewById(R.id.default_addr);
            TextView editAddr = (TextView) view.findViewById(R.id.edit_addr);
            TextView deleteAddr = (TextView) view.findViewById(R.id.delete_addr);
            CheckBox setDefault = (CheckBox) view.findViewById(R.id.default_box);
            ImageView defaultImg = (ImageView) view.findViewById(R.id.default_image);
            name.setText(data.optString("name"));
            phone.setText(data.optString("phone"));
            address.setText(data.optString("address"));
            // A status of 1 marks the server's current default; other rows keep the checkbox and
            // image as the layout defines them.
            if (1 == data.optInt("status")) {
                setDefault.setChecked(true);
                defaultImg.setImageResource(R.mipmap.common_duigou3x);
            }

            // The lookups below search only inside the tapped default area, so they find this
            // row's own checkbox and image. Nothing is sent if the row is already the default.
            defaultAddr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox def = (CheckBox) v.findViewById(R.id.default_box);
                    ImageView img = (ImageView) v.findViewById(R.id.default_image);
                    if (!def.isChecked()) {
                        String url = "https://ios.mobile.shopmall.example/ipam-setDefaultRecipient";
                        RequestParams params = new RequestParams();
                        params.addParameter("rid", data.optString("id"));
                        params.addParameter("cid", custId);
                        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                        httpUtils.sendPostRequest(AddressActivity.this, url, params, new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                if (jsonObject.optInt("status") == 0) {
                                    ToastCenterUtil.sucessShowShort(AddressActivity.this, jsonObject.optString("description"));
                                    def.setChecked(true);
                                    img.setImageResource(R.mipmap.common_duigou3x);
                                    // On success the whole JSON of the new default is stored in
                                    // local preferences; commit writes it synchronously before the
                                    // other rows are updated.
                                    SharedPreferences preferences = getSharedPreferences("defaultAddress", MODE_PRIVATE);
                                    SharedPreferences.Editor edit = preferences.edit();
                                    edit.putString("defaultAddressData", data.toString());
                                    edit.commit();
                                    // Unchecks every other row by comparing checkbox identity, so
                                    // exactly the tapped row shows the checked image. The cast
                                    // assumes each row's root is a RelativeLayout.
                                    for (int i = 0; i < addrList.getChildCount(); i++) {
                                        RelativeLayout relativeLayout = (RelativeLayout) addrList.getChildAt(i);
                                        ImageView image = (ImageView) relativeLayout.findViewById(R.id.default_image);
                                        CheckBox checkBox = (CheckBox) relativeLayout.findViewById(R.id.default_box);
                                        if (def != checkBox) {
                                            checkBox.setChecked(false);
                                            image.setImageResource(R.mipmap.common_huiduigou3x);
                                        }
                                    }
                                } else {
                                    ToastCenterUtil.errorShowShort(AddressActivity.this, jsonObject.optString("description"));
                                }
                            }

                            @Override
                            public void onFailure() {
                                ToastCenterUtil.warningShowShort(AddressActivity.this, "服务器出现异常");
                            }
                        });
                    }
                }
            });

            // Deleting asks for confirmation first; the second listener handles the cancel button
            // and does nothing.
            deleteAddr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.showCustomMsgDialog(AddressActivity.this, "确认", "取消"
                            , "是否删除？", new DialogListener() {
                                @Override
                                public void onClick() {
                                    String url = "https://ios.mobile.shopmall.example/ipam-deleteRecipient";
                                    RequestParams params = new RequestParams();
                                    params.addParameter("rid", data.optString("id"));
                                    params.addParameter("cid", custId);
                                    HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                                    httpUtils.sendPostRequest(AddressActivity.this, url, params, new ICallBack() {
                                        @Override
                                        public void onSuccess(JSONObject jsonObject) {
                                            if (jsonObject.optInt("status") == 0) {
                                                ToastCenterUtil.sucessShowShort(AddressActivity.this, jsonObject.optString("description"));
                                                // The row is removed at once, and getAddrs then runs
                                                // on any server reply to rebuild the list and
                                                // refresh size from the server. A network failure
                                                // skips the reload.
                                                addrList.removeView(view);
                                            } else {
                                                ToastCenterUtil.errorShowShort(AddressActivity.this, jsonObject.optString("description"));
                                            }
                                            getAddrs();
                                        }

                                        @Override
                                        public void onFailure() {
                                            ToastCenterUtil.warningShowShort(AddressActivity.this, "服务器出现异常");
                                        }
                                    });

                                }
                            }, new DialogListener() {
                                @Override
                                public void onClick() {

                                }
                            });
                }
            });
            
            // Editing stores this row's JSON through SystemUtil before opening the same screen
            // used for adding; onResume reloads the list when the user returns.
            editAddr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                    SystemUtil.setStoreAddress(AddressActivity.this, data);
                    intent.putExtra("index", "editAddress");
                    startActivity(intent);
                }
            });

            addrList.addView(view);
        }
    }

    /**
     * Reloading here rather than in onCreate refreshes the list after every return from the add or
     * edit screen, as well as on first display.
     */
    @Override
    protected void onResume() {
        loadingLayout.setVisibility(View.VISIBLE);
        getAddrs();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
