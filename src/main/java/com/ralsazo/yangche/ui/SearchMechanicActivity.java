/*
 * Lets the user pick a mechanic either from a nearby list or from a server search by phone number
 * or nickname. The nearby list is read at creation from NewCallServiceActivity.getMechanics(). The
 * search list is filled by an HTTPS GET whose JSON entries are parsed into MechanicInfo objects.
 * Two adapters draw the same row layout through one view holder, and each computes the
 * straight-line distance from the last known location stored in SpUtils. Tapping a row opens
 * MechanicDetailActivity, while the row's select button asks for confirmation and then opens
 * CallMechanicActivity, finishing this screen.
 */
package com.ralsazo.yangche.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.DialogUtils;
import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.jfinalbbs.demo.util.KeyBoardUtils;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.Mechanic;
import com.ralsazo.yangche.http.model.MechanicInfo;
import com.ralsazo.yangche.ui.view.AppDialog;
import com.ralsazo.yangche.ui.view.AppDialogWrap;
import com.ralsazo.yangche.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchMechanicActivity extends BaseActivity {
    private EditText et_search;
    private ListView lv_nearby_mechanic;
    private ListView lv_search_mechanic;
    private NearbyMechanicAdapter nAdapter;
    private SearchMechanicAdapter sAdapter;
    /**
     * Rows of the nearby list. The field is never null after onCreate, which replaces a null
     * result with an empty list.
     */
    private ArrayList<Mechanic> nearbyMechanics;
    /**
     * Rows of the search list. It is created once and only refilled in place, so the adapter and
     * the item click listener always index the same object.
     */
    private ArrayList<MechanicInfo> searchMechanics = new ArrayList<MechanicInfo>();
    private ProgressDialog progressDialog;
    private TextView tv_nodata;
    /**
     * Taken from the starting intent and forwarded unchanged to both the detail screen and the
     * call screen.
     */
    private String rescueType;

    /**
     * Container of the search results. It stays hidden until a search returns at least one
     * mechanic.
     */
    RelativeLayout rl_search_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_mechanic);
        // Read before initView because the adapter and the empty-state check there both use this
        // list.
        nearbyMechanics = NewCallServiceActivity.getMechanics();
        rescueType = getIntent().getStringExtra("rescueType");
        if (nearbyMechanics == null) {
            nearbyMechanics = new ArrayList<Mechanic>();
        }
        initView();
        setListeners();
    }

    @Override
    public void initView() {
        super.initView();
        et_search = (EditText) findViewById(R.id.et_search);
        lv_nearby_mechanic = (ListView) findViewById(R.id.lv_nearby_mechanic);
        lv_search_mechanic = (ListView) findViewById(R.id.lv_search_mechanic);
        tv_nodata = (TextView) findViewById(R.id.tv_noData);
        lv_nearby_mechanic.setVisibility(View.VISIBLE);
        tv_nodata.setVisibility(View.GONE);

        nAdapter = new NearbyMechanicAdapter();
        lv_nearby_mechanic.setAdapter(nAdapter);

        sAdapter = new SearchMechanicAdapter();
        lv_search_mechanic.setAdapter(sAdapter);

        // An empty nearby list hides the list and shows the no-data text in its place.
        if (nearbyMechanics.size() == 0) {
            lv_nearby_mechanic.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
        } else {
            lv_nearby_mechanic.setVisibility(View.VISIBLE);
            tv_nodata.setVisibility(View.GONE);
        }
        rl_search_result = (RelativeLayout) findViewById(R.id.rl_search_result);
        rl_search_result.setVisibility(View.GONE);

        // One dialog is reused for every search. It is shown before the request and dismissed in
        // both callbacks.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在查询");


    }

    private void setListeners() {
        // The position maps straight into nearbyMechanics because the adapter's getCount and
        // getItem read the same list.
        lv_nearby_mechanic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Mechanic m = nearbyMechanics.get(position);
                // The detail screen gets the picture url, id and name, the flag fromMainActivity
                // set to true, and rescueType.
                Intent intentMechDetial = new Intent(activity, MechanicDetailActivity.class);
                intentMechDetial.putExtra("pic_url", m.getPic_url());
                intentMechDetial.putExtra("mc_id", m.getMc_id());
                intentMechDetial.putExtra("mc_name", m.getMc_name());
                intentMechDetial.putExtra("fromMainActivity", true);
                intentMechDetial.putExtra("rescueType", rescueType);
                startActivity(intentMechDetial);
            }
        });

        // Search rows index searchMechanics, the same list SearchMechanicAdapter draws, so
        // positions still match after each refill.
        lv_search_mechanic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MechanicInfo m = searchMechanics.get(position);
                Intent intentMechDetial = new Intent(activity, MechanicDetailActivity.class);
                intentMechDetial.putExtra("pic_url", m.getPic_url());
                intentMechDetial.putExtra("mc_id", m.getMc_id());
                intentMechDetial.putExtra("mc_name", m.getMc_name());
                intentMechDetial.putExtra("fromMainActivity", true);
                intentMechDetial.putExtra("rescueType", rescueType);
                startActivity(intentMechDetial);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; only the search button is handled here.
        super.onClick(v);
        if (v.getId() == R.id.tv_search_mechanic) {
            // The input is not trimmed, so a query of only spaces passes this check and is sent.
            if (TextUtils.isEmpty(et_search.getText().toString())) {
                DialogUtils.ErrorRemindDialogShow(activity, "提示", "请输入技师手机号或者昵称");
            } else {
                KeyBoardUtils.closeKeybord(activity);
                if (progressDialog != null) {
                    progressDialog.show();
                }
                // Uri.encode escapes the query, so names with spaces or Chinese characters arrive
                // as a single query parameter.
                String requestUrl = "https://secure.example:8443/yangche3/service/customer/get_mech_by_phone.do?mechName="
                        + Uri.encode(et_search.getText().toString());
                HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
                httpVolleyUtils.sendGetSSLRequest(activity, requestUrl, null, new ICallBack() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        progressDialog.dismiss();
                        if (response != null) {
                            // The payload is nested under get_mech_by_phone_response, and a
                            // missing wrapper is reported to the user as a server error.
                            JSONObject get_mech_by_phone_response = response.optJSONObject("get_mech_by_phone_response");
                            if (get_mech_by_phone_response == null) {
                                ToastUtil.showShort(activity, "服务器异常,请稍后再试");
                            } else {
                                // Only result 1 counts as success. Other values, or a missing
                                // mechanic array, close the dialog and leave the screen as it was.
                                if (get_mech_by_phone_response.optInt("result") == 1) {
                                    JSONArray mechanic = get_mech_by_phone_response.optJSONArray("mechanic");
                                    if (mechanic != null) {
                                        List<MechanicInfo> tempinfos = new ArrayList<MechanicInfo>();
                                        for (int i = 0; i < mechanic.length(); i++) {
                                            // Each array element is read as a JSON string and
                                            // mapped by fastjson onto the fields of MechanicInfo.
                                            MechanicInfo mechanicInfo = JSON.parseObject(mechanic.optString(i), MechanicInfo.class);
                                            tempinfos.add(mechanicInfo);
                                        }
                                        // An empty array keeps any earlier results on screen and
                                        // only shows a toast.
                                        if (tempinfos == null || tempinfos.size() == 0) {
                                            ToastUtil.showLong(activity, "未能查询到技工信息");
                                        } else {
                                            rl_search_result.setVisibility(View.VISIBLE);
                                            // The contents are replaced rather than the field
                                            // reassigned, and notifyDataSetChanged then redraws
                                            // the list. For example, a search returning 3 entries
                                            // after one that returned 5 leaves exactly 3 rows.
                                            searchMechanics.clear();
                                            searchMechanics.addAll(tempinfos);
                                            sAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A request failure gets the same "not found" toast as an empty result.
                        progressDialog.dismiss();
                        ToastUtil.showLong(activity, "未能查询到技工信息");
                    }
                });
            }
        }
    }

    /**
     * Adapter over nearbyMechanics. It reads the field on each call, so it reflects that list's
     * current size.
     */
    private class NearbyMechanicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return nearbyMechanics.size();
        }

        @Override
        public Object getItem(int position) {
            return nearbyMechanics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates the row and caches its child views only when no recycled view is given.
            // Recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_search_mechanic, null);
                Viewholder holder = new Viewholder();
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.tvName = (TextView) convertView.findViewById(R.id.name);
                holder.rbar = (RatingBar) convertView.findViewById(R.id.star);
                holder.tvLoginStatus = (TextView) convertView.findViewById(R.id.tv_login_status);
                holder.tvSelectMechanic = (TextView) convertView.findViewById(R.id.tv_select_mechinc);
                holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
                convertView.setTag(holder);
            }

            Viewholder holder = (Viewholder) convertView.getTag();

            final Mechanic minfo = nearbyMechanics.get(position);
            // The avatar loads through the shared image loader. The default mechanic picture is
            // shown while it loads or if loading fails.
            holder.avatar.setImageUrl(minfo.getPic_url(), RequestManager.getImageLoader());
            holder.avatar.setDefaultImageResId(R.drawable.morenjigongtouxiang);
            holder.avatar.setErrorImageResId(R.drawable.morenjigongtouxiang);

            //名字达到10个字符时只显示前8个字符加...
            if (minfo.getMc_name().length() >= 10) {
                // A 12-character name shows characters 0 to 7 plus "..."; a 9-character name is
                // shown whole.
                holder.tvName.setText(minfo.getMc_name().substring(0, 8) + "...");
            } else {
                holder.tvName.setText(minfo.getMc_name());
            }

            holder.rbar.setRating(minfo.getStar());
            // Status 0 shows as not logged in (gray), 1 as online (blue) and 2 as busy (red).
            // Other values leave the label untouched.
            switch (minfo.getLogin_status()) {
                case 0:
                    holder.tvLoginStatus.setText("[未登录]");
                    holder.tvLoginStatus.setTextColor(Color.GRAY);
                    break;
                case 1:
                    holder.tvLoginStatus.setText("[在线]");
                    holder.tvLoginStatus.setTextColor(Color.BLUE);
                    break;
                case 2:
                    holder.tvLoginStatus.setText("[忙碌]");
                    holder.tvLoginStatus.setTextColor(Color.RED);
                    break;
            }

            //计算距离
            double latitude = Double.valueOf(minfo.getLatitude());
            double longitude = Double.valueOf(minfo.getLongitude());
            // The user's position comes from the last known coordinates saved in SpUtils as
            // strings, with fixed fallback strings when none are saved. Both points are parsed to
            // doubles before Utils.calculateLineDistance returns the text shown.
            String last_know_lat = (String) SpUtils.get(activity, "last_know_lat", "39.984092");
            String last_know_lng = (String) SpUtils.get(activity, "last_know_lng", "116.314483");
            LatLng myLatLng = new LatLng(Double.parseDouble(last_know_lat), Double.parseDouble(last_know_lng));
            LatLng latLng = new LatLng(latitude, longitude);
            String distance = Utils.calculateLineDistance(myLatLng, latLng);
            holder.tvDistance.setText("" + distance);

            // The listener is set on every bind, so a recycled row always acts on the mechanic now
            // at this position, captured as the final minfo.
            holder.tvSelectMechanic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Selecting needs confirmation. Only confirm() opens CallMechanicActivity with
                    // mc_id and rescueType and then finishes this screen.
                    AppDialog.alert(activity, new AppDialogWrap("是否选择该技工") {
                        @Override
                        public void confirm() {
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), CallMechanicActivity.class);
                            intent.putExtra("mc_id", minfo.getMc_id());
                            intent.putExtra("rescueType", rescueType);
                            startActivity(intent);
                            finish();
                        }
                    });
                }

            });
            return convertView;
        }

    }

    /**
     * Shared by both adapters because they inflate the same item layout. Storing it in the row's
     * tag saves the findViewById lookups when a row is recycled.
     */
    private class Viewholder {
        private CircleImageView avatar;
        private RatingBar rbar;
        private TextView tvName;
        private TextView tvLoginStatus;
        private TextView tvSelectMechanic;
        private TextView tvDistance;
    }

    /**
     * Same as NearbyMechanicAdapter but over searchMechanics, using the MechanicInfo type and its
     * getLoginStatus getter.
     */
    private class SearchMechanicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return searchMechanics.size();
        }

        @Override
        public Object getItem(int position) {
            return searchMechanics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_search_mechanic, null);
                Viewholder holder = new Viewholder();
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.tvName = (TextView) convertView.findViewById(R.id.name);
                holder.rbar = (RatingBar) convertView.findViewById(R.id.star);
                holder.tvLoginStatus = (TextView) convertView.findViewById(R.id.tv_login_status);
                holder.tvSelectMechanic = (TextView) convertView.findViewById(R.id.tv_select_mechinc);
                holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
                convertView.setTag(holder);
            }

            Viewholder holder = (Viewholder) convertView.getTag();

            // Binds the row the same way as the nearby adapter: default avatar, name cut to 8
            // characters plus "..." from 10 characters on, status colors for 0, 1 and 2, and
            // distance from the stored last known location.
            final MechanicInfo minfo = searchMechanics.get(position);
            holder.avatar.setImageUrl(minfo.getPic_url(), RequestManager.getImageLoader());
            holder.avatar.setDefaultImageResId(R.drawable.morenjigongtouxiang);
            holder.avatar.setErrorImageResId(R.drawable.morenjigongtouxiang);

            //名字达到10个字符时只显示前8个字符加...
            if (minfo.getMc_name().length() >= 10) {
                holder.tvName.setText(minfo.getMc_name().substring(0, 8) + "...");
            } else {
                holder.tvName.setText(minfo.getMc_name());
            }

            holder.rbar.setRating(minfo.getStar());
            switch (minfo.getLoginStatus()) {
                case 0:
                    holder.tvLoginStatus.setText("[未登录]");
                    holder.tvLoginStatus.setTextColor(Color.GRAY);
                    break;
                case 1:
                    holder.tvLoginStatus.setText("[在线]");
                    holder.tvLoginStatus.setTextColor(Color.BLUE);
                    break;
                case 2:
                    holder.tvLoginStatus.setText("[忙碌]");
                    holder.tvLoginStatus.setTextColor(Color.RED);
                    break;
            }

            //计算距离
            double latitude = Double.valueOf(minfo.getLatitude());
            double longitude = Double.valueOf(minfo.getLongitude());
            String last_know_lat = (String) SpUtils.get(activity, "last_know_lat", "39.984092");
            String last_know_lng = (String) SpUtils.get(activity, "last_know_lng", "116.314483");
            LatLng myLatLng = new LatLng(Double.parseDouble(last_know_lat), Double.parseDouble(last_know_lng));
            LatLng latLng = new LatLng(latitude, longitude);
            String distance = Utils.calculateLineDistance(myLatLng, latLng);
            holder.tvDistance.setText("" + distance);

            // Reset on each bind, as in the nearby adapter, so the confirm dialog acts on this
            // row's mechanic.
            holder.tvSelectMechanic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppDialog.alert(activity, new AppDialogWrap("是否选择该技工") {
                        @Override
                        public void confirm() {
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), CallMechanicActivity.class);
                            intent.putExtra("mc_id", minfo.getMc_id());
                            intent.putExtra("rescueType", rescueType);
                            startActivity(intent);
                            finish();
                        }
                    });

                }
            });

            return convertView;
        }
    }
}
