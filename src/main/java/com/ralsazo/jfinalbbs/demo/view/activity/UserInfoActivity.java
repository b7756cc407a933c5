/*
 * Shows one user's profile header and a paged, pull-to-refresh list of that user's topics.
 * onCreate reads the "token" and "id" extras, binds views and listeners, then starts two
 * independent requests: a POST for profile details that fills the header, and a GET for topic page
 * `page` at 10 per page. The topics list is shared by reference with TopicAdapter. Each non-empty
 * successful page is appended to it and advances page, while refresh resets page to 1 so the next
 * success clears the list first. Opened topic ids go both into the in-memory seen list the adapter
 * holds and into TopicSeenSqliteHelper, so they persist.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.jfinalbbs.api.entity.Topic;
import com.ralsazo.jfinalbbs.api.entity.User;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.adapter.TopicAdapter;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.util.TopicSeenSqliteHelper;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomListView;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
    ImageView ivReturn;
    CircleImageView ivAvatar;
    ImageView ivNoData;
    ImageView ivGender;
    TextView tvNickName;
    TextView tvScore;
    TextView tvTopicCount;
    TextView tvFrom;
    TextView tvInTime;
    LinearLayout llSixin;

    CustomListView lvUserInfo;
    TopicAdapter adapter;
    ProgressBar bar;

    /**
     * Owned by this activity but read by the adapter, which holds the same instance; it is changed
     * in place and followed by notifyDataSetChanged.
     */
    List<Topic> topics = new ArrayList<>();
    /**
     * Filled once from SQLite in setViews, then grown on each item click, so rows the user opened
     * can be shown as seen without reloading from the database.
     */
    List<String> seenTopicId = new ArrayList<>();

    TopicSeenSqliteHelper helper;

    String userId;
    String UserToken;
    private String collectCount;
    private String topicCount;
    /**
     * The next page to fetch, 1-based. It advances only after a successful non-empty page, so a
     * failed or empty load retries the same page.
     */
    int page = 1;
    /**
     * Stays null until the profile response parses a "user" object. The avatar and message click
     * handlers check for null, so taps before that do nothing.
     */
    User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_user_info);
        // Either extra may be absent; requestUserInfo sends only the non-empty ones.
        UserToken = getIntent().getStringExtra("token");
        userId = getIntent().getStringExtra("id");
        setViews();
        setListeners();
        // The two requests are not ordered: the topic request uses userId directly and does not
        // wait for the profile.
        requestUserInfo();
        requestTopics();
    }

    private void setViews(){
        lvUserInfo = (CustomListView) findViewById(R.id.lv_userinfo);
        lvUserInfo.setDivider(new ColorDrawable(Color.GRAY));
        lvUserInfo.setPullLoadEnable(true);
        lvUserInfo.setDividerHeight(1);
        ivReturn = (ImageView) findViewById(R.id.ivReturn_mynotification);
        // The helper must exist before getSeenTopics below.
        if(helper==null){
            helper = new TopicSeenSqliteHelper(this);
        }
        // Seen ids are loaded before the adapter is built, so the first render already has them.
        seenTopicId.addAll(helper.getSeenTopics());
        adapter = new TopicAdapter(this,topics,seenTopicId);
        lvUserInfo.setAdapter(adapter);
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar_userinfohead);
        bar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar stays visible until a topic page with rows arrives, the first page comes back
        // empty, or a failure leaves the list empty.
        bar.setVisibility(View.VISIBLE);
        ivNoData = (ImageView) findViewById(R.id.ivNoData);
        ivNoData.setVisibility(View.GONE);
        tvScore = (TextView) findViewById(R.id.tvScore_userinfohead);
        tvNickName = (TextView) findViewById(R.id.tvNickname_userinfohead);
        tvTopicCount = (TextView) findViewById(R.id.tvTopicCount_userinfohead);
        ivGender = (ImageView) findViewById(R.id.ivGender);
        tvFrom = (TextView) findViewById(R.id.tvFrom_userinfohead);
        tvInTime = (TextView) findViewById(R.id.tvTime_userinfohead);
        llSixin = (LinearLayout) findViewById(R.id.ll1);
    }

    private void setListeners(){
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lvUserInfo.setonListViewListener(new CustomListView.CustomListViewListener() {
            @Override
            public void onRefresh() {
                // With page at 1, the next successful response clears the old rows instead of
                // appending to them.
                page=1;
                requestTopics();
            }

            @Override
            public void onLoadMore() {
                // page already points past the last page loaded, so calling again fetches the next
                // page.
                requestTopics();
            }
        });
        lvUserInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's own adapter; the null check skips positions that
                // map to no topic.
                Topic topic = (Topic) parent.getAdapter().getItem(position);
                if(topic!=null){
                    Intent intent = new Intent(UserInfoActivity.this, TopicDetialActivity.class);
                    intent.putExtra("tid",topic.getId());
                    // Updating the shared list as well as SQLite lets the adapter show the topic
                    // as seen without reloading from the database.
                    seenTopicId.add(topic.getId());
                    helper.insertSeenTopic(topic.getId());
                    startActivity(intent);
                }
            }
        });

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user!=null&&!TextUtils.isEmpty(user.getAvatar())){
                    try {
                        // The viewer activity is looked up by name at runtime. If it cannot be
                        // found, the exception is caught and the tap does nothing beyond printing
                        // a stack trace.
                        Class showBigImageActivity = Class.forName("com.ralsazo.chebymall.activity.ViewPagerActivity");
                        Intent intent = new Intent(UserInfoActivity.this,showBigImageActivity);
                        // A one-element URL array, opened at index 0.
                        intent.putExtra("urls",new String[]{user.getAvatar()});
                        intent.putExtra("position",0);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        llSixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user!=null){
                    Intent intent = new Intent(UserInfoActivity.this,SendLetterActivity.class);
                    intent.putExtra("from_author_id",user.getId());
                    startActivity(intent);
                }
            }
        });
    }

    private void requestUserInfo(){
        RequestParams params = new RequestParams();
        // Each parameter is added only when non-empty, so the request can carry the token, the id,
        // both or neither.
        if(!TextUtils.isEmpty(UserToken)){
            params.addParameter("token",UserToken);
        }
        if(!TextUtils.isEmpty(userId)){
            params.addParameter("id",userId);
        }


        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        httpVolleyUtils.sendPostRequest(this, "https://forum.example/api/user", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Only code 200 counts as success. Any other code shows the server's
                // "description", or a fixed message when that is empty.
                if(jsonObject.optInt("code")==200){
                    JSONObject jsonDetail = jsonObject.optJSONObject("detail");
                    if(jsonDetail!=null){
                        // optString returns "" for a missing key, so both counts fall back to "0".
                        collectCount = jsonDetail.optString("collectCount");
                        if(TextUtils.isEmpty(collectCount)){
                            collectCount="0";
                        }

                        topicCount = jsonDetail.optString("topicCount");
                        if(TextUtils.isEmpty(topicCount)){
                            topicCount="0";
                        }

                        JSONObject jsonUser = jsonDetail.optJSONObject("user");
                        // A missing "user" object leaves user null. The header fields then keep
                        // their layout values, but the topic count below is still set.
                        user=jsonUser!=null?userParse(jsonUser):null;
                        if(user!=null){
                            // The default and error images are set before the URL, so the
                            // placeholder shows while loading and if loading fails.
                            ivAvatar.setDefaultImageResId(R.mipmap.f_header_default);
                            ivAvatar.setErrorImageResId(R.mipmap.f_header_default);
                            ivAvatar.setImageUrl(user.getAvatar(), RequestManager.getImageLoader());
                            tvNickName.setText(user.getNickname());
                            // Adding "" turns the int into a String, so the CharSequence overload
                            // of setText is used instead of the int resource-id overload.
                            tvScore.setText(user.getScore()+"");
                            // Only the exact literal 女 picks the first icon; every other value,
                            // including "", gets the second.
                            if(user.getGender().equals("女")){
                                ivGender.setImageResource(R.mipmap.f_nv);
                            }else {
                                ivGender.setImageResource(R.mipmap.f_nan);
                            }
                            // org.json's optString yields the text "null" for a JSON null value,
                            // so that text is treated like an empty address and the fixed fallback
                            // is shown.
                            if(!TextUtils.isEmpty(user.getAddress())&&
                                    !"null".equals(user.getAddress())){
                                tvFrom.setText(user.getAddress());
                            }else {
                                tvFrom.setText("未知");
                            }

                            tvInTime.setText(user.getIn_time());
                        }
                        tvTopicCount.setText(topicCount);
                    }
                }else {
                    if(TextUtils.isEmpty(jsonObject.optString("description"))){
                        ToastCenterUtil.errorShowShort(UserInfoActivity.this,"获取用户信息失败");
                    }else {
                        ToastCenterUtil.errorShowShort(UserInfoActivity.this,jsonObject.optString("description"));
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void requestTopics(){

        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        String url = "http://forum.example/api/topic/getTopicByUserIdPage?page="+page+"&pageSize=10&userId="+userId;

        httpVolleyUtils.sendGETRequest(this,url,null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if(jsonObject.optInt("code")==200){
                    JSONObject jsonDetial = jsonObject.optJSONObject("detail");
                    if(jsonDetial!=null) {
                        JSONArray jsonList = jsonDetial.optJSONArray("list");
                        // A missing or empty list is treated as the end of the data.
                        if(jsonList!=null&&jsonList.length()>0){
                            // On page 1 the old rows are dropped only after a non-empty result
                            // arrives, so a refresh that returns nothing leaves the list as it
                            // was.
                            if(page==1){
                                topics.clear();
                            }
                            for(int i = 0;i<jsonList.length();i++){
                                // These visibility changes run on each iteration and have the same
                                // effect as running once.
                                ivNoData.setVisibility(View.GONE);
                                bar.setVisibility(View.GONE);
                                lvUserInfo.setVisibility(View.VISIBLE);
                                JSONObject jsonTopic = jsonList.optJSONObject(i);
                                Topic topic = new Topic();
                                topic.setBallot_count(jsonTopic.optString("ballot_count"));
                                topic.setActivit_id(jsonTopic.optString("activit_id"));
                                topic.setTitle(jsonTopic.optString("title"));
                                topic.setGood(jsonTopic.optInt("good"));
                                topic.setSectionName(jsonTopic.optString("sectionName"));
                                topic.setS_id(jsonTopic.optInt("s_id"));
                                topic.setView(jsonTopic.optInt("view"));
                                topic.setTop(jsonTopic.optInt("top"));
                                topic.setTab(jsonTopic.optString("tab"));
                                topic.setId(jsonTopic.optString("id"));
                                topic.setShow_status(jsonTopic.optInt("show_status"));
                                topic.setVote_count(jsonTopic.optInt("vote_count"));
                                topic.setImageurl(jsonTopic.optString("image"));
                                topic.setSerial_number(jsonTopic.optString("serial_number"));
                                topic.setAvatar(jsonTopic.optString("avatar"));
                                topic.setReply_count(jsonTopic.optInt("reply_count"));
                                topic.setIn_time(jsonTopic.optString("in_time"));
                                topic.setOriginal_url(jsonTopic.optString("original_url"));
                                topic.setAuthor_id(jsonTopic.optString("author_id"));
                                topic.setReposted(jsonTopic.optInt("reposted"));

                                topics.add(topic);
                            }
                            // This is the only place page advances, e.g. after page 1 succeeds,
                            // the next load-more asks for page 2.
                            page++;
                            adapter.notifyDataSetChanged();
                            stopListview(true,true);
                        }else {
                            // An empty first page shows the no-data image and hides the list; on
                            // any page the footer is then put into its no-more-data state.
                            if(page==1){
                                stopListview(true,true);
                                ivNoData.setVisibility(View.VISIBLE);
                                bar.setVisibility(View.GONE);
                                lvUserInfo.setVisibility(View.GONE);
                            }
                            stopListview(true,false);
                        }
                    }else {
                        // A missing "detail" and a non-200 code both take the same failure path as
                        // a network failure.
                        onFailure();
                    }
                }else {
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                // The refresh is ended as unsuccessful and load-more is reset normally, so the
                // user can retry.
                stopListview(false,true);
                // The no-data image appears only when nothing has been loaded yet; a failed later
                // page keeps the rows already shown.
                if(adapter.getCount()==0){
                    ivNoData.setVisibility(View.VISIBLE);
                    bar.setVisibility(View.GONE);
                    lvUserInfo.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 用户信息解析
     */
    private User userParse(JSONObject jsonUser){
        // Every field is read with optString or optInt, so missing keys become "" or 0 instead of
        // throwing.
        User user = new User();
        user.setIn_time(jsonUser.optString("in_time"));
        user.setNickname(jsonUser.optString("nickname"));
        user.setOpen_id(jsonUser.optString("open_id"));
        user.setThirdlogin_type(jsonUser.optString("thirdlogin_type"));
        user.setScore(jsonUser.optInt("score"));
        user.setExpire_time(jsonUser.optString("expire_time"));
        user.setAvatar(jsonUser.optString("avatar"));
        user.setPassword(jsonUser.optString("password"));
        user.setUrl(jsonUser.optString("url"));
        user.setId(jsonUser.optString("id"));
        user.setUsername(jsonUser.optString("username"));
        user.setEmail(jsonUser.optString("email"));
        user.setMission(jsonUser.optString("mission"));
        user.setToken(jsonUser.optString("token"));

        user.setAddress(jsonUser.optString("address"));
        user.setGender(jsonUser.optString("gender"));
        user.setSignature(jsonUser.optString("signature"));
        return user;
    }
    /**
     * isSucess is passed straight to stopRefresh. isHaveData chooses between the normal load-more
     * reset and the no-more-data footer, and the refresh time is updated on every call.
     */
    private void stopListview(boolean isSucess,boolean isHaveData){
        lvUserInfo.stopRefresh(isSucess);
        lvUserInfo.setRefreshTime(Tools.getCurrentTime());
        if(isHaveData){
            lvUserInfo.stopLoadMore();
        }else {
            lvUserInfo.stopLoadMoreNoData();
        }
    }



}
