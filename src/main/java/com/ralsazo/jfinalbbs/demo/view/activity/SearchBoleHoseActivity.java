/*
 * Looks up a single entry by the number the user types and shows it in a list. While the search
 * box holds text, the top button runs search4Key and a clear icon empties the box; when the box is
 * empty, the button closes the activity. search4Key sends a GET with the activity id and the
 * number. On a code-200 reply that has a "detail" object, it replaces the list contents with the
 * one parsed entity; other replies show the no-data view. The adapter reads the boleEntities list
 * directly, so changes appear after notifyDataSetChanged.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.yangche.util.Utils;
import com.ralsazo.jfinalbbs.api.entity.BoleEntity;
import com.ralsazo.jfinalbbs.api.util.Const;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.adapter.BolejiangAdapter;
import com.ralsazo.jfinalbbs.demo.util.KeyBoardUtils;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomSearchView;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.ArrayList;

import org.json.JSONObject;


/**
 * 查询驳马
 */
public class SearchBoleHoseActivity extends BaseActivity {

    private String TAG = "SearchBoleHoseActivity";
    private CustomSearchView searchView;
    private TextView nodata;
    private Button search_btn;
    private ListView listView;
    BolejiangAdapter adapter;
    /**
     * This list is shared with the adapter. Because it is cleared before each add, it holds at
     * most one entry.
     */
    ArrayList<BoleEntity> boleEntities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_bolehorse_search);
        initView();
    }

    private void initView() {
        adapter = new BolejiangAdapter(SearchBoleHoseActivity.this, boleEntities);
        search_btn = (Button) findViewById(R.id.search_btn);
        // This initial listener closes the screen, matching the empty-box state. onTextChanged
        // replaces it once text is typed.
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchBoleHoseActivity.this.finish();
            }
        });
        nodata = (TextView) findViewById(R.id.nodata);
        searchView = ((CustomSearchView) findViewById(R.id.searchView));
        searchView.setHint("请输入编号");
        searchView.edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // The listeners are rebuilt on every text change. Each setOnClickListener call
                // replaces the previous one, so only the latest mode acts.
                if (s.length() != 0) {// 有搜索内容
                    searchView.clear.setVisibility(View.VISIBLE);
                    searchView.clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting "" fires onTextChanged with length 0, which hides the clear
                            // icon and turns the button back into cancel.
                            searchView.edit.setText("");
                        }
                    });
                    search_btn.setText("搜索");
                    search_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            search4Key();
                        }
                    });
                } else {
                    searchView.clear.setVisibility(View.GONE);
                    search_btn.setText("取消");
                    search_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchBoleHoseActivity.this.finish();
                        }
                    });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 搜索查询
     */
    private void search4Key() {
        try {
            // With no network, only a toast is shown and no request or dialog is started.
            if (Utils.isNetworkConnected(getApplicationContext())) {
                KeyBoardUtils.closeKeybord(SearchBoleHoseActivity.this);
                Tools.showProgressDialog(SearchBoleHoseActivity.this, "卖命查询中", true);
                // Spaces are escaped by hand, so "A 12" is sent as "A%2012". An empty key sends no
                // request.
                String key = searchView.getText().replaceAll(" ", "%20");
                if (!TextUtils.isEmpty(key)) {
                    String url = "http://bbs.forum.example/api/bole/topicByNum";
                    RequestParams params = new RequestParams();
                    params.addParameter("aid", Const.activityid);
                    params.addParameter("num",key);
                    HttpVolleyUtils httpUtils = new HttpVolleyUtils();
                    httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Tools.closeProgressDialog();
                            // A code of 200 plus a "detail" object is a hit. A code of 200 without
                            // "detail" falls to the no-data branch below.
                            if (jsonObject.optInt("code") == 200) {
                                //查询成功
                                JSONObject jsonBole = jsonObject.optJSONObject("detail");
                                if (jsonBole != null) {
                                    nodata.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    // Clearing before adding makes the list show only the newest
                                    // result, not an accumulation.
                                    boleEntities.clear();
                                    BoleEntity boleEntity = new BoleEntity();
                                    boleEntity.setActivit_id(jsonBole.optString("activit_id"));
                                    boleEntity.setTitle(jsonBole.optString("title"));
                                    boleEntity.setS_id(jsonBole.optString("s_id"));
                                    boleEntity.setNickname(jsonBole.optString("nickname"));
                                    boleEntity.setId(jsonBole.optString("id"));
                                    boleEntity.setImage(jsonBole.optString("image"));
                                    boleEntity.setAvatar(jsonBole.optString("avatar"));
                                    boleEntity.setBole_count(jsonBole.optString("bole_count"));
                                    boleEntity.setOne_img(jsonBole.optString("one_img"));
                                    boleEntity.setAuthor_id(jsonBole.optString("author_id"));
                                    boleEntity.setBole_flag(jsonBole.optString("bole_flag"));
                                    boleEntities.add(boleEntity);
                                    // The adapter holds the same list, so it must be told the list
                                    // changed before it redraws.
                                    adapter.notifyDataSetChanged();
                                }else{
                                    //未查到任何信息
                                    nodata.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }
                            } else {
                                //查询失败
                                nodata.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                // For a non-200 code, the server's description is shown if
                                // present, otherwise a generic failure message.
                                if (!TextUtils.isEmpty(jsonObject.optString("description"))) {
                                    ToastCenterUtil.errorShowShort(SearchBoleHoseActivity.this, jsonObject.optString("description"));
                                } else {
                                    ToastCenterUtil.errorShowShort(SearchBoleHoseActivity.this, "查询失败！");
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            // On transport failure, only the dialog is closed; the list and
                            // no-data views keep their previous state.
                            Tools.closeProgressDialog();
                            ToastUtil.showShort(getApplicationContext(), "查询失败！");
                        }
                    });
                }
            } else {
                ToastUtil.showShort(getApplicationContext(), "当前网络不可用！");
            }
        } catch (Exception e) {
            // Any exception while preparing the request is only logged, and the screen stays as it
            // was.
            LogUtils.e(TAG, "Error---" + e.toString());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach the activity. They hide the keyboard before
        // default handling.
        KeyBoardUtils.closeKeybord(SearchBoleHoseActivity.this);
        return super.onTouchEvent(event);
    }

}
