/*
 * Shows a list of recommended mechanics: onCreate builds the views, wires the row click and starts
 * loading. Loading starts two sources in turn: an HTTP GET whose JSON is bound to MechanicInfo
 * with fastjson, and a RecommendMechanicProcess whose handler hands back a ready list. Each source
 * that succeeds replaces the shared mechanics list in place, switches between the list and the
 * no-data label and notifies the adapter, so the result that arrives last is the one shown. The
 * adapter reads that same list by position. A row click opens the detail screen, while the row's
 * select label, once confirmed, opens the calling screen and closes this one.
 */
package com.ralsazo.yangche.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.MechanicInfo;
import com.ralsazo.yangche.http.process.RecommendMechanicProcess;
import com.ralsazo.yangche.ui.view.AppDialog;
import com.ralsazo.yangche.ui.view.AppDialogWrap;
import com.ralsazo.yangche.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendMechanicActivity extends BaseActivity {
    /**
     * Single backing list shared by the adapter, the click listener and both load callbacks; it is
     * cleared and refilled in place, never reassigned, so the adapter always reads the same
     * object.
     */
    List<MechanicInfo> mechanics = new ArrayList<MechanicInfo>();
    RecommendMechanicAdapter adapter;
    ListView lvMechanic;

    TextView tvNodata;

    private ProgressDialog progressDialog;//数据查询加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_mechanic);
        // initView must run before setListeners and the request, because both use lvMechanic,
        // adapter and progressDialog, which initView assigns.
        initView();
        setListeners();
        requestRecommendMechanics();
    }


    @Override
    public void initView() {
        super.initView();
        lvMechanic = (ListView) findViewById(R.id.lv_recommend_mechanic);
        tvNodata=(TextView)findViewById(R.id.tv_noData);
        adapter = new RecommendMechanicAdapter();
        lvMechanic.setAdapter(adapter);
        // The dialog is created once and reused; the success, failure and exception paths of both
        // loads all call dismiss on it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在查询");
    }

    private void setListeners() {
        lvMechanic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mechanics directly because the adapter builds its rows from
                // the same list and this screen adds no header views.
                MechanicInfo m = mechanics.get(position);
                Intent intentMechDetial = new Intent(activity, MechanicDetailActivity.class);
                intentMechDetial.putExtra("pic_url", m.getPic_url());//头像
                intentMechDetial.putExtra("mc_id", m.getMc_id());//mechid
                intentMechDetial.putExtra("mc_name", m.getMc_name());//name
                // Only the avatar URL, id and name travel with the intent, not the whole
                // MechanicInfo; fromMainActivity is passed as true.
                intentMechDetial.putExtra("fromMainActivity", true);
                startActivity(intentMechDetial);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * The dialog is shown before either request starts; both requests are started back to back
     * without waiting for each other, and each completion dismisses the same dialog.
     */
    private void requestRecommendMechanics() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        String url = "http://server.example:8080/yangche3/service/customer/get_recommend_mech.do";
        httpVolleyUtils.sendGETRequest(activity, url, null, new ICallBack() {
                    public void onSuccess(JSONObject jsonObject) {
                        // A null body skips parsing and goes straight to dismiss; a body without
                        // the get_recommend_mech_response object shows a server-error toast and
                        // returns.
                        if (jsonObject != null) {
                            JSONObject get_recommend_mech_response
                                    = jsonObject.optJSONObject("get_recommend_mech_response");
                            if (get_recommend_mech_response == null) {
                                ToastUtil.showShort(activity, "服务器异常,请稍后再试");
                                return;
                            } else {
                                List<MechanicInfo> infos = new ArrayList<MechanicInfo>();
                                // Only result 1 with a present mechanic array changes anything;
                                // any other result or a missing array leaves the list and
                                // visibility as they were. Each element is read as a JSON string
                                // and bound by fastjson, so an array of three objects yields three
                                // entries in infos.
                                if (get_recommend_mech_response.optInt("result") == 1) {
                                    JSONArray mechanic = get_recommend_mech_response.optJSONArray("mechanic");
                                    if (mechanic != null) {
                                        for (int i = 0; i < mechanic.length(); i++) {
                                            MechanicInfo mechanicInfo = JSON.parseObject(mechanic.optString(i), MechanicInfo.class);
                                            infos.add(mechanicInfo);
                                        }
                                        // Items are gathered in infos first and copied in after
                                        // the loop, so if parsing throws part-way, mechanics still
                                        // holds the previous rows.
                                        mechanics.clear();
                                        for (MechanicInfo info : infos) {
                                            mechanics.add(info);
                                        }
                                        // An empty array hides the list and shows the no-data
                                        // label; one or more entries reverse that.
                                        if (mechanics.size() == 0) {
                                            lvMechanic.setVisibility(View.GONE);
                                            tvNodata.setVisibility(View.VISIBLE);
                                        } else {
                                            lvMechanic.setVisibility(View.VISIBLE);
                                            tvNodata.setVisibility(View.GONE);
                                        }
                                        // Needed because mechanics was changed in place; without
                                        // it the ListView keeps drawing the old rows and count.
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        progressDialog.dismiss();
                    }


                    public void onFailure() {
                        progressDialog.dismiss();
                    }
                }
        );
        // 推荐工匠列表
        RecommendMechanicProcess recommendMechanicProcess = new RecommendMechanicProcess(activity);
        // Second load path: a 200 code with non-null data replaces mechanics the same way the HTTP
        // path does, while any other code only dismisses the dialog.
        try {
            recommendMechanicProcess.processDataWithHandler(new DataProcessHandler() {
                @Override
                public void process(Object data, int errorCode) {
                    if (errorCode == 200) {
                        if (data != null) {
                            mechanics.clear();
                            // The handler's data is treated as a List of MechanicInfo; each
                            // element is copied into mechanics in order.
                            List<MechanicInfo> tempinfos = (List<MechanicInfo>) data;
                            for (MechanicInfo info : tempinfos) {
                                mechanics.add(info);
                            }
                            if (mechanics.size() == 0) {
                                lvMechanic.setVisibility(View.GONE);
                                tvNodata.setVisibility(View.VISIBLE);
                            } else {
                                lvMechanic.setVisibility(View.VISIBLE);
                                tvNodata.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            // If starting the process throws, the dialog is closed here and the exception is only
            // logged, so the list keeps its current rows.
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Holds no data of its own; it indexes the activity's mechanics list, so it reflects changes
     * only after notifyDataSetChanged.
     */
    private class RecommendMechanicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mechanics.size();
        }

        @Override
        public Object getItem(int position) {
            return mechanics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is passed in; the holder stored as its
            // tag saves the six findViewById lookups on reuse.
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
            MechanicInfo minfo = mechanics.get(position);
            holder.avatar.setImageUrl(minfo.getPic_url(), RequestManager.getImageLoader());
            // The default and error images use the same drawable, so a row shows it while loading
            // and when the URL fails.
            holder.avatar.setDefaultImageResId(R.drawable.morenjigongtouxiang);
            holder.avatar.setErrorImageResId(R.drawable.morenjigongtouxiang);
            holder.tvName.setText(minfo.getMc_name());
            holder.rbar.setRating(minfo.getStar());
            double latitude = minfo.getLatitude();
            double longitude = minfo.getLongitude();
            // The user's last known position is stored as strings; when none is stored, the fixed
            // fallback coordinates given here are parsed instead.
            String last_know_lat = (String) SpUtils.get(activity, "last_know_lat", "39.984092");
            String last_know_lng = (String) SpUtils.get(activity, "last_know_lng", "116.314483");
            LatLng myLatLng = new LatLng(Double.parseDouble(last_know_lat), Double.parseDouble(last_know_lng));
            LatLng latLng = new LatLng(latitude, longitude);
            // The distance string comes from Utils.calculateLineDistance, from the user's position
            // to the mechanic's, and is recomputed on every bind.
            String distance = Utils.calculateLineDistance(myLatLng, latLng);
            holder.tvDistance.setText("" + distance);
            // Status 0, 1 and 2 get gray, blue and red labels; any other value leaves the text and
            // colour the recycled row last showed.
            switch (mechanics.get(position).getLoginStatus()) {
                case 0://未登录
                    holder.tvLoginStatus.setText("[未登录]");
                    holder.tvLoginStatus.setTextColor(Color.GRAY);
                    break;
                case 1://在线
                    holder.tvLoginStatus.setText("[在线]");
                    holder.tvLoginStatus.setTextColor(Color.BLUE);
                    break;
                case 2://忙碌
                    holder.tvLoginStatus.setText("[忙碌]");
                    holder.tvLoginStatus.setTextColor(Color.RED);
                    break;
            }
            // A new listener is attached on every bind, so a recycled row always acts on its
            // current position; position is final so the inner classes can capture it.
            holder.tvSelectMechanic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDialog.alert(activity, new AppDialogWrap("是否选择该技工") {
                        @Override
                        public void confirm() {
                            // After confirmation, only the mechanic id is passed on, and this
                            // screen finishes, so back does not return to the list.
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), CallMechanicActivity.class);
                            intent.putExtra("mc_id", mechanics.get(position).getMc_id());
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
     * Per-row cache of the child views, kept as the row view's tag.
     */
    private class Viewholder {
        private CircleImageView avatar;
        private TextView tvName;
        private RatingBar rbar;
        private TextView tvLoginStatus;
        private TextView tvSelectMechanic;
        private TextView tvDistance;

    }

}
