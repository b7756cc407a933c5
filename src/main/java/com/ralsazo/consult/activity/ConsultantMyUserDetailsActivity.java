/*
 * Shows a user's profile header and a paged list of that user's questions under two tabs:
 * questions asked and questions answered. The selected tab is held in flag, storelist is the list
 * the adapter shows, and page is the 1-based page last requested; each successful list load
 * appends up to 20 items to storelist. Switching tabs, resuming after the first time, and deleting
 * a question all clear storelist, reset page to 1 and reload, while scrolling to the bottom
 * requests the next page of the current tab. A "finishAll" broadcast closes the screen; its
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.ralsazo.consult.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.consult.R;
import com.ralsazo.consult.data.ConsultantData;
import com.ralsazo.consult.javabean.MyInfoDetailResponse;
import com.ralsazo.consult.javabean.UserAskQuestionList;
import com.ralsazo.consult.userinfo.adapter.UserProblemListlAdapter;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 顾问 角色下  我的  问题 列表
 * */
public class ConsultantMyUserDetailsActivity extends BaseActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    ListView listview_problemsList;
    /**
     * Read from the intent's "user_id" extra. It is sent as "userId" in both list queries and as
     * "user_id" when deleting a question.
     */
    String user_id; //当前顾问 id
    ImageView mNetworkImageView;
    RadioGroup radioGroup;
    RadioButton mRadioButton, mRadioButtonR;
    TextView left, right;//下划线
    TextView titl, wentiku;//头标题 问题库
    TextView tv_nick_name;
    TextView load;
    /**
     * Loading overlay shown before each list load and hidden again only by that load's success or
     * failure callback.
     */
    RelativeLayout loading_layout;
    UserProblemListlAdapter myProblemListadapter;
    ArrayList<MyInfoDetailResponse> listsMyInfoDetailResponse;
    HashMap<String, Object> problemUserInfo;
    /**
     * True until the first onResume, which skips its reload because the setChecked call in init
     * has already started the first request.
     */
    boolean isfirst = true;
    /**
     * Holds the last non-empty page received, while storelist accumulates every page in the order
     * the pages arrive.
     */
    ArrayList<UserAskQuestionList> getlist = new ArrayList<UserAskQuestionList>();
    ArrayList<UserAskQuestionList> storelist = new ArrayList<UserAskQuestionList>();
    /**
     * 1-based page number sent as current_page. It is raised before each next-page load and rolled
     * back when that load fails.
     */
    int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_user_details_myconsultant);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finishAll");
        // Any broadcast with the "finishAll" action closes this screen.
        registerReceiver(broadcastReceiver, intentFilter);
        init();
    }

    /**
     * True while the asked-questions tab is selected and false for answered questions. It decides
     * which list is reloaded and whether a long press offers deletion.
     */
    boolean flag = true; //是否点击的是左侧Radiobutton

    private void init() {
        user_id = getIntent().getStringExtra("user_id");

        findViewById(R.id.tv_back).setOnClickListener(this);
        mNetworkImageView = (ImageView) findViewById(R.id.consult_my_information_pic);
        radioGroup = (RadioGroup) findViewById(R.id.consult_myconsultant_radioGroup);
        mRadioButton = (RadioButton) findViewById(R.id.consult_my_consultant_radio_button_left);
        mRadioButtonR = (RadioButton) findViewById(R.id.consult_my_consultant_radio_button_right);
        left = (TextView) findViewById(R.id.tv_button_blow_left);
        right = (TextView) findViewById(R.id.tv_button_blow_right);
        radioGroup.setOnCheckedChangeListener(this);
        titl = (TextView) findViewById(R.id.tv_titl);
        wentiku = (TextView) findViewById(R.id.wentiku);
        titl.setText("Wo的咨询");
        wentiku.setText("");
        tv_nick_name = (TextView) findViewById(R.id.consult_my_information_tv);

        listview_problemsList = (ListView) findViewById(R.id.user_details_listview_tiwen);

        View footer = LayoutInflater.from(ConsultantMyUserDetailsActivity.this).inflate(R.layout.consult_footer, null);
        // The footer is added as non-selectable, so it does not reach the item listeners, and the
        // positions they receive index storelist directly. Its text stays invisible until a load
        // returns an empty page.
        listview_problemsList.addFooterView(footer, null, false);
        load = (TextView) footer.findViewById(R.id.tv_footer);
        load.setVisibility(View.INVISIBLE);
        load.setOnClickListener(this);

        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);

        // The adapter is built over storelist itself, so the code always clears or fills that list
        // in place and then calls notifyDataSetChanged instead of replacing it.
        myProblemListadapter = new UserProblemListlAdapter(ConsultantMyUserDetailsActivity.this, storelist);
        //问题列表
        listview_problemsList.setAdapter(myProblemListadapter);

        //单点问题详情
        listview_problemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.i("position", position + "");
                TextView consult_viewpager_adapter_tv = (TextView) view.findViewById(R.id.consult_viewpager_adapter_tv);
                // Grays the tapped row's text, then opens the detail screen with the question id
                // and the MYCONSULTANT classify value.
                consult_viewpager_adapter_tv.setTextColor(getResources().getColor(R.color.consult_gray_black));
                Intent intent = new Intent(ConsultantMyUserDetailsActivity.this, ConsultantProblemDetailCopyActivity.class);
                intent.putExtra("question_id", storelist.get(position).getId());
                intent.putExtra("detail_classify", ConsultantData.MYCONSULTANT);
                startActivity(intent);

            }
        });
        //长按显示删除问题对话框
        listview_problemsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // Deletion is offered only on the asked tab. Returning true in both cases consumes
                // the long press, so no item click follows it.
                if (flag) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(ConsultantMyUserDetailsActivity.this);
                    ad.setTitle("删除问题");
                    ad.setMessage("是否删除该问题？");

                    ad.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            //request接口删除
                            RequestParams params = new RequestParams();
                            // The intent's user id and the id of the question at the pressed
                            // position are sent as GET parameters.
                            params.addParameter("user_id", "" + user_id);
                            params.addParameter("question_id", "" + storelist.get(position).getId());
                            HttpVolleyUtils httpUtils = new HttpVolleyUtils();
                            httpUtils.sendGETRequest(ConsultantMyUserDetailsActivity.this,
                                    "http://consult.example:8080/yangche3/service/customer/private/delete_question.do",
                                    params, new ICallBack() {
                                        @Override
                                        public void onSuccess(JSONObject jsonObject) {
                                            Log.i("deleteqs", jsonObject.toString());
                                            // A result of 1 means the question was deleted and any
                                            // other value shows a failure toast, but the list is
                                            // reloaded from page 1 in both cases.
                                            int result = jsonObject.optJSONObject("response").optInt("result");
                                            if (result == 1) {
                                                ToastCenterUtil.sucessShowShort(ConsultantMyUserDetailsActivity.this, "删除成功");
                                            } else {
                                                ToastCenterUtil.errorShowShort(ConsultantMyUserDetailsActivity.this, "删除失败");
                                            }
                                            dialog.dismiss();
                                            //重新请求接口加载
                                            storelist.clear();
                                            page = 1;
                                            myProblemListadapter.notifyDataSetChanged();
                                            loading_layout.setVisibility(View.VISIBLE);
                                            toUserProblemsListMyTiwen(user_id);

                                        }

                                        @Override
                                        public void onFailure() {
                                            dialog.dismiss();
                                        }
                                    });
                            // The request is asynchronous, so this closes the dialog as soon as
                            // the request is sent, before either callback runs.
                            dialog.dismiss();
                        }
                    });
                    ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ad.create().show();
                }
                return true;
            }
        });

        listview_problemsList.setOnScrollListener(new AbsListView.OnScrollListener() { //滑到底部时加载下一页

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 根据滚动状态检测
                switch (scrollState) {//滚动状态改变的时候调用
                    case SCROLL_STATE_IDLE://滚动结束的时候

                        // getCount includes the footer, so the check passes once the footer row is
                        // visible when scrolling stops. For example, with 20 items plus the footer
                        // the count is 21, and the last visible position must be 20. page is
                        // raised first, so the request asks for the next page of whichever tab
                        // flag names.
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == SCROLL_STATE_IDLE) {
                            //后台获取下一页列表
                            page++;
                            if (flag) {
                                toUserProblemsListMyTiwen(user_id);
                            } else {
                                toUserProblemsListMyAnswer(user_id);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastShowId = listview_problemsList.getLastVisiblePosition();
            }
        });

        //获取 user_id  user/machinic 详情
        toUserInfo(user_id);
        //加载对应 user Id 的答案列表

        mRadioButton.setChecked(true);
    }

    /*--------------user 信息 block----------------------*/
    private void toUserInfo(String userid) {
        // Does nothing when isNetworkAvailable reports no network. Both parameters come from the
        // application's stored user id, not from the userid argument, so the header shows the
        // profile for that stored id.
        if (isNetworkAvailable(ConsultantMyUserDetailsActivity.this)) {
            RequestParams params = new RequestParams();
            params.addParameter("userId", AppAplication.getInstance().getUserId_2());
            params.addParameter("user_id", AppAplication.getInstance().getUserId_2());
            HttpVolleyUtils httpUtils = new HttpVolleyUtils();
            httpUtils.sendGETRequest(ConsultantMyUserDetailsActivity.this,
                    "http://consult.example:8080/yangche3/service/customer/private/my_info_detail", params,
                    new ICallBack() {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Log.i("userormachinfo", jsonObject.toString());

                            final String description = jsonObject.optString("description");
                            final JSONObject userInfoObject = jsonObject.optJSONObject("response");
                            // mechanic arrives as JSON text nested in a string. When it is
                            // non-empty and parses, the header uses its mc_id, name, pic_url, rank
                            // and area with type 1. An empty string or text that fails to parse
                            // leaves mechanic_j null, so the response's own id, nick_name,
                            // pic_url, rank and area are used with type 0.
                            final String mechanic = userInfoObject.optString("mechanic");
                            JSONObject mechanic_j = null;
                            if (mechanic != null) {
                                try {
                                    if (!"".equals(mechanic)) {
                                        mechanic_j = new JSONObject(mechanic);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            int id;
                            String nick_name;
                            String pic_url;
                            String rank;
                            String area;
                            int type;
                            if (mechanic_j != null) {
                                id = mechanic_j.optInt("mc_id");
                                nick_name = mechanic_j.optString("name");
                                pic_url = mechanic_j.optString("pic_url");
                                rank = mechanic_j.optString("rank");
                                area = mechanic_j.optString("area");
                                type = 1;
                            } else {
                                id = userInfoObject.optInt("id");
                                nick_name = userInfoObject.optString("nick_name");
                                pic_url = userInfoObject.optString("pic_url");
                                rank = userInfoObject.optString("rank");
                                area = userInfoObject.optString("area");
                                type = 0;
                            }

                            MyInfoDetailResponse infoDetailResponse = new MyInfoDetailResponse(id,
                                    nick_name, pic_url, rank, null, area, type);

                            if (infoDetailResponse != null) {
                                // Glide loads the chosen picture URL into the header image, and
                                // the chosen name fills the nickname view.
                                Glide.with(ConsultantMyUserDetailsActivity.this).load(infoDetailResponse.getPic_url()).into(mNetworkImageView);

                                tv_nick_name.setText(infoDetailResponse.getNick_name());
                            }

                        }

                        @Override
                        public void onFailure() {

                        }
                    });
        }

    }


    /*--------------问题列表 block----------------------*/
    ArrayList<UserAskQuestionList> listsMyInfoProblemsList;

    /**
     * Loads one page of asked questions. userId is the intent's user id, user_id is the
     * application's stored id, count is 20 per page and current_page is the current page.
     */
    private void toUserProblemsListMyTiwen(String userid) {
        if (isNetworkAvailable(ConsultantMyUserDetailsActivity.this)) {
            RequestParams params = new RequestParams();
            params.addParameter("userId", "" + userid);
            params.addParameter("user_id", AppAplication.getInstance().getUserId_2());
            params.addParameter("count", "20");
            params.addParameter("current_page", "" + page);
            HttpVolleyUtils httpUtils = new HttpVolleyUtils();
            httpUtils.sendPostRequest(ConsultantMyUserDetailsActivity.this,
                    "http://consult.example:8080/yangche3/service/customer/private/user_ask_question_list", params,
                    new ICallBack() {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Log.i("askdata", jsonObject.toString());
                            List<UserAskQuestionList> problems = new ArrayList<UserAskQuestionList>();
                            // Each entry of ask_questions becomes a UserAskQuestionList of id,
                            // classification id, text, car brand and series. A field missing from
                            // an entry falls back to its opt default, which is 0 or an empty
                            // string.
                            JSONArray array = jsonObject.optJSONObject("response").optJSONArray("ask_questions");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jObject = array.optJSONObject(i);
                                String car_brand = jObject.optString("car_brand");
                                String car_series = jObject.optString("car_series");
                                int id = jObject.optInt("id");
                                int classification_id = jObject.optInt("classification_id");
                                String text = jObject.optString("text");


                                problems.add(new UserAskQuestionList(id, classification_id, text, car_brand, car_series));
                            }

                            listsMyInfoProblemsList = (ArrayList<UserAskQuestionList>) problems;

                            //网络请求到的list 加入 保存的list集合，然后更新问题列表的 adapter
                            if (listsMyInfoProblemsList.isEmpty()) {
                                load.setVisibility(View.VISIBLE);
                                loading_layout.setVisibility(View.GONE);
                            } else {
                                getlist = listsMyInfoProblemsList;
                                //更新adapter
                                storelist.addAll(getlist);
                                myProblemListadapter.notifyDataSetChanged();
                                loading_layout.setVisibility(View.GONE);
                            }

                        }

                        @Override
                        public void onFailure() {
                            // Rolling page back on failure makes the next bottom scroll ask for
                            // the same page again. For example, a failed page 3 leaves page at 2,
                            // and the next scroll raises it to 3 again. Page 1 is never lowered.
                            if (page > 1) {
                                page--;
                            }
                            loading_layout.setVisibility(View.GONE);
                        }
                    });
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (v == findViewById(R.id.tv_footer)) {
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // color_1 marks the selected tab's text and underline, and color_2 marks the other tab's
        // text.
        ColorStateList color_1 = getResources().getColorStateList(R.color.consult_main);
        ColorStateList color_2 = getResources().getColorStateList(R.color.consult_gray);

        storelist.clear();
        page = 1;
        myProblemListadapter.notifyDataSetChanged();
        if (checkedId == R.id.consult_my_consultant_radio_button_left) {
            flag = true;
            mRadioButton.setTextColor(color_1);
            mRadioButtonR.setTextColor(color_2);
            left.setBackgroundResource(R.color.consult_main);
            right.setBackgroundResource(R.color.consult_container_bg);
            loading_layout.setVisibility(View.VISIBLE);
            toUserProblemsListMyTiwen(user_id); //切换为我的提问

        } else if (checkedId == R.id.consult_my_consultant_radio_button_right) {
            flag = false;
            mRadioButton.setTextColor(color_2);
            mRadioButtonR.setTextColor(color_1);
            left.setBackgroundResource(R.color.consult_container_bg);
            right.setBackgroundResource(R.color.consult_main);
            loading_layout.setVisibility(View.VISIBLE);
            toUserProblemsListMyAnswer(user_id);//切换为我的回答

        }
    }

    //切换为 我的 回答
    private void toUserProblemsListMyAnswer(String id) {

        // Follows the same paging rules as the asked list but reads answer_questions from the
        // answered-questions endpoint. Result handling, including the footer on an empty page and
        // the page rollback on failure, matches the asked list.
        if (isNetworkAvailable(this)) {
            RequestParams params = new RequestParams();
            params.addParameter("user_id", AppAplication.getInstance().getUserId_2());
            params.addParameter("userId", "" + id);
            params.addParameter("count", "20");
            params.addParameter("current_page", "" + page);
            HttpVolleyUtils httpUtils = new HttpVolleyUtils();
            httpUtils.sendPostRequest(ConsultantMyUserDetailsActivity.this,
                    "http://consult.example:8080/yangche3/service/customer/private/user_answer_question_list",
                    params, new ICallBack() {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            List<UserAskQuestionList> problems = new ArrayList<UserAskQuestionList>();
                            JSONArray array = jsonObject.optJSONObject("response").optJSONArray("answer_questions");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jObject = array.optJSONObject(i);
                                int id = jObject.optInt("id");
                                int classification_id = jObject.optInt("classification_id");
                                String text = jObject.optString("text");
                                String car_brand = jObject.optString("car_brand");
                                String car_series = jObject.optString("car_series");
                                problems.add(new UserAskQuestionList(id, classification_id, text, car_brand, car_series));
                            }

                            listsMyInfoProblemsList = (ArrayList<UserAskQuestionList>) problems;

                            if (listsMyInfoProblemsList.isEmpty()) {
                                load.setVisibility(View.VISIBLE);
                                loading_layout.setVisibility(View.GONE);
                            } else {
                                getlist = listsMyInfoProblemsList;
                                //更新adapter
                                storelist.addAll(getlist);
                                myProblemListadapter.notifyDataSetChanged();
                                loading_layout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (page > 1) {
                                page--;
                            }
                            loading_layout.setVisibility(View.GONE);
                        }
                    });
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every resume clears the list and shows the loading view. After the first resume it also
        // reloads page 1 of the current tab, so returning from the detail screen shows fresh data.
        storelist.clear();
        myProblemListadapter.notifyDataSetChanged();
        page = 1;
        loading_layout.setVisibility(View.VISIBLE);
        if (isfirst) {
            isfirst = false;
        } else {
            if (flag) {
                Log.i("doublll", "onresume");
                //刷新问题列表
                toUserProblemsListMyTiwen(user_id);
            } else {
                toUserProblemsListMyAnswer(user_id);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored, and receiving the registered action is enough to
            // close the screen.
            finish();
        }
    };
}
