/*
 * Displays one forum topic: a list header with title, author, counters and the sanitized HTML body
 * in a WebView, and a paged list of replies below it. onCreate reads the topic id and requests the
 * detail; a code-200 reply fills the shared `detail` and `myDrafts` objects, configures the
 * header, and then starts the first reply page. Reply paging is coordinated through `page`,
 * `isLoading` and `loadToken`, and the replies are collected in the one `replies` list the adapter
 * shares. Collecting, liking, voting, applying for featured status, sharing, editing, deleting and
 * reporting each send a request, and their callbacks update both the `detail` flags and the
 * matching views. The edit and reply screens report back through onActivityResult, which reloads
 * the detail or the replies.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.jfinalbbs.api.entity.Module;
import com.ralsazo.jfinalbbs.api.entity.MyDrafts;
import com.ralsazo.jfinalbbs.api.entity.Reply;
import com.ralsazo.jfinalbbs.api.entity.Topic;
import com.ralsazo.jfinalbbs.api.entity.TopicDetail;
import com.ralsazo.jfinalbbs.api.entity.User;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.adapter.TopicDetialAdapter;
import com.ralsazo.jfinalbbs.demo.adapter.TopicDetialAdapter.DeleteReplayCallBack;
import com.ralsazo.jfinalbbs.demo.util.HtmlImageUtils;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomListView;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomListView.CustomListViewListener;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

/**
 * Serves as the click listener for views dispatched by id, as the delete callback for the reply
 * adapter, and as the object registered in the WebView under the name the injected image script
 * calls.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TopicDetialActivity extends BaseActivity implements OnClickListener, DeleteReplayCallBack {

    /**
     * Pull-to-refresh list whose first header row is `headView`; its refresh and load-more
     * gestures drive requestReplaies.
     */
    CustomListView lvTopicDetial;
    /**
     * Rebuilt on every showPopupWindow call. Keeping it in a field lets each popup button and
     * onResume dismiss the current instance.
     */
    PopupWindow popupWindow;

    /**
     * Inflated without a parent and added as a list header. Most header widgets below are looked
     * up inside it, not in the activity layout.
     */
    View headView;
    TextView tvTitle;
    CircleImageView ivAvatar;
    TextView tvReplayCount;
    TextView tvModule;
    TextView tvNickName;
    WebView wvContent;
    TextView tvInTime;

    TextView tvLiulanshu, tv_apply;
    ImageView ivDianzan;
    TextView tvDianzanNum;
    /**
     * Guards the collect toggle against repeated taps. It starts true, so taps are ignored until a
     * successful detail load sets it to false, and every collect callback sets it back to false.
     */
    boolean isCollecting = true;
    ImageView ivCollect;
    ImageView ivJingxuan;
    ImageView ivLijicanjia;
    ImageView ivToupiao;
    TextView tvToupiao;
    /**
     * Starts from the topic's ballot count and is incremented locally after each successful vote,
     * without re-reading the server count.
     */
    int toupiaoCount;

    /**
     * Stays null until requestTopicContent receives code 200. Most action handlers check it before
     * reading the topic id, the author or the flag strings.
     */
    TopicDetail detail;
    /**
     * The same list instance is handed to the adapter. requestReplaies clears it for page 1 and
     * appends later pages, so notifyDataSetChanged is enough to show the changes.
     */
    List<Reply> replies = new ArrayList<>();
    TopicDetialAdapter adapter;
    /**
     * True while a reply request is in flight, and requestReplaies does nothing while it is set.
     * onRefresh forces it to false so a refresh can start even during a pending load-more.
     */
    private boolean isLoading = false;
    /**
     * One-based index of the next reply page to fetch. It advances only when a page comes back
     * with at least one item.
     */
    private int page = 1;
    /**
     * Incremented for every reply request, and each callback compares it with its captured value.
     * Example: a load-more sends token 3, then a refresh sends token 4; when token 3's response
     * arrives, 3 != 4, so it is discarded and cannot append old data after the refresh.
     */
    private int loadToken = 0;
    /**
     * Seeded from the topic's vote_count and adjusted by one after each like request the server
     * accepts.
     */
    int dianzanCount;
    /**
     * Topic id from the launching intent's "tid" extra. It is used in the detail, reply page,
     * apply and edit requests.
     */
    private String tid;
    /**
     * Receives the module id and name, title and content from the detail response, and is passed
     * whole to the edit screen.
     */
    MyDrafts myDrafts = new MyDrafts();
    /**
     * Voting block. After a detail load, either this block is shown or the like and share blocks
     * are shown, never both.
     */
    private RelativeLayout rlToupiao;
    private RelativeLayout rlDianzan;
    private RelativeLayout rlShare;
    /**
     * Position supplied by the caller. It is returned with result code 301 after a successful
     * delete so the caller can locate the removed topic.
     */
    private int topicPosition;

    /**
     * Reads the topic id and position extras, wires the views, then shows a progress dialog that
     * the detail request's callbacks close.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_topic_detial);
        tid = getIntent().getStringExtra("tid");
        topicPosition = getIntent().getIntExtra("topicPosition", 0);
        setViews();
        setListeners();
        Tools.showProgressDialog(this, "卖命加载中", true);
        requestTopicContent();
    }

    /**
     * Re-runs formLogin so that a user who logged in elsewhere but has no token gets one in the
     * background. Then dismisses any popup still open from before another screen was started.
     */
    @Override
    protected void onResume() {
        super.onResume();
        formLogin();
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    /**
     * Looks up the header widgets inside `headView`, except for the join and collect icons and the
     * list, which come from the activity layout. Configures the WebView and attaches the header
     * before any adapter is set in the request callbacks.
     */
    private void setViews() {
        headView = View.inflate(this, R.layout.f_view_topic_detial_head, null);

        rlToupiao = (RelativeLayout) headView.findViewById(R.id.rlToupiao);
        rlDianzan = (RelativeLayout) headView.findViewById(R.id.rlDianzan);
        rlShare = (RelativeLayout) headView.findViewById(R.id.rlShare);
        ivAvatar = (CircleImageView) headView.findViewById(R.id.ivAvatar_TopicDetialHead);
        tvTitle = (TextView) headView.findViewById(R.id.tvTitle_TopicDetialHead);
        tvReplayCount = (TextView) headView.findViewById(R.id.tvReplayCount_TopicDetialHead);
        tvModule = (TextView) headView.findViewById(R.id.tvModule_TopicDetialHead);
        tvNickName = (TextView) headView.findViewById(R.id.tvNickName_TopicDetialHead);
        tvInTime = (TextView) headView.findViewById(R.id.tvTime_TopicDetialHead);
        wvContent = (WebView) headView.findViewById(R.id.wvTopicContent_TopicDetialHead);

        ivToupiao = (ImageView) headView.findViewById(R.id.ivToupiao);
        tvToupiao = (TextView) headView.findViewById(R.id.tvToupiao);

        ivDianzan = (ImageView) headView.findViewById(R.id.ivDianzan);
        tvDianzanNum = (TextView) headView.findViewById(R.id.tvDianzanNum);
        tvLiulanshu = (TextView) headView.findViewById(R.id.tv_liulanshu);

        tv_apply = (TextView) headView.findViewById(R.id.tv_apply);
        ivJingxuan = (ImageView) headView.findViewById(R.id.ivJingxuan);
        ivLijicanjia = (ImageView) findViewById(R.id.ivLijicanjia);
        // Any link tapped in the topic body is handed to an external ACTION_VIEW intent. Returning
        // true stops the WebView from navigating away from the loaded content.
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }

            // The image click script can only attach handlers once the img elements exist, so it
            // is injected when the page finishes. JavaScript is enabled here and in onPageStarted
            // so the injected script can run.
            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
                addImageClickListner();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageStarted(view, url, favicon);
            }
        });
        // The name must match the `window.imagelistner` object that the injected script calls.
        wvContent.addJavascriptInterface(this, "imagelistner");
        WebSettings settings = wvContent.getSettings();
        // Turns off the wide viewport and turns on overview mode, so the body is laid out at the
        // device width rather than a desktop-width page.
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        ivCollect = (ImageView) findViewById(R.id.ivCollect_topicdetial);
        lvTopicDetial = (CustomListView) findViewById(R.id.lvTopicDetial_topicdetial);
        // Enables the list's load-more footer; its onLoadMore callback requests the page currently
        // held in `page`.
        lvTopicDetial.setPullLoadEnable(true);
        lvTopicDetial.setDivider(new ColorDrawable(Color.GRAY));
        lvTopicDetial.setDividerHeight(1);
        lvTopicDetial.addHeaderView(headView);
    }

    private void setListeners() {
        // Refresh restarts from page 1 and clears the loading guard. The new request gets a fresh
        // token, so any load-more still pending is ignored when it answers. Load-more reuses the
        // current page and is skipped while a request is running.
        lvTopicDetial.setonListViewListener(new CustomListViewListener() {

            @Override
            public void onRefresh() {
                page = 1;
                isLoading = false;
                requestReplaies();

            }

            @Override
            public void onLoadMore() {
                requestReplaies();

            }
        });
        // Opens the new-topic screen in activity mode for a logged-in user. It builds a Module
        // from the topic's section id, or id 1 when the detail or topic is not loaded, together
        // with the section name from the detail.
        ivLijicanjia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    Intent intent = new Intent(TopicDetialActivity.this, NewTopic1Activity.class);
                    Module module = new Module();
                    if (detail != null && detail.getTopic() != null) {
                        module.setId(detail.getTopic().getS_id());
                    } else {
                        module.setId(1);
                    }
                    module.setName(detail.getS_name());
                    intent.putExtra("module", module);
                    intent.putExtra("IsActivity", true);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Routes clicks from the header and toolbar views by id. Most branches first require isLogin
     * and a loaded `detail`.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivReturn_topicdetial) {
            this.onBackPressed();
        } else if (v.getId() == R.id.tvMore_topicdetial) {
            if (isLogin()) {
                showPopupWindow();
            }
        } else if (v.getId() == R.id.ivCollect_topicdetial) {
            if (isLogin()) {
                if (detail != null) {
                    if (!isCollecting) {
                        isCollecting = true;
                        collectTopic();
                    }
                }
            }
        } else if (v.getId() == R.id.ivAvatar_TopicDetialHead) {
            if (isLogin()) {
                if (detail != null) {
                    Intent intent;
                    // Compares the topic author id with the stored user id. A match opens the
                    // user's own profile; anything else opens the author's profile with the author
                    // id as an extra.
                    if (detail.getTopic().getAuthor_id().equals(Tools.getId(TopicDetialActivity.this))) {
                        intent = new Intent(this, MySelfInfoActivity.class);
                    } else {
                        intent = new Intent(this, UserInfoActivity.class);
                        intent.putExtra("id", detail.getTopic().getAuthor_id());
                    }
                    startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.rl_ReplayTopic) {
            if (isLogin()) {
                if (detail != null) {
                    // Request code 101. A result code of 200 from the reply screen makes
                    // onActivityResult reload the replies from page 1.
                    Intent intent = new Intent(this, ReplayActivity.class);
                    intent.putExtra("tid", detail.getTopic().getId());
                    startActivityForResult(intent, 101);
                }
            }
        } else if (v.getId() == R.id.ivDianzan) {
            dianzan();
        } else if (v.getId() == R.id.ivFenxiang) {
            share();
        } else if (v.getId() == R.id.ivToupiao) {
            touPiao();
        } else if (v.getId() == R.id.tv_apply) {
            // Requests featured status for this topic, adding the user id only when one is stored.
            // On a "success" description the button is greyed out and disabled. The server's
            // detail text is toasted for any response that reaches onSuccess.
            HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
            String url = "http://forum.example/api/topic/applyGoodTopic";
            url += "?topicId=" + tid;
            if (!TextUtils.isEmpty(Tools.getId(this))) {
                url += "&userId=" + Tools.getId(this);
            }
            httpVolleyUtils.sendGETRequest(this, url, null, new ICallBack() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.i("applyGoodTopic", jsonObject.toString());
                    String description = jsonObject.optString("description");
                    // This local `detail` string shadows the TopicDetail field inside the
                    // callback.
                    String detail = jsonObject.optString("detail");
                    if (description.equals("success")) {
                        // 如果申请成功，修改按钮
                        tv_apply.setText("已申请");
                        tv_apply.setTextColor(getResources().getColor(R.color.form_gray));
                        tv_apply.setBackgroundResource(R.drawable.text_corner_grayedge_forum);
                        tv_apply.setClickable(false);
                    }
                    ToastUtil.showShort(TopicDetialActivity.this, detail);
                }

                @Override
                public void onFailure() {
                    ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "申请精华失败，请稍后再试");

                }
            });
        }

    }

    /**
     * Toggles the collected state based on the case-insensitive "true" or "false" string in
     * `detail`. The two checks are separate ifs, but the flag only changes inside the asynchronous
     * callbacks, so one call sends at most one request. The local flag flips only when the server
     * answers "success", so the next tap sends the opposite request.
     */
    protected void collectTopic() {
        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        if (detail == null) {
            ToastCenterUtil.warningShowShort(this, "正在获取帖子详情，请稍后");
            return;
        }
        if ("true".equalsIgnoreCase(detail.getIscollect())) {
            Tools.showProgressDialog(this, "取消收藏中...", true);
            httpVolleyUtils.sendGETRequest(this, "http://forum.example/api/collect/delete" + "?token=" + Tools.getToken(this) + "&tid=" + detail.getTopic().getId(), null,
                    new ICallBack() {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // Both callbacks clear the guard and close the dialog, so a failed
                            // request does not lock the collect button.
                            isCollecting = false;
                            Tools.closeProgressDialog();
                            String description = jsonObject.optString("description");
                            if ("success".equalsIgnoreCase(description)) {
                                ToastCenterUtil.sucessShowShort(TopicDetialActivity.this, "成功取消帖子收藏");
                                ivCollect.setImageResource(R.mipmap.f_uncollect);
                                detail.setIscollect("false");
                            } else {
                                ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "取消帖子收藏失败");
                            }
                        }

                        @Override
                        public void onFailure() {
                            isCollecting = false;
                            Tools.closeProgressDialog();
                            ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "服务器异常，请稍后再试");
                        }
                    });
        }

        if ("false".equalsIgnoreCase(detail.getIscollect())) {
            Tools.showProgressDialog(this, "收藏中...", true);
            httpVolleyUtils.sendGETRequest(this, "http://forum.example/api/collect" + "?token=" + Tools.getToken(this) + "&tid=" + detail.getTopic().getId(), null,
                    new ICallBack() {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            isCollecting = false;
                            Tools.closeProgressDialog();
                            String description = jsonObject.optString("description");
                            if ("success".equalsIgnoreCase(description)) {
                                ToastCenterUtil.sucessShowShort(TopicDetialActivity.this, "帖子收藏成功");
                                ivCollect.setImageResource(R.mipmap.f_collect);
                                detail.setIscollect("true");
                            } else {
                                ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "帖子收藏失败");
                            }
                        }

                        @Override
                        public void onFailure() {
                            isCollecting = false;
                            Tools.closeProgressDialog();
                            ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "服务器异常，请稍后再试");
                        }
                    });
        }
    }

    /**
     * Fetches the topic by `tid`, adding the stored user id only when one exists. Only code 200 is
     * parsed; any other code shows the server description, or a generic error when the description
     * is empty.
     */
    private void requestTopicContent() {
        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        String url = "http://forum.example/api/topic/getTopicDetail";
        url += "?tid=" + tid;
        if (!TextUtils.isEmpty(Tools.getId(this))) {
            url += "&id=" + Tools.getId(this);
        }
        httpVolleyUtils.sendGETRequest(this, url, null, new ICallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                Tools.closeProgressDialog();
                if (jsonObject.optInt("code") == 200) {

                    // A fresh TopicDetail replaces the old one, so a reload after editing (request
                    // 102) rebuilds every field and view from the new response.
                    detail = new TopicDetail();
                    JSONObject jsonObjectDetail = jsonObject.optJSONObject("detail");
                    detail.setShareurl(jsonObjectDetail.optString("shareurl"));
                    detail.setAdmitJoin(jsonObjectDetail.optString("admitJoin"));
                    detail.setShareimgurl(jsonObjectDetail.optString("shareimgurl"));
                    detail.setSharecontent(jsonObjectDetail.optString("sharecontent"));
                    detail.setS_id(jsonObjectDetail.optString("s_id"));
                    // Section id, section name, title and content are copied into `myDrafts` as
                    // they are read, for the edit screen.
                    myDrafts.setModuleId(jsonObjectDetail.optString("s_id"));
                    detail.setThumbsup(jsonObjectDetail.optString("thumbsup"));
                    detail.setIscollect(jsonObjectDetail.optString("iscollect"));
                    detail.setS_name(jsonObjectDetail.optString("s_name"));
                    myDrafts.setModuleName(jsonObjectDetail.optString("s_name"));
                    detail.setBallot(jsonObjectDetail.optString("ballot"));
                    JSONObject jsonTopic = jsonObjectDetail.optJSONObject("topic");
                    Topic topic = new Topic();
                    topic.setIn_time(jsonTopic.optString("in_time"));
                    topic.setOriginal_url(jsonTopic.optString("original_url"));
                    topic.setNickname(jsonTopic.optString("nickname"));
                    topic.setReply_count(jsonTopic.optInt("reply_count"));
                    topic.setTab(jsonTopic.optString("tab"));
                    topic.setGood(jsonTopic.optInt("good"));
                    topic.setSectionName(jsonTopic.optString("sectionName"));
                    topic.setAvatar(jsonTopic.optString("avatar"));
                    topic.setId(jsonTopic.optString("id"));
                    topic.setContent(jsonTopic.optString("content"));
                    myDrafts.setContent(jsonTopic.optString("content"));
                    topic.setTitle(jsonTopic.optString("title"));
                    myDrafts.setTitle(jsonTopic.optString("title"));
                    topic.setReposted(jsonTopic.optInt("reposted"));
                    topic.setS_id(jsonTopic.optInt("s_id"));
                    topic.setAuthor_id(jsonTopic.optString("author_id"));
                    topic.setView(jsonTopic.optInt("view"));
                    topic.setImageurl(jsonTopic.optString("image"));
                    topic.setModify_time(jsonTopic.optString("modify_time"));
                    topic.setShow_status(jsonTopic.optInt("show_status"));
                    topic.setVote_count(jsonTopic.optInt("vote_count"));
                    topic.setActivit_id(jsonTopic.optString("activit_id"));
                    topic.setSerial_number(jsonTopic.optString("serial_number"));
                    // An empty or missing ballot_count becomes "0", so the Integer.valueOf call
                    // for the vote counter gets digits. Example: no key → optString gives "" →
                    // stored as "0" → the counter shows "0票".
                    if (TextUtils.isEmpty(jsonTopic.optString("ballot_count"))) {
                        topic.setBallot_count("0");
                    } else {
                        topic.setBallot_count(jsonTopic.optString("ballot_count"));
                    }

                    topic.setTop(jsonTopic.optInt("top"));
                    detail.setTopic(topic);
                    // Reply loading starts once `detail` and its topic are assigned, because the
                    // reply callback reads the topic id, the author id and admitJoin from them.
                    requestReplaies();
                    // 设置收藏状态
                    if (jsonObjectDetail.optString("iscollect").equalsIgnoreCase("true")) {
                        ivCollect.setImageResource(R.mipmap.f_collect);
                    } else {
                        ivCollect.setImageResource(R.mipmap.f_uncollect);
                    }
                    // 设置点赞状态
                    if (jsonObjectDetail.optString("thumbsup").equalsIgnoreCase("true")) {
                        ivDianzan.setImageResource(R.mipmap.dianzanhou);
                    } else {
                        ivDianzan.setImageResource(R.mipmap.dianzanqian);
                    }

                    ivAvatar.setDefaultImageResId(R.mipmap.f_header_default);
                    ivAvatar.setErrorImageResId(R.mipmap.f_header_default);
                    ivAvatar.setImageUrl(topic.getAvatar(), RequestManager.getImageLoader());
                    tvTitle.setText(topic.getTitle());
                    tvReplayCount.setText(topic.getReply_count() + "");
                    tvModule.setText(topic.getSectionName());
                    tvNickName.setText(topic.getNickname());
                    tvInTime.setText(topic.getIn_time());
                    tvLiulanshu.setText(topic.getView() + "");

                    // A featured topic (good == 1) shows the badge and hides the apply button.
                    // Otherwise only the author keeps the button, which is shown as already
                    // applied and disabled when apply_good is "1". INVISIBLE keeps the badge's
                    // space in the layout.
                    if (topic.getGood() == 1) {
                        ivJingxuan.setVisibility(View.VISIBLE);
                        tv_apply.setVisibility(View.GONE);

                    } else {
                        // When no user id is stored it cannot equal the author id, so the apply
                        // button is hidden.
                        if (Tools.getId(TopicDetialActivity.this).equals(topic.getAuthor_id())) {

                            if (jsonTopic.optString("apply_good").equals("1")) {
                                tv_apply.setText("已申请");
                                tv_apply.setTextColor(getResources().getColor(R.color.form_gray));
                                tv_apply.setBackgroundResource(R.drawable.text_corner_grayedge_forum);
                                tv_apply.setClickable(false);

                            }
                        } else {
                            tv_apply.setVisibility(View.GONE);
                        }

                        ivJingxuan.setVisibility(View.INVISIBLE);
                    }

                    dianzanCount = topic.getVote_count();

                    // Voting mode needs a non-null activit_id and a serial number that is neither
                    // empty nor the text "null". Example: serial_number "null" → the like and
                    // share blocks are shown instead of the vote block.
                    if (topic.getActivit_id() != null && !TextUtils.isEmpty(topic.getSerial_number()) && !topic.getSerial_number().equalsIgnoreCase("null")) {
                        // 设置投票状态
                        rlToupiao.setVisibility(View.VISIBLE);
                        rlDianzan.setVisibility(View.GONE);
                        rlShare.setVisibility(View.GONE);
                        // Only the exact string "false" shows the not-yet-voted icon; any other
                        // value shows the voted icon.
                        if (detail.getBallot().equals("false")) {
                            ivToupiao.setImageResource(R.mipmap.toupiaoqian);
                        } else {
                            ivToupiao.setImageResource(R.mipmap.toupiaohou);
                        }
                        tvToupiao.setText(topic.getBallot_count() + "票");
                        // Safe to parse only because ballot_count was set to "0" when empty.
                        toupiaoCount = Integer.valueOf(topic.getBallot_count());
                    } else {
                        rlToupiao.setVisibility(View.GONE);
                        rlDianzan.setVisibility(View.VISIBLE);
                        rlShare.setVisibility(View.VISIBLE);
                        tvDianzanNum.setText(topic.getVote_count() + "");
                    }

                    // The body passes through Jsoup.clean with the relaxed safelist plus a style
                    // attribute on all tags, and is wrapped in a word-breaking paragraph. It is
                    // then given, together with the screen width in pixels, to
                    // HtmlImageUtils.HtmlImageLimit before loading with a null base URL.
                    int widthPx = Tools.getWindowsWidth(TopicDetialActivity.this);
                    wvContent.loadDataWithBaseURL(null, HtmlImageUtils.HtmlImageLimit("<p style=\"word-break:break-all\">" + Jsoup.clean(topic.getContent(), Safelist.relaxed().addAttributes(":all", "style")) + "</p>", widthPx),
                            "text/html", "utf-8", null);
                    // The adapter is created once with the shared `replies` list and the topic and
                    // author ids. Later reloads keep it and only notify it.
                    if (adapter == null) {
                        adapter = new TopicDetialAdapter(TopicDetialActivity.this, replies, detail.getTopic().getId(), topic.getAuthor_id(),
                                TopicDetialActivity.this);

                        lvTopicDetial.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    LogUtils.i("ivLijicanjia", detail.getAdmitJoin());
                    // The join icon is shown only when admitJoin is exactly "1", and its label
                    // copies the icon's visibility so both always match.
                    if (detail.getAdmitJoin().equals("1")) {
                        ivLijicanjia.setVisibility(View.VISIBLE);
                    } else {
                        ivLijicanjia.setVisibility(View.INVISIBLE);
                    }
                    findViewById(R.id.tvLijicanjia).setVisibility(ivLijicanjia.getVisibility());
                    Tools.closeProgressDialog();
                    // Collecting is now allowed because `detail` holds the current collected flag.
                    isCollecting = false;
                } else {
                    if (TextUtils.isEmpty(jsonObject.optString("description"))) {
                        ToastCenterUtil.errorShowLong(TopicDetialActivity.this, "请求数据错误，请返回重试");
                    } else {
                        ToastCenterUtil.errorShowLong(TopicDetialActivity.this, jsonObject.optString("description"));
                    }
                }
            }

            @Override
            public void onFailure() {
                Tools.closeProgressDialog();
                ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "获取帖子详情失败，请稍后再试");
            }
        });
    }

    /**
     * Starts one page request unless one is already running. The token captured here lets
     * callbacks detect that a newer request has replaced theirs.
     */
    private void requestReplaies() {
        if (!isLoading) {
            isLoading = true;
            final int token = ++loadToken;
            HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
            String url = "http://forum.example/api/reply/getAllReplyByTopicIdPage";
            url += "?tid=" + tid + "&page=" + page;

            httpVolleyUtils.sendGETRequest(this, url, null, new ICallBack() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Stale responses return without touching `isLoading`, because the newer
                    // request that is still running owns the flag.
                    if (token != loadToken) {
                        return;
                    }
                    // A non-200 code leaves the list, the page counter and the list footers
                    // unchanged; only the loading guard is released.
                    if (jsonObject.optInt("code") == 200) {
                        JSONArray listArray = jsonObject.optJSONObject("detail").optJSONArray("list");
                        // Page 1 replaces the accumulated replies, so a refresh or a reload after
                        // replying does not duplicate rows.
                        if (page == 1) {
                            replies.clear();
                        }
                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject jsonReply = listArray.optJSONObject(i);
                            Reply reply = new Reply();
                            reply.setQuote_content(jsonReply.optString("quote_content"));
                            reply.setContent(jsonReply.optString("content"));
                            reply.setId(jsonReply.optString("id"));
                            reply.setIn_time(jsonReply.optString("in_time"));
                            reply.setNickname(jsonReply.optString("nickname"));
                            reply.setQuote(jsonReply.optString("quote"));
                            reply.setAuthor_id(jsonReply.optString("author_id"));
                            reply.setTid(jsonReply.optString("tid"));
                            reply.setAvatar(jsonReply.optString("avatar"));
                            ArrayList<String> list = new ArrayList<>();
                            // The key is read as an array only when its text is non-empty and not
                            // "null", so replies without images keep the Reply default. Quoted
                            // images below follow the same rule.
                            if (!TextUtils.isEmpty(jsonReply.optString("imageurl")) && !jsonReply.optString("imageurl").equals("null")) {
                                JSONArray imageurlArray = jsonReply.optJSONArray("imageurl");
                                for (int j = 0; j < imageurlArray.length(); j++) {
                                    list.add(imageurlArray.optString(j));
                                }
                                reply.setImageurl(list);
                            }
                            if (!TextUtils.isEmpty(jsonReply.optString("quote_imageurl")) && !jsonReply.optString("quote_imageurl").equals("null")) {
                                ArrayList<String> list1 = new ArrayList<>();
                                JSONArray quoteImageurlArray = jsonReply.optJSONArray("quote_imageurl");
                                for (int j = 0; j < quoteImageurlArray.length(); j++) {
                                    list1.add(quoteImageurlArray.optString(j));
                                }
                                reply.setQuote_imageurl(list1);
                            }
                            reply.setQuote_author_nickname(jsonReply.optString("quote_author_nickname"));
                            replies.add(reply);
                        }
                        // Creates the adapter over the same shared list if the detail callback has
                        // not made one yet.
                        if (adapter == null) {
                            adapter = new TopicDetialAdapter(TopicDetialActivity.this, replies, detail.getTopic().getId(), detail.getTopic().getAuthor_id(),
                                    TopicDetialActivity.this);
                            lvTopicDetial.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();

                        if (detail.getAdmitJoin().equals("1")) {
                            ivLijicanjia.setVisibility(View.VISIBLE);
                        } else {
                            ivLijicanjia.setVisibility(View.INVISIBLE);
                        }
                        findViewById(R.id.tvLijicanjia).setVisibility(ivLijicanjia.getVisibility());

                        // A non-empty page advances the counter and keeps load-more active. An
                        // empty page switches the footer to its no-data state without advancing.
                        // Example: page 3 returns 10 items → page becomes 4; page 4 returns none →
                        // it stays 4.
                        if (listArray != null && listArray.length() > 0) {
                            stopListview(true, true);
                            page++;
                        } else {
                            stopListview(true, false);
                        }
                    }
                    isLoading = false;
                }

                @Override
                public void onFailure() {
                    if (token != loadToken) {
                        return;
                    }
                    // Reports a failed refresh but keeps load-more available so the user can retry
                    // the same page.
                    stopListview(false, true);
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Result code 200 comes back from the reply screen (101) or the edit screen (102). Both reset
     * to page 1 and scroll to list position 2. Only an edit reloads the whole detail, which then
     * requests replies; other results reload the replies only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 200) {
            page = 1;
            lvTopicDetial.setSelection(2);
            if (requestCode == 102) {
                requestTopicContent();
            } else {
                requestReplaies();
            }
        }
    }

    /**
     * Builds a fresh bottom action sheet on each call. Edit and delete are shown only when a user
     * id is stored and equals the topic author; in every other case, including an unloaded detail,
     * report is shown instead.
     */
    private void showPopupWindow() {

        View view = View.inflate(this, R.layout.f_topicdetial_pop, null);
        view.findViewById(R.id.btShare_topicdetial).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                share();
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.btEdit_topicdetial).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                // Opens the editor with request code 102, passing the topic id, a Module from the
                // section id (or 1 when nothing is loaded), and the `myDrafts` filled from the
                // detail.
                Intent intent = new Intent(TopicDetialActivity.this, EditTopicActivity.class);
                Module module = new Module();
                if (detail != null && detail.getTopic() != null) {
                    module.setId(detail.getTopic().getS_id());

                } else {
                    module.setId(1);
                }
                module.setName(detail.getS_name());
                intent.putExtra("topicId", tid);
                intent.putExtra("module", module);
                Log.i("mds", myDrafts.toString());
                intent.putExtra("myDrafts", myDrafts);
                startActivityForResult(intent, 102);
            }
        });
        view.findViewById(R.id.btDelete_topicdetial).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteTopic();
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });

        if (detail == null || detail.getTopic() == null) {
            view.findViewById(R.id.btDelete_topicdetial).setVisibility(View.GONE);
            view.findViewById(R.id.btEdit_topicdetial).setVisibility(View.GONE);
            view.findViewById(R.id.btReport_topicdetial).setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(Tools.getId(this))) {
                view.findViewById(R.id.btDelete_topicdetial).setVisibility(View.GONE);
                view.findViewById(R.id.btEdit_topicdetial).setVisibility(View.GONE);
                view.findViewById(R.id.btReport_topicdetial).setVisibility(View.VISIBLE);
            } else if (detail.getTopic().getAuthor_id().equals(Tools.getId(this))) {
                view.findViewById(R.id.btDelete_topicdetial).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btEdit_topicdetial).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btReport_topicdetial).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.btDelete_topicdetial).setVisibility(View.GONE);
                view.findViewById(R.id.btEdit_topicdetial).setVisibility(View.GONE);
                view.findViewById(R.id.btReport_topicdetial).setVisibility(View.VISIBLE);
            }
        }

        view.findViewById(R.id.btReport_topicdetial).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    if (detail != null) {
                        Intent intent = new Intent(TopicDetialActivity.this, ReporytActivity.class);
                        intent.putExtra("reporteder_id", detail.getTopic().getAuthor_id());
                        intent.putExtra("reportTopicId", detail.getTopic().getId());
                        intent.putExtra("nick_name", detail.getTopic().getNickname());
                        intent.putExtra("reported_content", detail.getTopic().getTitle());
                        startActivity(intent);
                        if (popupWindow != null)
                            popupWindow.dismiss();
                    }
                }
            }
        });

        view.findViewById(R.id.btCancle_topicdetial).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });
        // Focusable and outside-touchable with a background drawable, so a tap outside or the back
        // key dismisses the sheet. The activity window is dimmed to 0.7 alpha while it is shown,
        // and the dismiss listener restores it to 1.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable backgroundDrawable = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(backgroundDrawable);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.7f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(layoutParams);
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1f;
                getWindow().setAttributes(layoutParams);
            }
        });

        // Anchored to the bottom centre of the container view, spanning the full width.
        popupWindow.showAtLocation((View) findViewById(R.id.container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * Ends the list's refresh and load-more states after a reply request. isSucess is passed to
     * stopRefresh; isHaveData chooses between the normal load-more stop and the no-more-data
     * footer. The refresh time is updated in both cases.
     */
    private void stopListview(boolean isSucess, boolean isHaveData) {
        lvTopicDetial.stopRefresh(isSucess);
        if (isHaveData) {
            lvTopicDetial.stopLoadMore();
        } else {
            lvTopicDetial.stopLoadMoreNoData();
        }
        lvTopicDetial.setRefreshTime(Tools.getCurrentTime());
    }

    /**
     *
     * @return
     *         true 为用户已登陆
     */
    private boolean isLogin() {
        // Checks three conditions in order: app login, a bound phone number, and a forum token. A
        // missing login opens the login screen. A missing phone opens the phone-binding screen. A
        // missing token starts formLogin in the background and still returns false, so the action
        // must be tapped again once the token has arrived.
        boolean flag = false;
        if (Tools.isAppLogin(this)) {
            if (TextUtils.isEmpty(Tools.getPhone(this))) {
                ToastCenterUtil.warningShowShort(this, "请绑定手机号");
                Tools.openBindPhoneActivity(this);
            } else {
                if (TextUtils.isEmpty(Tools.getToken(this))) {
                    ToastCenterUtil.warningShowShort(this, "用户未成功登录");
                    formLogin();
                } else {
                    flag = true;
                }
            }
        } else {
            Tools.openLonginActivity(this);
        }
        return flag;
    }

    /**
     * Runs only for a user who is logged into the app but has no forum token. It posts the SHA-1
     * of the user id, the phone as username and the password, plus the nickname and avatar when
     * present. A successful response stores the returned id and token through Tools, so later
     * isLogin checks and token-bearing URLs work.
     */
    private void formLogin() {
        if (Tools.isAppLogin(this) && TextUtils.isEmpty(Tools.getToken(this))) {
            RequestParams params = new RequestParams();
            params.addParameter("userid", Tools.SHA1(Tools.getUserid(this)));
            params.addParameter("username", Tools.getPhone(this));
            params.addParameter("password", Tools.getPassword(this));
            if (!TextUtils.isEmpty(Tools.getNickName(this))) {

                try {
                    // Takes the nickname's bytes in the platform default charset and rewraps them
                    // as an ISO-8859-1 string, one char per byte, before sending.
                    String nickname_iso = new String(Tools.getNickName(this).getBytes(), "ISO-8859-1");
                    params.addParameter("nickname", nickname_iso);

                } catch (UnsupportedEncodingException e) {
                    LogUtils.i("UserLoginDataProcess", "测试UserLoginDataProcess转化iso异常", e);
                }
            }
            if (!TextUtils.isEmpty(Tools.getAvatarUrl(this))) {
                params.addParameter("avatar", Tools.getAvatarUrl(this));
            }

            HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
            httpVolleyUtils.sendPostRequest(this, "https://forum.example/api/user/applogin", params, new ICallBack() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    User user = new User();
                    try {
                        // The detail field is read as a string and parsed again. Any parse error
                        // is swallowed, which leaves the stored id and token unchanged.
                        JSONObject jsonDetail = new JSONObject(jsonObject.optString("detail"));

                        user.setIn_time(jsonDetail.optString("in_time"));
                        user.setNickname(jsonDetail.optString("nickname"));
                        user.setOpen_id(jsonDetail.optString("open_id"));
                        user.setThirdlogin_type(jsonDetail.optString("thirdlogin_type"));
                        user.setScore(jsonDetail.optInt("score"));
                        user.setExpire_time(jsonDetail.optString("expire_time"));
                        user.setAvatar(jsonDetail.optString("avatar"));
                        user.setPassword(jsonDetail.optString("password"));
                        user.setId(jsonDetail.optString("id"));
                        user.setUsername(jsonDetail.optString("username"));
                        user.setEmail(jsonDetail.optString("email"));
                        user.setMission(jsonDetail.optString("mission"));
                        user.setToken(jsonDetail.optString("token"));
                        user.setAddress(jsonDetail.optString("address"));
                        user.setGender(jsonDetail.optString("gender"));
                        user.setSignature(jsonDetail.optString("signature"));
                        Tools.setId(TopicDetialActivity.this, jsonDetail.optString("id"));
                        Tools.setToken(TopicDetialActivity.this, jsonDetail.optString("token"));
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * Likes the topic for a logged-in user with a bound phone. A topic already marked liked only
     * produces a warning. Otherwise the request is sent and the callback branches on the flag,
     * which is still unchanged from before the request.
     */
    private void dianzan() {
        if (isLogin()) {
            if (TextUtils.isEmpty(Tools.getPhone(this))) {
                ToastCenterUtil.warningShowShort(this, "请绑定手机号");
                Tools.openBindPhoneActivity(this);
            } else {
                if (detail != null) {
                    HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();

                    if (detail.getThumbsup().equalsIgnoreCase("true")) {
                        ToastCenterUtil.warningShowShort(this, "您已点赞过");
                    } else {
                        Tools.showProgressDialog(this, "操作中...", true);
                        String url;
                        if (detail.getThumbsup().equalsIgnoreCase("true")) {
                            url = "http://forum.example/api/thumbsup/delete" + "?token=" + Tools.getToken(this) + "&bbs_id=" + detail.getTopic().getId();
                        } else {
                            url = "http://forum.example/api/thumbsup" + "?token=" + Tools.getToken(this) + "&bbs_id=" + detail.getTopic().getId();
                        }

                        httpVolleyUtils.sendGETRequest(this, url, null, new ICallBack() {

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                Tools.closeProgressDialog();
                                LogUtils.i("codeall", jsonObject.toString());
                                LogUtils.i("code", jsonObject.optString("code"));
                                // On code 200 a like may open the gold screen when
                                // description_gold is present, or toast the nested description, or
                                // show a default message. It then sets the liked icon and flag and
                                // increments the counter. Example: count 7 → shows 8.
                                if (detail.getThumbsup().equalsIgnoreCase("true")) {
                                    if (jsonObject.optInt("code") == 200) {
                                        ToastCenterUtil.warningShowShort(TopicDetialActivity.this, "已取消点赞");
                                        ivDianzan.setImageResource(R.mipmap.dianzanqian);
                                        detail.setThumbsup("false");
                                        dianzanCount--;
                                        tvDianzanNum.setText(dianzanCount + "");
                                    } else {
                                        ToastCenterUtil.warningShowShort(TopicDetialActivity.this, jsonObject.optString("description"));
                                    }
                                } else {
                                    if (jsonObject.optInt("code") == 200) {
                                        if (jsonObject.optJSONObject("detail") != null) {
                                            if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description_gold"))) {
                                                Intent intent = new Intent(TopicDetialActivity.this, GoldCollectActivity.class);
                                                intent.putExtra("golddetail", jsonObject.optJSONObject("detail").optString("description_gold"));
                                                startActivity(intent);
                                            } else if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description"))) {
                                                ToastCenterUtil.sucessShowShort(TopicDetialActivity.this,
                                                        jsonObject.optJSONObject("detail").optString("description"));
                                            } else {
                                                ToastCenterUtil.sucessShowShort(TopicDetialActivity.this, "已成功点赞");
                                            }
                                        } else {
                                            ToastCenterUtil.sucessShowShort(TopicDetialActivity.this, "已成功点赞");
                                        }
                                        ivDianzan.setImageResource(R.mipmap.dianzanhou);
                                        detail.setThumbsup("true");
                                        dianzanCount++;
                                        tvDianzanNum.setText(dianzanCount + "");
                                    } else {
                                        ToastCenterUtil.warningShowShort(TopicDetialActivity.this, jsonObject.optString("description"));
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                                Tools.closeProgressDialog();
                                ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "操作失败");
                            }
                        });
                    }
                } else {
                    ToastCenterUtil.warningShowShort(this, "操作失败");
                }
            }
        }

    }

    /**
     * Needs a loaded topic and a non-empty share URL. The share screen is resolved by class name
     * at runtime, so a missing class raises an exception that is caught and printed instead of
     * crashing. An empty share text is replaced by a default description.
     */
    private void share() {
        if (detail != null && detail.getTopic() != null) {
            if (TextUtils.isEmpty(detail.getShareurl())) {
                ToastCenterUtil.warningShowShort(this, "此贴暂时不允许分享");
            } else {
                try {
                    Class activityShare = Class.forName("com.ralsazo.chebymall.activity.ThirdShare2Activity");
                    Intent shareIntent = new Intent(this, activityShare);
                    shareIntent.putExtra("webpageUrl", detail.getShareurl());
                    shareIntent.putExtra("title", detail.getTopic().getTitle());
                    if (TextUtils.isEmpty(detail.getSharecontent())) {
                        shareIntent.putExtra("description", "我在示例论坛发现了一个不错的帖子");
                    } else {
                        shareIntent.putExtra("description", detail.getSharecontent());
                    }
                    shareIntent.putExtra("imagePath", detail.getShareimgurl());

                    startActivity(shareIntent);
                } catch (Exception e)

                {
                    e.printStackTrace();
                }
            }
        } else {
            ToastCenterUtil.warningShowShort(this, "正在获取帖子详情，请稍后");
        }
    }

    /**
     * Asks for confirmation first. The positive button sends the delete request with the token and
     * topic id. Code 200 returns result 301 with `topicPosition` and finishes the activity. Other
     * codes toast the server's detail text or a generic failure. The negative button only closes
     * the dialog.
     */
    private void deleteTopic() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认要删除？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Tools.showProgressDialog(TopicDetialActivity.this, "删除中", true);
                String url = "http://forum.example/api/topic/forappTopicDelete" + "?token=" + Tools.getToken(TopicDetialActivity.this) + "&tid=" + detail.getTopic().getId();
                HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
                httpVolleyUtils.sendGETRequest(TopicDetialActivity.this, url, null, new ICallBack() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Tools.closeProgressDialog();
                        if (jsonObject.optInt("code") == 200) {
                            ToastCenterUtil.sucessShowLong(TopicDetialActivity.this, "删除成功");
                            Intent intent = new Intent();
                            intent.putExtra("topicPosition", topicPosition);
                            setResult(301, intent);
                            finish();
                        } else {
                            if (TextUtils.isEmpty(jsonObject.optString("detail"))) {
                                ToastCenterUtil.errorShowLong(TopicDetialActivity.this, "删除失败");
                            } else {
                                ToastCenterUtil.errorShowLong(TopicDetialActivity.this, jsonObject.optString("detail"));
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        Tools.closeProgressDialog();
                        ToastCenterUtil.errorShowLong(TopicDetialActivity.this, "服务器异常删除失败，请稍后再试");
                    }
                });
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();

    }

    /**
     * Sends one vote over the SSL request helper with the topic id and the stored user id, with no
     * isLogin check. On code 200 it shows the gold screen or a message, switches to the voted icon
     * and raises the local count.
     */
    private void touPiao() {
        if (detail != null && detail.getTopic() != null) {
            HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
            String url = "https://forum.example:8443/api/ballot/oneSafe" + "?tid=" + detail.getTopic().getId() + "&uid=" + Tools.getId(this);
            Tools.showProgressDialog(this, "投票中...", true);
            httpVolleyUtils.sendForumGetSSLRequest(this, url, null, new ICallBack() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Tools.closeProgressDialog();
                    if (jsonObject.optInt("code") == 200) {
                        if (jsonObject.optJSONObject("detail") != null) {

                            if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description_gold"))) {
                                Intent intent = new Intent(TopicDetialActivity.this, GoldCollectActivity.class);
                                intent.putExtra("golddetail", jsonObject.optJSONObject("detail").optString("description_gold"));
                                startActivity(intent);
                            } else if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description"))) {
                                ToastCenterUtil.sucessShowShort(TopicDetialActivity.this, jsonObject.optJSONObject("detail").optString("description"));
                            } else {
                                ToastCenterUtil.sucessShowShort(TopicDetialActivity.this, "投票成功");
                            }
                        } else {
                            ToastCenterUtil.sucessShowShort(TopicDetialActivity.this, "投票成功");
                        }
                        ivToupiao.setImageResource(R.mipmap.toupiaohou);

                        // Displays the incremented value before storing it. Example: toupiaoCount
                        // 12 → the label reads "13票" and the field becomes 13.
                        tvToupiao.setText(toupiaoCount + 1 + "票");
                        toupiaoCount++;
                    } else {
                        if (TextUtils.isEmpty(jsonObject.optString("description"))) {
                            ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "服务器异常投票失败");
                        } else {
                            ToastCenterUtil.errorShowShort(TopicDetialActivity.this, jsonObject.optString("description"));
                        }
                    }
                }

                @Override
                public void onFailure() {
                    Tools.closeProgressDialog();
                    ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "服务器异常投票失败");
                }
            });
        }

    }

    /**
     * Called by the adapter through DeleteReplayCallBack. It redraws the rows from the shared
     * `replies` list.
     */
    @Override
    public void onDrcbResult() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Tears down the WebView before the activity goes away: clears its memory, its cache (disk
     * files included) and its history, removes child views, destroys it and drops the reference.
     */
    @Override
    protected void onDestroy() {
        wvContent.removeJavascriptInterface("loadingJs");
        wvContent.freeMemory();
        wvContent.clearCache(true);
        wvContent.clearHistory();
        wvContent.removeAllViews();
        if (wvContent != null) {
            wvContent.destroy();
            wvContent = null;
        }
        super.onDestroy();
    }

    /**
     * Runs through a javascript: URL after every page load, so content reloaded after an edit gets
     * click handlers again. Each image passes the full ";"-joined source list and its own src to
     * openImage.
     */
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，在点击的时候调用本地接口传递url过去
        wvContent
                .loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\");var imgs =\"\";for(var i=0;i<objs.length;i++){imgs=imgs+objs[i].src+\";\" ;}"
                        + "for(var i=0;i<objs.length;i++){" + "objs[i].onclick=function(){" + "window.imagelistner.openImage(imgs,this.src);"
                        + "}" + "}" + "})()");

    }

    /**
     * Called from page script through the registered interface, on a WebView thread rather than
     * the UI thread. Finds the tapped image's index among the split URLs, defaulting to 0 when
     * none match. String.split drops the trailing empty entry left by the final ";". Example: imgs
     * "a.jpg;b.jpg;", img "b.jpg" → urls [a.jpg, b.jpg], position 1. The viewer screen is resolved
     * by class name, and any exception is printed.
     */
    @JavascriptInterface
    public void openImage(String imgs, String img) {
        LogUtils.i("imgs", imgs);
        LogUtils.i("img", img);
        try {
            int position = 0;
            String[] urls = imgs.split(";");
            for (int i = 0; i < urls.length; i++) {
                if (img.equals(urls[i])) {
                    position = i;
                    break;
                }
            }
            Class showBigImageActivity = Class.forName("com.ralsazo.chebymall.activity.ViewPagerActivity");
            Intent intent = new Intent(this, showBigImageActivity);
            intent.putExtra("urls", urls);
            intent.putExtra("position", position);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
