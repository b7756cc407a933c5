/*
 * Lists either the user's own topics or their collected topics in a pull-to-refresh list, the
 * choice being read once from the isMyNewTopic extra. requestData builds a paged GET from the
 * shared page counter and the stored user id. Its callback appends parsed Topic objects to the
 * topics list backing the adapter and clears that list only when page is 1. Refresh resets page to
 * 1, and load-more reuses the current page. Tapping a row records it as seen through the SQLite
 * helper and opens the detail screen, whose result can remove that row.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.jfinalbbs.api.entity.Topic;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.adapter.NewTopicAdapter;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.util.TopicSeenSqliteHelper;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomListView;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的主题或我的 收藏
 */
public class MySelfTopicActivity extends BaseActivity {
    ImageView ivReturn, ivNoData;
    TextView tvTitle;
    CustomListView lvTopic;
    ProgressBar bar;
    /**
     * isMyNewTopic 是否是我的帖子
     */
    boolean isMyselftTopic;
    TopicSeenSqliteHelper helper;
    //topic list
    List<Topic> topics = new ArrayList<Topic>();
    NewTopicAdapter adapter;
    /**
     * Next page to request, starting at 1; it is incremented only after a non-empty page arrives,
     * so an empty or failed load asks for the same page again.
     */
    int page = 1;
    /**
     * Blocks repeated taps from opening several detail screens: set on the first tap and cleared
     * in onResume when this screen is shown again.
     */
    boolean isItemClicked = false;
    /**
     * Filled from the helper once in setViews and handed to the adapter; taps append to it as well
     * as to the database.
     */
    List<String> seenTopicIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_my_self_topic);
        isMyselftTopic = getIntent().getBooleanExtra("isMyNewTopic", false);
        setViews();
        setListeners();
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isItemClicked = false;
    }

    private void setViews() {
        ivReturn = (ImageView) findViewById(R.id.ivReturn);
        tvTitle = (TextView) findViewById(R.id.textview);
        lvTopic = (CustomListView) findViewById(R.id.lvTopic_myselftopic);
        lvTopic.setDivider(new ColorDrawable(Color.GRAY));
        lvTopic.setPullLoadEnable(true);
        lvTopic.setDividerHeight(1);
        if (helper == null) {
            helper = new TopicSeenSqliteHelper(this);
        }
        seenTopicIds.clear();
        seenTopicIds.addAll(helper.getSeenTopics());
        adapter = new NewTopicAdapter(this, topics, seenTopicIds);
        lvTopic.setAdapter(adapter);
        bar = (ProgressBar) findViewById(R.id.progressBar);
        bar.setVisibility(View.VISIBLE);
        ivNoData = (ImageView) findViewById(R.id.ivNoData);
        ivNoData.setVisibility(View.GONE);
        if (isMyselftTopic) {
            tvTitle.setText("我的帖子");
        } else {
            tvTitle.setText("我的收藏");
        }
    }

    private void setListeners() {
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lvTopic.setonListViewListener(new CustomListView.CustomListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting page makes the next successful response clear topics before adding, so
                // a refresh replaces the list instead of growing it.
                page = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                // Uses the current page, which the last successful load already advanced.
                requestData();
            }
        });
        lvTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isItemClicked) {
                    isItemClicked = true;
                    // Reads the item with the raw position, but the extra below is position minus
                    // one, and onActivityResult uses that value as an index into topics; for
                    // example, a tap at position 3 sends 2, and a deletion result then removes
                    // topics.get(2).
                    Topic topic = (Topic) parent.getAdapter().getItem(position);
                    if (topic != null) {
                        seenTopicIds.add(topic.getId());
                        helper.insertSeenTopic(topic.getId());
                        Intent intent = new Intent(MySelfTopicActivity.this, TopicDetialActivity.class);
                        intent.putExtra("tid", topic.getId());
                        intent.putExtra("topicPosition", position - 1);
                        // Uses request code 300, but onActivityResult checks only the result code.
                        startActivityForResult(intent, 300);
                    }
                }
            }
        });
        ivNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    private void requestData() {
        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        String url = "";
        if (isMyselftTopic) {
            // Both endpoints take the same paging query, with page size 10 and the stored user id;
            // only the path differs.
            url = "http://bbs.forum.example/api/topic/getTopicByUserIdPage?page=" + page + "&pageSize=10&userId=" + Tools.getId(this);
        } else {
            url = "http://bbs.forum.example/api/collect/getCollectByUserIdPage?page=" + page + "&pageSize=10&userId=" + Tools.getId(this);
        }
        httpVolleyUtils.sendGETRequest(this, url, null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.optInt("code") == 200) {
                    JSONObject jsonDetial = jsonObject.optJSONObject("detail");
                    if (jsonDetial != null) {
                        JSONArray jsonList = jsonDetial.optJSONArray("list");
                        // A non-empty list hides the placeholder and spinner and shows the list;
                        // these calls sit inside the loop, so they repeat per item with the same
                        // effect.
                        if (jsonList != null && jsonList.length() > 0) {
                            if (page == 1) {
                                topics.clear();
                            }
                            for (int i = 0; i < jsonList.length(); i++) {
                                ivNoData.setVisibility(View.GONE);
                                bar.setVisibility(View.GONE);
                                lvTopic.setVisibility(View.VISIBLE);
                                JSONObject jsonTopic = jsonList.optJSONObject(i);
                                Topic topic = new Topic();
                                topic.setBallot_count(jsonTopic.optString("ballot_count"));
                                topic.setActivit_id(jsonTopic.optString("activit_id"));
                                topic.setTitle(jsonTopic.optString("title"));
                                topic.setGood(jsonTopic.optInt("good"));
                                topic.setSectionName(jsonTopic.optString("sectionName"));
                                topic.setNickname(jsonTopic.optString("nickname"));
                                topic.setS_id(jsonTopic.optInt("s_id"));
                                topic.setView(jsonTopic.optInt("view"));
                                topic.setTop(jsonTopic.optInt("top"));
                                topic.setTab(jsonTopic.optString("tab"));
                                topic.setId(jsonTopic.optString("id"));
                                topic.setShow_status(jsonTopic.optInt("show_status"));
                                topic.setDisplay_time(jsonTopic.optString("display_time"));
                                topic.setVote_count(jsonTopic.optInt("vote_count"));
                                topic.setImageurl(jsonTopic.optString("image"));
                                topic.setSerial_number(jsonTopic.optString("serial_number"));
                                topic.setAvatar(jsonTopic.optString("avatar"));
                                topic.setReply_count(jsonTopic.optInt("reply_count"));
                                topic.setIn_time(jsonTopic.optString("in_time"));
                                topic.setOriginal_url(jsonTopic.optString("original_url"));
                                topic.setAuthor_id(jsonTopic.optString("author_id"));
                                topic.setReposted(jsonTopic.optInt("reposted"));
                                // imageList stays null unless the array exists and has entries, so
                                // an empty array and a missing key both give null.
                                JSONArray imageListArray = jsonTopic.optJSONArray("imageList");
                                ArrayList<String> imageList = null;
                                if (imageListArray != null && imageListArray.length() > 0) {
                                    imageList = new ArrayList<>();
                                    for (int j = 0; j < imageListArray.length(); j++) {
                                        imageList.add(imageListArray.optString(j));
                                    }
                                }
                                topic.setImageList(imageList);
                                topics.add(topic);
                            }
                            // page advances only here, after a non-empty page has been appended.
                            page++;
                            adapter.notifyDataSetChanged();
                            stopListview(true, true);
                        } else {
                            // An empty first page hides the list and shows the no-data image. On
                            // page 1 both stopListview calls run, so load-more ends in its no-data
                            // state; on later pages only the second call runs.
                            if (page == 1) {
                                stopListview(true, true);
                                ivNoData.setVisibility(View.VISIBLE);
                                bar.setVisibility(View.GONE);
                                lvTopic.setVisibility(View.GONE);
                            }
                            stopListview(true, false);

                        }
                    } else {
                        // A non-200 code or a missing detail calls onFailure directly, so server
                        // errors and request failures end the same way.
                        onFailure();
                    }
                } else {
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                // Stops the refresh as unsuccessful; the placeholder replaces the list only when
                // the adapter has no rows, so a failed load-more keeps what is already shown.
                stopListview(false, true);
                if (adapter.getCount() == 0) {
                    ivNoData.setVisibility(View.VISIBLE);
                    bar.setVisibility(View.GONE);
                    lvTopic.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 301 from the detail screen removes the row at the position that screen was given;
        // 0 is used when the extra is absent, and positions at or past the end are skipped.
        if (resultCode == 301) {
            int position = data.getIntExtra("topicPosition", 0);
            if (topics.size() > 0 && position < topics.size()) {
                topics.remove(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Ends the refresh with isSucess and stamps the refresh time; load-more ends normally when
     * isHaveData is true, otherwise in its no-data state.
     */
    private void stopListview(boolean isSucess, boolean isHaveData) {
        lvTopic.stopRefresh(isSucess);
        lvTopic.setRefreshTime(Tools.getCurrentTime());
        if (isHaveData) {
            lvTopic.stopLoadMore();
        } else {
            lvTopic.stopLoadMoreNoData();
        }
    }
}
