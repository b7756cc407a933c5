/*
 * Searches forum topics by keyword, optionally within one activity, and shows the results as a
 * paged list that loads more when pulled up. Typing switches the top button between cancelling and
 * searching. A new search resets page to 1 and calls search4Key, which sends a GET request. Its
 * callback parses the topics, then either replaces or extends the shared topics list and settles
 * the list footer through stopListview. Load-more repeats lastSearchKey, using the page counter
 * that the previous successful response advanced. A tapped topic is recorded in seenTopicId and in
 * the seen-topic database before the detail screen opens.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.yangche.util.Utils;
import com.ralsazo.jfinalbbs.api.entity.Topic;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.adapter.NewTopicAdapter;
import com.ralsazo.jfinalbbs.demo.util.KeyBoardUtils;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.util.TopicSeenSqliteHelper;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomListView;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomSearchView;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTopicActivity extends BaseActivity {

    private String TAG = "SearchTopicActivity";
    private NewTopicAdapter adapter;
    private CustomListView listView;
    /**
     * The adapter holds this same list; it is cleared when a first page arrives and appended to
     * for later pages.
     */
    private List<Topic> topics = new ArrayList<Topic>();
    /**
     * Ids of topics already opened, loaded from the database in onCreate; the adapter gets this
     * same list object, so later additions reach it too.
     */
    private List<String> seenTopicId = new ArrayList<String>();
    TopicSeenSqliteHelper helper;
    private Button search_btn;
    private TextView nodata;
    private CustomSearchView searchView;
    /**
     * Optional activity id from the launching intent; when present it changes the search hint and
     * is sent as the aid parameter.
     */
    String activtyId;
    /**
     * Key of the last request, with spaces already turned into %20; load-more repeats it, so
     * editing the box does not change the query being paged.
     */
    String lastSearchKey;
    /**
     * Blocks rapid repeat taps from opening several detail screens; onResume clears it.
     */
    boolean isItemClicked = false;
    /**
     * Next page to request; a new search sets it to 1 and each success that returns topics
     * increments it, so two successful pages leave it at 3.
     */
    int page=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_topic_search);
        // Read before initView because the search hint depends on it.
        activtyId = getIntent().getStringExtra("activtyId");
        initView();
        // Fills the list already handed to the adapter in initView, so stored seen topics are
        // marked from the first result on.
        seenTopicId.clear();
        if (helper == null) {
            helper = new TopicSeenSqliteHelper(SearchTopicActivity.this);
        }
        seenTopicId.addAll(helper.getSeenTopics());
    }

    private void initView() {

        search_btn = (Button) findViewById(R.id.search_btn);
        // Starts as a close button; the text watcher below replaces this listener whenever the
        // input turns empty or non-empty.
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTopicActivity.this.finish();
            }
        });
        nodata = (TextView) findViewById(R.id.nodata);
        searchView = (CustomSearchView) findViewById(R.id.searchView);
        if (TextUtils.isEmpty(activtyId)) {
            searchView.setHint("请输入要搜索的内容");
        } else {
            searchView.setHint("搜索当前活动帖子编号、作者");
        }
        searchView.edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every keystroke re-registers the listeners, replacing the previous ones. Any
                // text shows the clear icon and makes the button search; clearing back to empty
                // hides the icon and restores the close behaviour.
                if (s.length() != 0) {
                    searchView.clear.setVisibility(View.VISIBLE);
                    searchView.clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchView.edit.setText("");
                        }
                    });
                    search_btn.setText("搜索");
                    search_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A button search always starts over from page 1 and reads the current
                            // box text, unlike load-more.
                            page = 1;
                            search4Key(false);
                        }
                    });
                } else {
                    searchView.clear.setVisibility(View.GONE);
                    search_btn.setText("取消");
                    search_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchTopicActivity.this.finish();
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView = (CustomListView) findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        // Only pull-up paging is used, which is why onRefresh below is empty.
        listView.setPullRefreshEnable(false);// 设置是否可以下拉刷新
        listView.setPullLoadEnable(true);// 设置是否可以上拉刷新
        listView.setDividerHeight(1);
        adapter = new NewTopicAdapter(SearchTopicActivity.this, topics,seenTopicId);
        listView.setAdapter(adapter);
        listView.setonListViewListener(new CustomListView.CustomListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Passes true so the previous key is repeated with the current page value.
                search4Key(true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isItemClicked) {
                    isItemClicked = true;
                    // Read from the list's own adapter so the item matches the row that was
                    // tapped.
                    Topic topic = (Topic) parent.getAdapter().getItem(position);
                    if (topic != null) {
                        // Recorded in memory for the adapter and in the database for later visits.
                        seenTopicId.add(topic.getId());
                        helper.insertSeenTopic(topic.getId());
                        Intent intent = new Intent(getApplicationContext(), TopicDetialActivity.class);
                        intent.putExtra("tid", topic.getId());
                        // Sends the tapped row position minus one, so row 3 is passed as 2.
                        intent.putExtra("topicPosition",position-1);
                        startActivityForResult(intent, 102);
                    }
                }
            }
        });
        // Stays hidden until a search returns topics; otherwise nodata takes its place.
        listView.setVisibility(View.GONE);
    }
    @Override
    protected void onResume() {
        // Re-enables item clicks when the user returns from the detail screen.
        isItemClicked=false;
        super.onResume();
    }

    /**
     * 根据关键字搜索帖子
     */
    private void search4Key(boolean IsNext) {
        try {
            if (Utils.isNetworkConnected(getApplicationContext())) {
                // Hides the keyboard before loading so the results can be seen.
                KeyBoardUtils.closeKeybord(this);

                Tools.showProgressDialog(this, "卖命加载中", true);
                String key;
                // Load-more with a stored key repeats it. Otherwise the box text is read with
                // spaces turned into %20, so "red car" becomes "red%20car". A load-more before any
                // search also falls back to the box.
                if(IsNext && !TextUtils.isEmpty(lastSearchKey)){
                    key = lastSearchKey;
                }else {
                    key = searchView.getText().replaceAll(" ", "%20");
                }
                // An empty key sends no request.
                if(TextUtils.isEmpty(key)){
                    return;
                }
                String url = "http://bbs.forum.example/api/search/searchTopic";
                RequestParams params = new RequestParams();
                // aid is added only when an activity id came with the intent.
                if (!TextUtils.isEmpty(activtyId)) {
                    params.addParameter("aid", activtyId);
                }
                params.addParameter("content", key);
                // Stored before the request is sent, so the next load-more repeats this key even
                // if this request fails.
                lastSearchKey = key;
                params.addParameter("p", page+"");
                HttpVolleyUtils httpUtils = new HttpVolleyUtils();
                httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                       try{
                           Tools.closeProgressDialog();
                           // Read before page is incremented below, so a first page replaces the
                           // list and later pages append to it.
                           boolean firstPage = page==1;
                           List<Topic> newTopics = new ArrayList<Topic>();
                           // Only code 200 changes the list; any other code shows the server's
                           // description instead.
                           if(jsonObject.optString("code").equals("200")){
                               JSONObject detialJson = jsonObject.optJSONObject("detail");
                               if(detialJson!=null){
                                   JSONObject pageJson = detialJson.optJSONObject("page");
                                   if(pageJson!=null){
                                       JSONArray jsonArray = pageJson.optJSONArray("list");
                                       if(jsonArray!=null && jsonArray.length()>0){
                                           for(int i=0; i<jsonArray.length(); i++){
                                               JSONObject object = jsonArray.optJSONObject(i);
                                               Topic topic = new Topic();

                                               topic.setIn_time(object.optString("in_time"));
                                               topic.setOriginal_url(object.optString("original_url"));
                                               topic.setNickname(object.optString("nickname"));
                                               topic.setReply_count(object.optInt("reply_count"));
                                               topic.setTab(object.optString("tab"));
                                               topic.setGood(object.optInt("good"));
                                               topic.setSectionName(object.optString("sectionName"));
                                               topic.setAvatar(object.optString("avatar"));
                                               topic.setId(object.optString("id"));
                                               topic.setTitle(object.optString("title"));
                                               topic.setReposted(object.optInt("reposted"));
                                               topic.setS_id(object.optInt("s_id"));
                                               topic.setAuthor_id(object.optString("author_id"));
                                               topic.setView(object.optInt("view"));
                                               topic.setImageurl(object.optString("image"));
                                               topic.setModify_time(object.optString("modify_time"));
                                               topic.setShow_status(object.optInt("show_status"));
                                               topic.setTop(object.optInt("top"));
                                               topic.setVote_count(object.optInt("vote_count"));
                                               topic.setDisplay_time(object.optString("display_time"));
                                               topic.setActivit_id(object.optString("activit_id"));
                                               topic.setSerial_number(object.optString("serial_number"));
                                               // optString returns an empty string for a missing or
                                               // empty value, and that case is stored as "0".
                                               if(TextUtils.isEmpty(object.optString("ballot_count"))){
                                                   topic.setBallot_count("0");
                                               }else {
                                                   topic.setBallot_count(object.optString("ballot_count"));
                                               }
                                               // Stays null when the topic has no imageList or an
                                               // empty one.
                                               ArrayList<String> imageList = null;
                                               JSONArray imageListArray = object.optJSONArray("imageList");
                                               if(imageListArray!=null && imageListArray.length()>0){
                                                   imageList = new ArrayList<String>();
                                                   for(int j=0; j<imageListArray.length(); j++){
                                                       imageList.add(imageListArray.optString(j));
                                                   }
                                               }
                                               topic.setImageList(imageList);
                                               newTopics.add(topic);
                                           }
                                           // Advanced only when topics arrived, so an empty page
                                           // is asked for again with the same number on the next
                                           // load-more.
                                           page++;
                                           stopListview(true,true);
                                       }else {
                                           // An empty or missing list switches the footer to its
                                           // no-more-data state.
                                           stopListview(true,false);
                                       }
                                   }
                               }
                               if(topics!=null && firstPage){
                                   topics.clear();
                               }
                               topics.addAll(newTopics);
                               adapter.notifyDataSetChanged();
                               // Chooses between the list and the empty-state text by how many
                               // topics are held after merging, so an empty first page shows
                               // nodata.
                               if (topics != null && topics.size() > 0) {
                                   nodata.setVisibility(View.GONE);
                                   listView.setVisibility(View.VISIBLE);
                               } else {
                                   nodata.setVisibility(View.VISIBLE);
                                   listView.setVisibility(View.GONE);
                               }
                           }else {
                               stopListview(false,true);
                               ToastUtil.showShort(getApplicationContext(), jsonObject.optString("description"));
                           }
                       }catch(Exception e){
                           // An exception while parsing is handled as a failed load, so the list
                           // leaves its loading state.
                           stopListview(false,true);
                       }
                    }

                    @Override
                    public void onFailure() {
                        Tools.closeProgressDialog();
                        ToastUtil.showShort(getApplicationContext(), "查询失败！");
                        stopListview(false,true);
                    }
                });

            } else {
                ToastUtil.showShort(getApplicationContext(), "当前网络不可用！");
            }
        } catch (Exception e) {
            // Exceptions thrown while building the request are only logged.
            LogUtils.e(TAG, "Error---" + e.toString());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity, because no view consumed it, dismisses the keyboard.
        KeyBoardUtils.closeKeybord(this);
        return super.onTouchEvent(event);
    }

    /**
     * Ends the pull states after each response. isSucess goes to stopRefresh, and isHaveData picks
     * either a normal load-more reset or the no-more-data footer.
     */
    private void stopListview(boolean isSucess, boolean isHaveData) {
        listView.stopRefresh(isSucess);
        listView.setRefreshTime(Tools.getCurrentTime());
        if(isHaveData){
            listView.stopLoadMore();
        }else {
            listView.stopLoadMoreNoData();
        }
    }
}
